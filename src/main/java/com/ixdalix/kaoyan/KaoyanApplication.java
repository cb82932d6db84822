package com.ixdalix.kaoyan;

import android.app.Application;
import android.content.Context;

import com.ixdalix.kaoyan.bean.UserData;

/**
 * The application class named in the manifest: keeps the application context for code that has
 * none at hand (AuthInterceptor) and the logged-in user's data once it has been loaded.
 */
public class KaoyanApplication extends Application {

    public static Context context;

    /** The user data last read from the server; null when logged out or not loaded yet. */
    public static UserData currentUser;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
