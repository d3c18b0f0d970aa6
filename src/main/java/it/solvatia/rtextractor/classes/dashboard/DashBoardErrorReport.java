/*
 * Pairs a list of request models with a list of closure detail records for one report. Either list
 * may be passed as null; each getter then swaps in a new empty ArrayList and keeps it, so later
 * calls return that same list and anything added to it stays.
 */
package it.solvatia.rtextractor.classes.dashboard;

import it.solvatia.rtextractor.classes.cloud.mycloudhub.MCHApiUploadEcrClosureDetails;

import java.util.ArrayList;
import java.util.List;

public class DashBoardErrorReport {
    private List<DatiRtSoapModelComplex> modelComplexList;
    private List<MCHApiUploadEcrClosureDetails> closureDetailsList;

    /**
     * Stores both lists by reference, so changes the caller makes to them afterwards show up
     * through the getters.
     */
    public DashBoardErrorReport(List<DatiRtSoapModelComplex> modelComplexList , List<MCHApiUploadEcrClosureDetails> closureDetailsList) {
        this.modelComplexList = modelComplexList;
        this.closureDetailsList = closureDetailsList;
    }

    /**
     * Creates an empty list on first call when none was given, so callers never get null.
     */
    public List<MCHApiUploadEcrClosureDetails> getClosureDetailsList() {
        if(this.closureDetailsList == null){
            this.closureDetailsList = new ArrayList<>();
        }
        return closureDetailsList;
    }

    /**
     * Same lazy replacement of null as the closure list getter.
     */
    public List<DatiRtSoapModelComplex> getModelComplexList() {
        if(this.modelComplexList == null){
            this.modelComplexList = new ArrayList<>();
        }
        return modelComplexList;
    }
}
