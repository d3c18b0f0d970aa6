/*
 * Carries department totals and payment totals together, serialized as EcrTotalsDepartments and
 * EcrTotalsPayments. The no-argument constructor creates both lists empty, so callers can append
 * through the getters before the object is sent.
 */
package it.solvatia.rtextractor.classes.cloud.mycloudhub;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MCHApiSynchronizedData {

    @SerializedName("EcrTotalsDepartments")
    @Expose
    private List<MCHEcrTotalsDepartment> MCHEcrTotalsDepartments = null;

    @SerializedName("EcrTotalsPayments")
    @Expose
    private List<MCHEcrTotalsPayment> MCHEcrTotalsPayments = null;


    /**
     * Both lists start empty rather than null, so Gson writes empty arrays when nothing is added.
     * The setters swap in the given list instance and can also set null.
     */
    public MCHApiSynchronizedData() {
        MCHEcrTotalsDepartments = new ArrayList<>();
        MCHEcrTotalsPayments = new ArrayList<>();
    }


    public List<MCHEcrTotalsDepartment> getMCHEcrTotalsDepartments() {
        return MCHEcrTotalsDepartments;
    }

    public List<MCHEcrTotalsPayment> getMCHEcrTotalsPayments() {
        return MCHEcrTotalsPayments;
    }

    public void setMCHEcrTotalsDepartments(List<MCHEcrTotalsDepartment> list) {
        MCHEcrTotalsDepartments = list;
    }

    public void setMCHEcrTotalsPayments(List<MCHEcrTotalsPayment> list) {
        MCHEcrTotalsPayments = list;
    }
}
