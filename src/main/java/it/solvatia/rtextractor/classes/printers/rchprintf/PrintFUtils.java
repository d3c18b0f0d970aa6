/*
 * Declares a class whose body is empty.
 */
package it.solvatia.rtextractor.classes.printers.rchprintf;

public class PrintFUtils {
}
