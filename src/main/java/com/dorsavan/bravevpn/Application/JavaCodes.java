/*
 * Builds a non-cancelable progress dialog with a message and returns it unshown, so callers call
 * show() and later dismiss().
 */
package com.dorsavan.bravevpn.Application;

import android.app.Activity;
import android.app.ProgressDialog;

public class JavaCodes {
    public static ProgressDialog showProgressDialog(Activity activity, String message) {
        ProgressDialog pd = new ProgressDialog(activity);
        pd.setMessage(message);
        pd.setCancelable(false);
        return pd;
    }
}
