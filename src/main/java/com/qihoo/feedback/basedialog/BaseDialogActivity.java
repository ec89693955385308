package com.qihoo.feedback.basedialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * A window-less activity that shows the dialog made by the DialogHost passed in
 * EXTRA_DIALOG_HOST, so a dialog can be shown from any context.
 */
public class BaseDialogActivity extends Activity {

    public static final String EXTRA_DIALOG_HOST = "extra_dialog_host";

    private DialogHost dialogHost;
    private Dialog dialog;

    public interface DialogHost extends Parcelable {
        Dialog createDialog(BaseDialogActivity activity);

        void onResult(int resultCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Parcelable host = getIntent().getParcelableExtra(EXTRA_DIALOG_HOST);
        if (!(host instanceof DialogHost)) {
            finish();
            return;
        }
        dialogHost = (DialogHost) host;
        dialog = dialogHost.createDialog(this);
        if (dialog == null) {
            finish();
            return;
        }
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (dialogHost != null) {
            dialogHost.onResult(resultCode);
        }
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
