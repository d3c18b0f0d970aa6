/*
 * Wraps a list of MCHApiSynchronizedData entries handed in through the constructor.
 */
package it.solvatia.rtextractor.classes.data;

import it.solvatia.rtextractor.classes.cloud.mycloudhub.MCHApiSynchronizedData;

import java.util.ArrayList;
import java.util.List;

public class MCHTotalsErrorReport {

    private List<MCHApiSynchronizedData> apiSynchronizedData;

    public MCHTotalsErrorReport(List<MCHApiSynchronizedData> apiSynchronizedData) {
        this.apiSynchronizedData = apiSynchronizedData;
    }

    /**
     * Replaces a null list with a new empty ArrayList and keeps it, so callers can always iterate
     * or add to the result, and later calls return that same instance.
     */
    public List<MCHApiSynchronizedData> getApiSynchronizedData() {
        if (apiSynchronizedData == null) {
            apiSynchronizedData = new ArrayList<>();
        }
        return apiSynchronizedData;
    }
}
