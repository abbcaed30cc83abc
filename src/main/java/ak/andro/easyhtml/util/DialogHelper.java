/*
 * Both methods build an AlertDialog with the given title and message and show it at once. In
 * showConfirm, only the positive button calls back; the negative button just dismisses the dialog.
 */
package ak.andro.easyhtml.util;

import ak.andro.easyhtml.callback.SyncRequestListener;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Plain dialogs: a confirmation whose positive button asks for the sync, and a message.
 */
public class DialogHelper {

    public static void showConfirm(Context context, String title, String message, String positive,
                                   String negative, final SyncRequestListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener runs only on the positive button; cancelling or the
                        // negative button never calls it.
                        listener.onSyncRequested();
                    }
                })
                .setNegativeButton(negative, null)
                .show();
    }

    public static void showMessage(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
