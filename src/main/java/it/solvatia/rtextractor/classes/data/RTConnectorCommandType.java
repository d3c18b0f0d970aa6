/*
 * Connector command kinds with numeric codes 1 and 2.
 */
package it.solvatia.rtextractor.classes.data;

public enum RTConnectorCommandType {

    RUN_CLOSURE(1),
    SEND_OUT_OF_SERVICE(2);

    private int value;

    RTConnectorCommandType(int value) {
        this.value = value;
    }

    /**
     * Searches the constants in order for the matching code. Any unmatched value, such as 0 or 3,
     * falls back to RUN_CLOSURE instead of returning null or throwing.
     */
    public static RTConnectorCommandType getRTConnectorCommandTypeValue(int value) {
        for (RTConnectorCommandType type : RTConnectorCommandType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return RTConnectorCommandType.RUN_CLOSURE;
    }

    public int getValue() {
        return value;
    }
}
