/*
 * Maps header names to values. AsyncHttpRequest adds each entry as a request property.
 */
package it.solvatia.rtextractor.classes.net;

import java.util.HashMap;

public class AsyncHttpRequestProperties extends HashMap<String, String> {}
