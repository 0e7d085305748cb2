/*
 * Hosts the video screen. On first creation it publishes the application in
 * VedioMainActivity.appContext and then adds a VedioActivityFragment over the whole content area.
 * It exposes the launch extras through getbundle_video, and it passes every permission answer from
 * the system on to PermissionAdapter, which runs the callback waiting for it.
 */
package com.sollevik.dxmedication.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.sollevik.dxmedication.adapter.PermissionAdapter;
import com.sollevik.dxmedication.application.MyApplication;

/**
 * 视频页面：启动时的 extras（"KEY"，可选 "id"）交给 VedioActivityFragment
 */
public class VedioActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set before the fragment is added, so code the fragment runs finds the static
        // slot filled; it is set again on every creation, including recreation after a rotation.
        VedioMainActivity.appContext = (MyApplication) getApplication();
        // On recreation the fragment manager restores the existing fragment by itself, and adding
        // one here would stack a second copy over it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new VedioActivityFragment()).commit();
        }
    }

    public Bundle getbundle_video() {
        Bundle extras = getIntent().getExtras();
        // The result is never null: a launch without extras gives an empty Bundle, so reading
        // "KEY" or "id" from it just yields null.
        return extras != null ? extras : new Bundle();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A fresh adapter is enough here, because the pending callback lives in
        // PermissionAdapter's static field and not in the instance that made the request.
        PermissionAdapter.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
