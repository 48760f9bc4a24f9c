package com.dorrovo.batterycharger;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.amazonaws.cognitoauth.devauth.CognitoSyncClientManager;
import com.dorrovo.batterycharger.model.DeviceManager;
import com.dorrovo.batterycharger.util.SessionUtils;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: Robolectric keeps static fields from one test to the next, while each
 * test gets a new application, so the app's singletons are dropped before each test.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static void resetSingletons() throws Exception {
        // Field names must match the singleton fields exactly; a rename fails here with
        // NoSuchFieldException.
        DeviceManager devices = (DeviceManager) get(DeviceManager.class, "mDeviceManager");
        if (devices != null) {
            // The old manager's timer and AWS connection are stopped before it is dropped, else
            // they keep running into the next test.
            devices.stopPeriodicUpdate();
            devices.disconnectFromAWS();
        }
        set(DeviceManager.class, "mDeviceManager");
        set(SessionUtils.class, "mSessionUtils");
        set(CognitoSyncClientManager.class, "credentialsProvider");
    }

    /** Lets the activity's timers and worker threads run, for up to thirty seconds, until it starts another. */
    public static Intent following(Activity activity) throws InterruptedException {
        return following(activity, 30);
    }

    public static Intent following(Activity activity, int seconds) throws InterruptedException {
        // Each round moves the looper clock 100 ms and sleeps 100 ms of real time so worker
        // threads progress: 30 seconds gives 300 rounds.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // getNextStartedActivity hands each intent out once, so a caller will not see it
            // again.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(100);
        }
        // null means nothing was started within the time.
        return null;
    }

    private static Object get(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void set(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // A static field, so the owner object is null and the field is set to null.
        field.set(null, null);
    }
}
