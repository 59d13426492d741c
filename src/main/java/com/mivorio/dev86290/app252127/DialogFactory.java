/*
 * Builds the same dialog for any screen that asks: a title, a message and one button whose null
 * listener means a tap only dismisses it.
 */
package com.mivorio.dev86290.app252127;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * The screens' shared "donate" dialog (DIALOG_DONATE_ASK). Donations are not taken in this
 * build, so it only asks and closes.
 */
final class DialogFactory {

    private DialogFactory() {
    }

    static Dialog createDialog(Context context) {
        return new AlertDialog.Builder(context).setTitle(R.string.app_name)
                .setMessage(R.string.donate_ask).setPositiveButton(R.string.ok, null).create();
    }

    static void prepareDialog(Dialog dialog) {
        // The back key can close it as well.
        dialog.setCancelable(true);
    }
}
