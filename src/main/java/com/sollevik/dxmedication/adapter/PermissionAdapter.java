/*
 * Asks for READ_PHONE_STATE on behalf of an activity and reports the answer through a two-method
 * callback. When the permission is already held, the callback runs at once. Otherwise the callback
 * is parked in a static slot and the system request is made, and the activity must pass its
 * onRequestPermissionsResult on to any instance here, as VedioActivity does, for the parked
 * callback to run. Only one callback can wait at a time: a second request made before the answer
 * replaces the first, whose callback then never runs.
 */
package com.sollevik.dxmedication.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 权限申请：已授权时直接回调，否则向系统申请，结果由 Activity 的 onRequestPermissionsResult 转交
 */
public class PermissionAdapter {
    public static final int REQUEST_PHONE_STATE = 1;
    /**
     * The field is static so that the instance receiving the result need not be the one that
     * asked; null means no request is pending.
     */
    private static PermissionVerifyCallBack waiting;
    private final Activity activity;

    public interface PermissionVerifyCallBack {
        void onPermissionGet();

        void onPermissionLost();
    }

    private PermissionAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Every call builds a new adapter, and the only state they share is the static pending
     * callback.
     */
    public static PermissionAdapter getInstance(Activity activity) {
        return new PermissionAdapter(activity);
    }

    public void requestPhonePermission(PermissionVerifyCallBack callBack) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            callBack.onPermissionGet();
        } else {
            waiting = callBack;
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_STATE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Answers with another request code, or answers that arrive when nothing is pending, are
        // dropped without any callback running.
        if (requestCode != REQUEST_PHONE_STATE || waiting == null) {
            return;
        }
        PermissionVerifyCallBack callBack = waiting;
        // The slot is cleared before the callback runs, so a callback that starts a new request
        // keeps its own parked callback instead of having it wiped afterwards.
        waiting = null;
        // An empty result array, which Android delivers when the request is interrupted, counts as
        // a refusal and goes to onPermissionLost.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callBack.onPermissionGet();
        } else {
            callBack.onPermissionLost();
        }
    }
}
