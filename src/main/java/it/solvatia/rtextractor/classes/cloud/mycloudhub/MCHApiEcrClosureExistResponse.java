/*
 * Holds the reply that gives one status per file name, and lets callers look up an entry by exact
 * file name. When no entry matches, it hands back a placeholder instead of null.
 */
package it.solvatia.rtextractor.classes.cloud.mycloudhub;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MCHApiEcrClosureExistResponse {
    @SerializedName("EcrClosuresExistsList")
    private List<MCHEcrClosureStatus> ecrClosuresExistsList;

    public MCHEcrClosureStatus getByFilename(String filename) {
        for (MCHEcrClosureStatus status : ecrClosuresExistsList) {
            if (status.getFilename().equals(filename)) {
                return status;
            }
        }
        // When nothing matches, the placeholder has an empty name, exists false and status 0, so
        // callers can test isExists() without a null check.
        return new MCHEcrClosureStatus("", false, 0);
    }

    public List<MCHEcrClosureStatus> getEcrClosureStatuses() { return ecrClosuresExistsList; }
}
