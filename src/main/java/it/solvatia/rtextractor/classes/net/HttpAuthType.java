/*
 * The authorization kinds a request can choose; only Basic and Bearer exist.
 */
package it.solvatia.rtextractor.classes.net;

public enum HttpAuthType {
    Basic,
    Bearer
}
