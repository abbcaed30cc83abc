/*
 * Robolectric tests that drive the HTML viewer through its menu, back key, incoming view intents,
 * permission results and web view client callbacks. Each test then checks the shadow web view's
 * last loaded URL and settings, or the toasts, dialogs, snackbar and log that follow. The viewer
 * is opened in one of two ways: from the launcher's menu, built from the intent the launcher
 * started, or from an ACTION_VIEW intent typed as HTML. The go helper types an address into the
 * URL field and calls GetHtml the way the button would.
 */
package ak.andro.easyhtml.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.andro.easyhtml.R;
import ak.andro.easyhtml.Screens;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HTMLViewerActivityTest {
    /**
     * The one permission the viewer asks for before reading local files, used both to grant it and
     * as the permissions array in simulated request results.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Opens the viewer from the launcher's menu. */
    private HTMLViewerActivity openFromLauncher() {
        ProjectListActivity launcher = Screens.startLauncher().get();
        // Clicking the item only records the intent the launcher starts, so the viewer is built
        // from that intent with whatever the launcher put in it.
        shadowOf(launcher).clickMenuItem(R.id.action_html_viewer);
        return Robolectric.buildActivity(HTMLViewerActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    private static HTMLViewerActivity openFile(Uri uri) {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "text/html");
        return Robolectric.buildActivity(HTMLViewerActivity.class, view).setup().get();
    }

    private static WebView webView(HTMLViewerActivity activity) {
        return activity.findViewById(R.id.webview);
    }

    private static void go(HTMLViewerActivity activity, String url) {
        ((EditText) activity.findViewById(R.id.et_page_url)).setText(url);
        // A null view is passed, so the load relies only on the address in the text field.
        activity.GetHtml(null);
    }

    @Test
    public void typedUrlLoadsAndTheToggleShowsItsSource() {
        HTMLViewerActivity activity = openFromLauncher();
        go(activity, "http://127.0.0.1/page.html");
        assertEquals("http://127.0.0.1/page.html", shadowOf(webView(activity)).getLastLoadedUrl());

        // The toggle alternates: the first click reloads the same address prefixed with
        // "view-source:", and the second click goes back to the plain address.
        shadowOf(activity).clickMenuItem(R.id.action_viewer_toggle);
        assertEquals("view-source:http://127.0.0.1/page.html", shadowOf(webView(activity)).getLastLoadedUrl());
        shadowOf(activity).clickMenuItem(R.id.action_viewer_toggle);
        assertEquals("http://127.0.0.1/page.html", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void modeItemSwitchesAgentAndZoom() {
        HTMLViewerActivity activity = openFromLauncher();
        WebSettings settings = webView(activity).getSettings();
        // The default agent is the mobile one; the mode item switches to an agent containing "X11"
        // with wide viewport and built-in zoom, then reloads once.
        assertTrue(settings.getUserAgentString().contains("Mobile"));

        shadowOf(activity).clickMenuItem(R.id.action_view_mode);
        assertTrue(settings.getUserAgentString().contains("X11"));
        assertTrue(settings.getUseWideViewPort());
        assertTrue(settings.getBuiltInZoomControls());
        assertEquals(1, shadowOf(webView(activity)).getReloadInvocations());

        shadowOf(activity).clickMenuItem(R.id.action_view_mode);
        assertTrue(settings.getUserAgentString().contains("Mobile"));
        assertFalse(settings.getUseWideViewPort());
    }

    @Test
    public void secondBackWithinTwoSecondsLeaves() {
        HTMLViewerActivity activity = openFromLauncher();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // Advancing the main looper by 2100 ms lets the two-second window of the first press run
        // out, so the next press counts as a first press again and only the third press finishes.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void localFileLoadsOnceStorageIsGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // With storage granted, a file URI is loaded exactly as given.
        HTMLViewerActivity activity = openFile(Uri.parse("file:///sdcard/Download/a.html"));
        assertEquals("file:///sdcard/Download/a.html", shadowOf(webView(activity)).getLastLoadedUrl());

        // A content URI whose provider cannot be resolved loads nothing and shows a toast instead.
        activity = openFile(Uri.parse("content://ak.andro.easyhtml.missing/a.html"));
        assertNull(shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals("Unable to read this file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedStorageShowsSettingsDialogOrRationale() {
        HTMLViewerActivity activity = openFile(Uri.parse("file:///sdcard/Download/a.html"));
        // Without the grant, opening a file requests storage with request code 300, and the
        // simulated results below reuse that code.
        assertEquals(300, shadowOf(activity).getLastRequestedPermission().requestCode);

        // A denial while the rationale flag is false shows an alert dialog; it is dismissed so the
        // later check can tell that no new dialog appears.
        activity.onRequestPermissionsResult(300, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        // Once a rationale should be shown, a denial shows a snackbar with the permission message
        // instead of the dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        activity.onRequestPermissionsResult(300, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_message), Screens.snackbarText(activity));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedSecureConnectionOffersPlainHttp() {
        HTMLViewerActivity activity = openFromLauncher();
        go(activity, "https://127.0.0.1/");
        WebViewClient client = shadowOf(webView(activity)).getWebViewClient();
        client.onReceivedError(webView(activity), WebViewClient.ERROR_CONNECT, "refused", "https://127.0.0.1/");

        AlertDialog dialog = (AlertDialog) Screens.latestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals("http://127.0.0.1/", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void failedPlainConnectionGoesBackToTheTypedUrlOnce() {
        HTMLViewerActivity activity = openFromLauncher();
        go(activity, "http://127.0.0.1:1");
        WebViewClient client = shadowOf(webView(activity)).getWebViewClient();
        client.shouldOverrideUrlLoading(webView(activity), "http://127.0.0.1:2/a.html");
        client.onReceivedError(webView(activity), WebViewClient.ERROR_CONNECT, "refused", "http://127.0.0.1:2/a.html");
        assertEquals("http://127.0.0.1:1", shadowOf(webView(activity)).getLastLoadedUrl());

        // The log is cleared so that only the second failure's entries are checked.
        ShadowLog.clear();
        client.onReceivedError(webView(activity), WebViewClient.ERROR_CONNECT, "refused", "http://127.0.0.1:1/");
        // A failure on the typed address itself logs no "URL " message under the Error tag, so the
        // fallback runs only once.
        assertTrue(ShadowLog.getLogsForTag("Error").stream().noneMatch(log -> log.msg.contains("URL ")));
    }
}
