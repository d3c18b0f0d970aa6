/*
 * Holds the settings for one point of sale: a point-of-sale string, two username/password pairs
 * (one for MCH, one for the dashboard) and an integer warehouse id. The constructor sets every
 * value. Only the MCH credentials and the warehouse id can be replaced afterwards; the point of
 * sale and the dashboard pair stay as constructed.
 */
package it.solvatia.rtextractor.classes.data;

public class CloudConfigurations {

    private String pointofsale;
    private String mchUsername;
    private String mchPassword;
    private String dashboardUsername;
    private String dashboardPassword;
    private int warehouseId;

    public CloudConfigurations(String pointofsale, String mchUsername, String mchPassword, String dashboardUsername, String dashboardPassword, int warehouseId) {
        this.pointofsale = pointofsale;
        this.mchUsername = mchUsername;
        this.mchPassword = mchPassword;
        this.dashboardUsername = dashboardUsername;
        this.dashboardPassword = dashboardPassword;
        this.warehouseId = warehouseId;
    }

    public String getDashboardPassword() {
        return dashboardPassword;
    }

    public String getDashboardUsername() {
        return dashboardUsername;
    }

    public String getMchPassword() {
        return mchPassword;
    }

    public String getMchUsername() {
        return mchUsername;
    }

    public String getPointofsale() {
        return pointofsale;
    }

    public int getWarehouseId() {
        return warehouseId;
    }

    /**
     * Together with setMchUsername, this lets the MCH login be swapped without rebuilding the
     * object; the dashboard pair has no setters.
     */
    public void setMchPassword(String mchPassword) {
        this.mchPassword = mchPassword;
    }

    public void setMchUsername(String mchUsername) {
        this.mchUsername = mchUsername;
    }

    public void setWarehouseId(int warehouseId) {
        this.warehouseId = warehouseId;
    }
}
