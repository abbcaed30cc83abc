/*
 * Counts calls and shows a rating dialog on every Nth call, where N comes from an integer
 * resource. Prompting continues until the user accepts or cancels. The count and the completion
 * flag live in PreferenceStore, so they survive restarts. The count is saved on every call that
 * gets past the flag check, whether or not the dialog shows.
 */
package ak.andro.rating;

import ak.andro.prefs.PreferenceStore;
import ak.andro.resources.ResourceIds;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class RatingPrompt {

    public static void showRatingDialog(final Context context) {
        // If user completed rating don't prompt again
        if (PreferenceStore.getBoolean(context, "RATING_COMPLETE")) {
            return;
        }
        // A missing count reads as 0, so the first call makes it 1.
        int count = PreferenceStore.getInt(context, "RATING_COUNT");
        count++;
        // Example: with N = 5, calls 5, 10 and 15 show the dialog. "Later" only dismisses, so the
        // prompt returns five calls afterwards. An N of 0 would make this modulus throw
        // ArithmeticException.
        if (count % context.getResources().getInteger(ResourceIds.IntegerIds.rating_after_every) == 0) {
            new AlertDialog.Builder(context)
                    .setTitle(ResourceIds.StringIds.rating_title)
                    .setMessage(ResourceIds.StringIds.rating_message)
                    .setCancelable(false)
                    .setPositiveButton(ResourceIds.StringIds.rating_btn_accept, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The flag is saved before opening the store, so the prompt stops even
                            // if no store page can be opened.
                            PreferenceStore.saveBoolean(context, "RATING_COMPLETE", true);
                            try {
                                // Tries the store app's market scheme first. If no activity
                                // handles it, the catch retries with the web store URL for the
                                // same package id.
                                Intent intent = new Intent("android.intent.action.VIEW",
                                        Uri.parse("market://details?id=" + context.getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException anfe) {
                                Intent intent = new Intent("android.intent.action.VIEW",
                                        Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                context.startActivity(intent);
                            }
                        }
                    })
                    .setNegativeButton(ResourceIds.StringIds.rating_btn_later, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .setNeutralButton(ResourceIds.StringIds.rating_btn_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancel also sets the completion flag, so it ends future prompts just
                            // as accepting does.
                            PreferenceStore.saveBoolean(context, "RATING_COMPLETE", true);
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
        // Saved even when no dialog shows, so the count advances on each call until a button sets
        // the flag.
        PreferenceStore.saveInt(context, "RATING_COUNT", count);
    }
}
