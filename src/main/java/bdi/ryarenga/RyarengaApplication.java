package bdi.ryarenga;

import android.app.Application;

import bdi.ryarenga.volley.VolleySingleton;

/**
 * Hands the application context to VolleySingleton, which every screen and service asks for its
 * request queue and image loader.
 */
public class RyarengaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        VolleySingleton.init(this);
    }
}
