/*
 * Lazily creates one shared instance, whose lock object callers can synchronize on.
 */
package it.solvatia.rtextractor.singleton;

public class AppSessionSingleton {

    private final static int MAX_APP_NOTIFICATIONS = 20;

    private Object printLockObject;

    private static AppSessionSingleton instance = null;


    private AppSessionSingleton() {
        printLockObject = new Object();
    }

    /**
     * Synchronized so concurrent first calls cannot build two instances with different lock
     * objects.
     */
    public static synchronized AppSessionSingleton getInstance() {
        if (instance == null) {
            instance = new AppSessionSingleton();
        }
        return instance;
    }

    public Object getPrintLockObject() {
        return this.printLockObject;
    }
}
