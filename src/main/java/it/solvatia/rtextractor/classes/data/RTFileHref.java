/*
 * Mutable pair of string references, one to a file's content and one to its result, matching the
 * content/result split in RTFile.
 */
package it.solvatia.rtextractor.classes.data;

public class RTFileHref {

    private String contentFileRef;
    private String resultFileRef;

    public RTFileHref(String contentFileRef, String resultFileRef) {
        this.contentFileRef = contentFileRef;
        this.resultFileRef = resultFileRef;
    }

    public String getContentFileRef() {
        return contentFileRef;
    }

    public String getResultFileRef() {
        return resultFileRef;
    }

    public void setContentFileRef(String contentFileRef) {
        this.contentFileRef = contentFileRef;
    }

    public void setResultFileRef(String resultFileRef) {
        this.resultFileRef = resultFileRef;
    }
}
