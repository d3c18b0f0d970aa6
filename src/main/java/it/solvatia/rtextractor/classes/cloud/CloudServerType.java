/*
 * Maps the stored integer of each server kind to its enum constant and back again.
 */
package it.solvatia.rtextractor.classes.cloud;

public enum CloudServerType {
    PRODUCTION(0),
    TEST(1),
    LTM_PRODUCTION(2);

    private final int value;

    CloudServerType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Searches the constants in turn; an unknown value such as 7 or -1 falls back to PRODUCTION
     * instead of failing.
     */
    public static CloudServerType getMyCloudHubServerType(int value) {
        for (CloudServerType serverType : CloudServerType.values())
            if (serverType.getValue() == value)
                return serverType;

        return CloudServerType.PRODUCTION;
    }
}
