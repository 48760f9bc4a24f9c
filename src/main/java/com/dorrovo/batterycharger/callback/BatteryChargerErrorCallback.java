/*
 * Keeps one shared error handler that acts on whichever Activity was last passed to
 * createErrorCallback. showDialog runs on that Activity's UI thread and shows a non-cancelable
 * message. Its OK button goes through StartLoginActivity: if the session is still marked logged
 * in, it clears that flag, starts LoginActivity in a new task and finishes the Activity.
 * isDialogVisible is a flag on the shared instance, so it holds across every Activity that uses
 * the handler.
 */
package com.dorrovo.batterycharger.callback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.dorrovo.batterycharger.LoginActivity;
import com.dorrovo.batterycharger.model.DeviceManager;
import com.dorrovo.batterycharger.util.BatteryChargerUtility;
import com.dorrovo.batterycharger.util.SessionUtils;
import com.galneren.smartcharger.R;

public class BatteryChargerErrorCallback implements IErrorCodes {

    /**
     * Created eagerly when the class loads, so every createErrorCallback call returns this same
     * object and all callers share its fields.
     */
    private static final BatteryChargerErrorCallback batteryChargerErrorCallback = new BatteryChargerErrorCallback();
    private final String TAG = BatteryChargerErrorCallback.class.getSimpleName();
    private Context context;
    /**
     * Static and overwritten on each createErrorCallback call, so the dialog and finish() always
     * target the most recently registered Activity.
     */
    private static Activity activity;
    private AlertDialog.Builder mInvalidSecurityTokenDialog;
    private boolean isDialogVisible;

    private BatteryChargerErrorCallback() {

    }

    /**
     * Records the given Activity before returning the shared instance, so call this before any
     * dialog or toast is requested.
     */
    public static BatteryChargerErrorCallback createErrorCallback(Activity activity1) {
        activity = activity1;
        return batteryChargerErrorCallback;
    }

    private void showDialog() {
        // AlertDialog must be built and shown on the main thread; runOnUiThread posts the Runnable
        // there, or runs it at once if the caller is already on it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.w(TAG, isDialogVisible() + " " + activity);
                // The visible flag stops a second dialog from stacking on one already shown, and a
                // finishing Activity is skipped because it can no longer host a new window.
                if (!isDialogVisible() && activity != null && !activity.isFinishing()) {
                    try {
                        setDialogVisible(true);
                        mInvalidSecurityTokenDialog = new AlertDialog.Builder(activity);
                        // Non-cancelable, so Back or an outside tap cannot close it and OK is the
                        // only way out.
                        mInvalidSecurityTokenDialog.setCancelable(false);
                        mInvalidSecurityTokenDialog.setMessage(context.getString(R.string.invalid_security_token_dialog_message));
                        mInvalidSecurityTokenDialog.setPositiveButton(context.getString(R.string.ok), (dialog, which) -> {
                            dialog.dismiss();
                            dialog.cancel();
                            StartLoginActivity();
                        });
                        mInvalidSecurityTokenDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Does nothing unless the session says the user is logged in; logout() clears that flag first,
     * so a repeated call does nothing.
     */
    private void StartLoginActivity() {
        if (SessionUtils.getInstance(context).isUserLoggedIn()) {
            logout();
            Intent in = new Intent(context, LoginActivity.class);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // CLEAR_TASK together with NEW_TASK removes the current task's activities, so
            // LoginActivity becomes the root and Back cannot return to the screen that failed.
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            in.putExtra("EXIT", true);
            context.startActivity(in);
            if (activity != null) {
                finishActivity();
            }
        }
    }

    /**
     * Posts the toast to the Activity's UI thread, because Toast needs a thread with a Looper.
     */
    private void showErrorMessage(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BatteryChargerUtility.showToast(context, message);
            }
        });
    }

    /**
     * The DeviceManager.getInstance call is made only for its effect; the returned object is not
     * kept.
     */
    private void logout() {
        DeviceManager.getInstance(context);
        SessionUtils.getInstance(context).setUserLoggedIn(false);
    }

    private void finishActivity() {
        if (activity != null) {
            activity.finish();
        }
    }

    public boolean isDialogVisible() {
        return isDialogVisible;
    }

    public void setDialogVisible(boolean dialogVisible) {
        isDialogVisible = dialogVisible;
    }
}
