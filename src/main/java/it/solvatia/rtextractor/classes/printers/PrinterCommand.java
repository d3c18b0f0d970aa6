/*
 * Pairs a command type with its string parameter map. This is the value that
 * BasePrinter.sendCommand takes and BasePrinterProtocol.encodeCommand dispatches on.
 */
package it.solvatia.rtextractor.classes.printers;

// Generica ingestione dati.
public class PrinterCommand {

    private PrinterCommandType command;
    private PrinterCommandParams params;

    /**
     * The single-argument form attaches an empty params map rather than null.
     */
    public PrinterCommand(PrinterCommandType command) {
        this(command, new PrinterCommandParams());
    }

    /**
     * Copies the type and builds a new params map with the same entries, so changes to the copy's
     * map leave the source untouched. A null source leaves both fields null, and null params stay
     * null.
     */
    public PrinterCommand(PrinterCommand command) {
        if(command != null) {
            this.command = command.getCommand();
            this.params = command.getParams() == null ? null : new PrinterCommandParams(command.getParams());
        }
    }

    public PrinterCommand(PrinterCommandType command, PrinterCommandParams params) {
        this.command = command;
        this.params = params;
    }

    public PrinterCommandType getCommand() {
        return command;
    }

    public PrinterCommandParams getParams() {
        return params;
    }

    public void setCommand(PrinterCommandType command) {
        this.command = command;
    }

    public void setParams(PrinterCommandParams params) {
        this.params = params;
    }
}
