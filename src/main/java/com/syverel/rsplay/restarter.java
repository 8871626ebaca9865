/*
 * Declares an empty Service whose onBind returns null and which only exposes its class through
 * getObject.
 */
package com.syverel.rsplay;

/**
 * The Restarter service module. Nothing in the app starts it; only its type is referenced.
 */
public class restarter extends android.app.Service {
    public static Class<?> getObject() {
        return restarter.class;
    }

    @Override
    public android.os.IBinder onBind(android.content.Intent intent) {
        return null;
    }
}
