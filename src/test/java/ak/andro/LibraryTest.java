/*
 * Each test starts the launcher through Screens and calls the helper library: AKUniversalHelper's
 * config checks, Logger output read back with ShadowLog, PreferenceStore defaults, RatingPrompt's
 * cadence and SnackbarHelper's colours. callsUntilRatingDialog and press drive the rating dialog
 * the way a user would.
 */
package ak.andro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.andro.config.AKUniversalHelper;
import ak.andro.easyhtml.Screens;
import ak.andro.easyhtml.activity.ProjectListActivity;
import ak.andro.logging.Logger;
import ak.andro.prefs.PreferenceStore;
import ak.andro.rating.RatingPrompt;
import ak.andro.snackbar.SnackbarHelper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * The helper library, called as the app and an embedding app call it.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * JUnit builds a new instance for each test, so every test gets a freshly started launcher.
     */
    ProjectListActivity activity = Screens.startLauncher().get();

    /** Calls the prompt until its dialog shows; returns how many calls that took, or -1. */
    private int callsUntilRatingDialog(int most) {
        // Resetting drops any dialog from earlier calls, so only one shown during this loop
        // counts.
        ShadowAlertDialog.reset();
        for (int call = 1; call <= most; call++) {
            RatingPrompt.showRatingDialog(activity);
            // With the expected result 5, calls 1 to 4 show nothing and call 5 shows the dialog.
            if (ShadowAlertDialog.getLatestAlertDialog() != null) {
                return call;
            }
        }
        // -1 means no dialog appeared within `most` calls.
        return -1;
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs work the click posted, such as starting the store activity.
        Screens.idle();
    }

    @Test
    public void loggerNeedsAConfigAndLogsUnderTheErrorTag() {
        AKUniversalHelper unconfigured = new AKUniversalHelper();
        // Asking for logging state before any config throws, and a null config is rejected.
        assertThrows(IllegalStateException.class, unconfigured::isLoggingEnabled);
        assertThrows(IllegalArgumentException.class, () -> unconfigured.setConfig(null));

        ShadowLog.clear();
        Logger.logClassMessage(LibraryTest.class, "run", null);
        Logger.logException(null, "ignored", new Exception());
        // Only the first call logs under "Error"; the message is formatted as "Error:<class>
        // <method>:<message>", with null printed as "null".
        assertEquals(1, ShadowLog.getLogsForTag("Error").size());
        assertEquals("Error:ak.andro.LibraryTest run:null", ShadowLog.getLogsForTag("Error").get(0).msg);
        // Neither call writes the remote log file that LogWriter uses.
        assertFalse(new File(activity.getFilesDir(), "ak_remote.log").exists());
    }

    @Test
    public void preferenceStoreReadsMissingKeysAsFalseAndZero() {
        assertFalse(PreferenceStore.getBoolean(activity, "FLAG"));
        assertEquals(0, PreferenceStore.getInt(activity, "COUNT"));
        PreferenceStore.saveBoolean(activity, "FLAG", true);
        PreferenceStore.saveInt(activity, "COUNT", 7);
        assertTrue(PreferenceStore.getBoolean(activity, "FLAG"));
        assertEquals(7, PreferenceStore.getInt(activity, "COUNT"));
    }

    @Test
    public void ratingShowsEveryFifthCallUntilAcceptedAndOpensTheStore() {
        assertEquals(5, callsUntilRatingDialog(10));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate this app", shadowOf(dialog).getTitle().toString());
        // The negative button leaves prompting on, so the next round again shows the dialog on the
        // fifth call.
        press(DialogInterface.BUTTON_NEGATIVE);

        assertEquals(5, callsUntilRatingDialog(10));
        // Positive opens the store page for the app's package, after which no call in the next ten
        // shows the dialog.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=ak.andro.easyhtml",
                shadowOf(activity).getNextStartedActivity().getData().toString());
        assertEquals(-1, callsUntilRatingDialog(10));
    }

    @Test
    public void ratingCancelStopsItForGood() {
        assertEquals(5, callsUntilRatingDialog(5));
        // Neutral stops the prompt for good without starting any activity.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(-1, callsUntilRatingDialog(10));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void snackbarsShowTheTextInTheTypesColour() {
        SnackbarHelper.showSnackbar(activity, "Plain");
        assertEquals("Plain", Screens.snackbarText(activity));

        SnackbarHelper.showTypedSnackbar(activity, "Failed", SnackbarHelper.SnackbarType.Alert);
        assertEquals("Failed", Screens.snackbarText(activity));
        // Two parents up from snackbar_text is the snackbar view that carries the type's
        // background colour.
        View snackbar = (View) activity.findViewById(com.google.android.material.R.id.snackbar_text).getParent().getParent();
        // 0xfff23f19 is an opaque ARGB colour for the Alert type.
        assertEquals(0xfff23f19, ((ColorDrawable) snackbar.getBackground()).getColor());
    }
}
