/*
 * Shows a share prompt from the dialog_share layout; each of its two buttons closes the dialog and
 * then runs the caller's listener for that choice.
 */
package com.dorsavan.bravevpn.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.dorsavan.bravevpn.R;

/** Two ways to share the app; a null title or message shows the app's own. */
public class ShareDialog extends Dialog {
    public ShareDialog(Activity activity, String title, String message, boolean cancelable,
                       View.OnClickListener onGooglePlay, View.OnClickListener onDirect) {
        super(activity);
        // Must precede the findViewById calls below, which find nothing until a layout is set.
        setContentView(R.layout.dialog_share);
        setCancelable(cancelable);
        ((TextView) findViewById(R.id.txtTitle)).setText(title != null ? title : activity.getString(R.string.share));
        ((TextView) findViewById(R.id.txtMessage)).setText(message != null ? message : activity.getString(R.string.share_message));
        findViewById(R.id.btnGooglePlay).setOnClickListener(v -> {
            // Closed before the listener runs; a null listener throws only when its button is
            // clicked.
            dismiss();
            onGooglePlay.onClick(v);
        });
        findViewById(R.id.btnDirect).setOnClickListener(v -> {
            dismiss();
            onDirect.onClick(v);
        });
    }
}
