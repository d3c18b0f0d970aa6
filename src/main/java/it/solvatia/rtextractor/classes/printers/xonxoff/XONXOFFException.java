/*
 * Checked exception that carries an XONXOFFErrorType with its message, so handlers can record the
 * specific error kind.
 */
package it.solvatia.rtextractor.classes.printers.xonxoff;

public class XONXOFFException extends Exception {

    private XONXOFFErrorType errorType;

    public XONXOFFException(XONXOFFErrorType errorType, String msg)
    {
        super(msg);
        this.errorType = errorType;
    }

    public XONXOFFErrorType getErrorType()
    {
        return this.errorType;
    }
}
