// Stand-in for Play Services' availability check (called here by its obfuscated name b_2): the
// services count as available when their package is installed on the device.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

public class b_2 {
    public static final String PACKAGE = "com.google.android.gms";
    /** The code for services that are not installed. */
    public static final int SERVICE_MISSING = 1;
    private static final b_2 INSTANCE = new b_2();

    public static b_2 a() {
        return INSTANCE;
    }

    /** 0 when the Play Services package is installed, else SERVICE_MISSING. */
    public int a(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
    }

    /** Shows an error dialog for the code; says whether a dialog is shown. */
    public boolean b(Activity activity, int code, int requestCode, DialogInterface.OnCancelListener onCancel) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage("Google Play services are missing (error " + code + ")")
                .setOnCancelListener(onCancel)
                .create();
        dialog.show();
        return true;
    }
}
