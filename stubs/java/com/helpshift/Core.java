/*
 * Stand-in for the Helpshift SDK (support service, not rebuilt): install, the user's identity,
 * the push token, and the support messages that push delivers.
 */
package com.helpshift;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;

import java.util.Map;

public class Core {
    private static final String TAG = "Helpshift";
    private static Object provider = null;
    static String userId = null;

    public static void init(Object apiProvider) {
        Log.i(TAG, "Core.init " + apiProvider);
        provider = apiProvider;
    }

    public static void install(Application app, String apiKey, String domain, String appId, InstallConfig config) throws InstallException {
        Log.i(TAG, "Core.install apiKey=" + apiKey + " domain=" + domain + " appId=" + appId + " " + config);
        if (provider == null) {
            throw new InstallException("Core.init was not called");
        }
        if (apiKey == null || apiKey.isEmpty() || appId == null || appId.isEmpty()
                || domain == null || !domain.matches("[\\w-]+(\\.[\\w-]+)+")) {
            throw new InstallException("invalid install arguments");
        }
        Support.installed(app);
    }

    public static void login(String identifier, String name, String email) {
        Log.i(TAG, "Core.login identifier=" + identifier + " name=" + name + " email=" + email);
        userId = identifier;
    }

    public static void logout() {
        Log.i(TAG, "Core.logout");
        userId = null;
        Support.reset();
    }

    public static void registerDeviceToken(Context context, String token) {
        // Only logs; the real SDK registers the token with its server for push.
        Log.i(TAG, "Core.registerDeviceToken " + token);
    }

    /**
     * A push from Helpshift's server: a support reply for the user, counted as unread.
     */
    public static void handlePush(Context context, Map<String, String> data) {
        Log.i(TAG, "Core.handlePush " + data);
        Support.messageReceived();
    }
}
