/*
 * Activity that reads permissions, requestCode and a ResultReceiver from its starting intent, then
 * shows allow and cancel buttons with a don't-show-again check box. The buttons' work belongs to
 * PermissionClickListener modes 0 and 1. When the system answers a request, the answer is reported
 * back through the receiver and the screen closes.
 */
package com.drabeto.weatheradvanced.control;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import app.messaging.SettingsStore;
import com.drabeto.weatheradvanced.R;
import weather.PermissionClickListener;

/**
 * Opened from a permission notification: asks for the permissions it was given, or closes, and
 * passes the results to the notification's receiver.
 */
public class PermissionHelper$PermissionRequestActivity extends AppCompatActivity {
    public CheckBox dontShowAgainCheckBox;
    public SettingsStore settings;
    public String[] permissions;
    public int requestCode;
    public ResultReceiver resultReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_request_dialog);
        settings = new SettingsStore(getApplicationContext(), 9);
        // A missing extra leaves permissions null and requestCode 0.
        permissions = getIntent().getStringArrayExtra("permissions");
        requestCode = getIntent().getIntExtra("requestCode", 0);
        // The receiver may be absent, and onRequestPermissionsResult checks for that before
        // sending.
        resultReceiver = getIntent().getParcelableExtra("resultReceiver");
        dontShowAgainCheckBox = findViewById(R.id.permission_dont_show_again);
        findViewById(R.id.permission_allow).setOnClickListener(new PermissionClickListener(this, 0));
        findViewById(R.id.permission_cancel).setOnClickListener(new PermissionClickListener(this, 1));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without a receiver the results are dropped, but the activity still finishes.
        if (resultReceiver != null) {
            Bundle results = new Bundle();
            results.putStringArray("permissions", permissions);
            results.putIntArray("grantResults", grantResults);
            // The request code is sent as the result code, and the bundle carries the arrays as
            // the system delivered them, so permissions[i] pairs with grantResults[i].
            resultReceiver.send(requestCode, results);
        }
        // finish() runs for every result, so the screen closes whatever was granted.
        finish();
    }
}
