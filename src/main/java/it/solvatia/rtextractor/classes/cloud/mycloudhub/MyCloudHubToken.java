/*
 * Holds the bearer token returned by the token endpoint, mapped field by field with Gson names,
 * along with the server's error text when no token was issued. The creation moment is kept as a
 * yyyyMMddHHmmss string so it survives JSON round trips, and isValid measures expiry from it.
 * Getters and setters are plain field access.
 */
package it.solvatia.rtextractor.classes.cloud.mycloudhub;

import com.google.gson.annotations.SerializedName;

import it.solvatia.rtextractor.helpers.DateTimeHelper;

import org.joda.time.DateTime;

public class MyCloudHubToken {
    /**
     * Treats the token as expired 120 seconds early, so a request started just before expiry does
     * not reach the server with a dead token.
     */
    private static final int CHECK_SECONDS_MARGIN = 120;
    private static final String DATETIME_PATTERN = "yyyyMMddHHmmss";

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
    /**
     * Kept as a formatted string rather than a DateTime so Gson can serialize it; precision is
     * whole seconds. When Gson builds a token from a server reply it uses the no-arg constructor,
     * so this holds the parse moment unless the JSON carries its own value.
     */
    @SerializedName("creationDateTime")
    private String creationDateTime;

    public MyCloudHubToken() {
        // Defaults give an empty access token and zero lifetime, so a token built this way is
        // never valid.
        this("", "", 0, "", "", "", "", "", DateTime.now());
    }

    public MyCloudHubToken(String accessToken, String tokenType, int expiresIn, String username, String database, String serverIssueInfo, String serverExpirationInfo, String serverMessage, DateTime creationDateTime) {
        this.accessToken = accessToken;
        this.tokenType = tokenType;
        this.expiresIn = expiresIn;
        this.username = username;
        this.database = database;
        this.serverIssueInfo = serverIssueInfo;
        this.serverExpirationInfo = serverExpirationInfo;
        this.serverMessage = serverMessage;
        setCreationDateTime(creationDateTime);
    }

    public DateTime getCreationDateTime() {
        return DateTimeHelper.parseDateTime(creationDateTime, DATETIME_PATTERN);
    }

    public void setCreationDateTime(DateTime creationDateTime) {
        this.creationDateTime = DateTimeHelper.getDateTimeString(creationDateTime, DATETIME_PATTERN);
    }

    /**
     * With expiresIn 3600 the token counts as valid until 3480 seconds after creation; with the
     * default 0 the limit is already 120 seconds in the past. A blank or null access token fails
     * regardless of time.
     */
    public boolean isValid() {
        DateTime expiresOn = getCreationDateTime().plusSeconds(expiresIn - CHECK_SECONDS_MARGIN);
        return (accessToken != null) && !accessToken.trim().isEmpty() && expiresOn.isAfterNow();
    }

    /**
     * Matches the raw reply that getToken stores as the server message when no access token came
     * back, so a wrong username or password can be told apart from other failures.
     */
    public boolean hasInvalidGrantError() {
        return (serverMessage != null) && !serverMessage.trim().isEmpty() && serverMessage.contains("invalid_grant");
    }

    //region Getters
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
    //endregion Getters

    //region Setters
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
    //endregion Setters
}
