/*
 * Status of a file, each with an integer code: TO_SEND 1, SENT 2, REFUSED 3.
 */
package it.solvatia.rtextractor.classes.data;

public enum RTFileStatus {
    TO_SEND(1), SENT(2), REFUSED(3);

    private int value;

    RTFileStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
