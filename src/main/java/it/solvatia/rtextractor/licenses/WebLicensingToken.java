/*
 * Holds an access token that Gson reads from a JSON server response, using the keys given in the
 * SerializedName annotations. The creation time is kept as a yyyyMMddHHmmss string, and the getter
 * and setter convert it through DateTimeHelper. isValid adds expiresIn seconds, less an hour's
 * margin, to that time and checks that the result is still in the future.
 */
package it.solvatia.rtextractor.licenses;

import com.google.gson.annotations.SerializedName;

import it.solvatia.rtextractor.helpers.DateTimeHelper;

import org.joda.time.DateTime;

public class WebLicensingToken {
    /**
     * The pattern has no field below seconds.
     */
    private final static String DATETIME_PATTERN = "yyyyMMddHHmmss";
    /**
     * In minutes; isValid multiplies by 60, so 60 removes 3600 seconds from expiresIn.
     */
    private final static int CHECK_MINUTES_MARGIN=60;

    /**
     * setCreationDateTime writes this in DATETIME_PATTERN form, and a value read from JSON under
     * this key is parsed with the same pattern.
     */
    @SerializedName("creationDateTime")
    private String creationDateTime;

    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("token_type")
    private String tokenType;
    @SerializedName("expires_in")
    private int expiresIn;
    @SerializedName("Username")
    private String username;
    @SerializedName("Database")
    private String database;
    @SerializedName(".issued")
    private String serverIssueInfo;
    @SerializedName(".expires")
    private String serverExpirationInfo;
    @SerializedName("servermessage")
    private String serverMessage;

    public WebLicensingToken() {
        // With expiresIn 0, isValid returns false right away, since the deadline falls an hour
        // before creation.
        this("", "", 0, "", "", "", "", "", DateTime.now());
    }

    public WebLicensingToken(String accessToken, String tokenType, int expiresIn, String username, String database, String serverIssueInfo, String serverExpirationInfo, String serverMessage, DateTime creationDateTime) {
        this.accessToken = accessToken;
        this.tokenType = tokenType;
        this.expiresIn = expiresIn;
        this.username = username;
        this.database = database;
        this.serverIssueInfo = serverIssueInfo;
        this.serverExpirationInfo = serverExpirationInfo;
        this.serverMessage = serverMessage;
        // Goes through the setter so the time is stored as a pattern string.
        setCreationDateTime(creationDateTime);
    }

    public DateTime getCreationDateTime() {
        return DateTimeHelper.parseDateTime(creationDateTime, DATETIME_PATTERN);
    }

    public void setCreationDateTime(DateTime creationDateTime) {
        this.creationDateTime= DateTimeHelper.getDateTimeString(creationDateTime, DATETIME_PATTERN);
    }

    // The token counts as expired CHECK_MINUTES_MARGIN minutes before its actual expiry
    public boolean isValid() {
        // Example: expiresIn 86400 at creation 10:00 gives 82800 seconds, so the token is valid
        // until 09:00 the next day. Any expiresIn of 3600 or less puts the deadline at or before
        // creation.
        return getCreationDateTime().plusSeconds(this.expiresIn-(CHECK_MINUTES_MARGIN*60)).isAfterNow();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getDatabase() {
        return database;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public String getServerExpirationInfo() {
        return serverExpirationInfo;
    }

    public String getServerIssueInfo() {
        return serverIssueInfo;
    }

    public String getServerMessage() {
        return serverMessage;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getUsername() {
        return username;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setServerExpirationInfo(String serverExpirationInfo) {
        this.serverExpirationInfo = serverExpirationInfo;
    }

    public void setServerIssueInfo(String serverIssueInfo) {
        this.serverIssueInfo = serverIssueInfo;
    }

    public void setServerMessage(String serverMessage) {
        this.serverMessage = serverMessage;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
