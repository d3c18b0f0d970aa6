/*
 * Empty payload type that gives the device replacement envelope a concrete Response type.
 */
package it.solvatia.rtextractor.licenses;

public class ReplaceDeviceResponse {

    // Non ci sono informazioni da inviare come risposta. Viene utilizzato solo il campo Status della superclasse ApiResponse.

}
