package ak.andro.easyhtml.activity;

import static ak.andro.easyhtml.Screens.createProject;
import static ak.andro.easyhtml.Screens.listedTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.andro.easyhtml.R;
import ak.andro.easyhtml.Screens;
import ak.andro.easyhtml.database.ProjectDatabaseHelper;
import ak.andro.easyhtml.database.dao.CodeDao;
import ak.andro.easyhtml.database.dao.ProjectDao;
import ak.andro.easyhtml.database.model.CodeEntry;
import ak.andro.easyhtml.util.BadgeDrawable;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import xyz.dev_juyoung.cropicker.a.b_2;

@RunWith(RobolectricTestRunner.class)
public class EditorActivitiesTest {
    int projectId;

    /** Records whether WebView debugging was turned on. */
    @Implements(WebView.class)
    public static class ShadowDebuggingWebView extends ShadowWebView {
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    /** Creates a project of this type from the launcher and opens it as a tap does. */
    private <T extends Activity> T open(Class<T> editor, boolean jsProject) {
        ProjectListActivity launcher = Screens.startLauncher().get();
        if (jsProject) {
            shadowOf(launcher).clickMenuItem(R.id.action_switch_type);
        }
        createProject(launcher, "Page");
        listedTitle(launcher, 0).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        projectId = intent.getIntExtra("ProjectID", -1);
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(editor, intent).setup().get();
    }

    private List<CodeEntry> storedCodes() {
        return CodeDao.getCodesByProjectId(ProjectDatabaseHelper.getInstance(), projectId);
    }

    private static String lastUrl(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private WebEditorActivity.JsBridge bridgeOf(WebEditorActivity activity) {
        return (WebEditorActivity.JsBridge) shadowOf(activity.webView).getJavascriptInterface("android");
    }

    private static void console(Activity activity, String message, String source, ConsoleMessage.MessageLevel level) {
        shadowOf((WebView) activity.findViewById(R.id.webview)).getWebChromeClient()
                .onConsoleMessage(new ConsoleMessage(message, source, 3, level));
        Screens.idle();
    }

    @Test
    @Config(shadows = ShadowDebuggingWebView.class)
    public void editorSavesEditsAsTyped() throws Exception {
        WebEditorActivity activity = open(WebEditorActivity.class, false);
        assertEquals(false, ShadowDebuggingWebView.debugging);
        assertEquals("file:///android_asset/html/editor.html?theme=default&linenumbers=false&folding=false&wrap=false",
                lastUrl(activity));
        String before = ProjectDao.getProjectById(ProjectDatabaseHelper.getInstance(), projectId).getUpdatedOn();
        Thread.sleep(5);

        bridgeOf(activity).pageChange("<p>typed</p>");

        assertEquals("<p>typed</p>", storedCodes().get(0).getCode());
        String after = ProjectDao.getProjectById(ProjectDatabaseHelper.getInstance(), projectId).getUpdatedOn();
        assertTrue(Long.parseLong(after) > Long.parseLong(before));
    }

    @Test
    public void tabSwitchSavesTheOutgoingTabAndReloadsOnTheNewOne() {
        WebEditorActivity activity = open(WebEditorActivity.class, false);
        WebEditorActivity.JsBridge bridge = bridgeOf(activity);

        bridge.changeTabView(2, "<p>html</p>");

        assertEquals("<p>html</p>", storedCodes().get(0).getCode());
        assertEquals(2, bridge.getTabIndex());
        assertTrue(lastUrl(activity).startsWith("file:///android_asset/html/editor.html?theme=default"));

        bridge.pageChange("p{color:red}");
        bridge.changeTabView(3, "p{color:red}");
        assertEquals("javascript:webeditor_setStyle('p\\u007bcolor\\u003ared\\u007d');", lastUrl(activity));
        assertEquals("p{color:red}", storedCodes().get(2).getCode());
    }

    @Test
    public void consoleCountsErrorsOfTheUsersCodeAndClears() {
        WebEditorActivity activity = open(WebEditorActivity.class, false);
        console(activity, "boom", "about:srcdoc", ConsoleMessage.MessageLevel.ERROR);
        console(activity, "note", "about:srcdoc", ConsoleMessage.MessageLevel.LOG);
        console(activity, "own", "file:///android_asset/html/main.js", ConsoleMessage.MessageLevel.ERROR);
        assertEquals(1, activity.errorCount);
        assertEquals(2, activity.consoleMessages.size());
        LayerDrawable icon = (LayerDrawable) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_console).getIcon();
        assertTrue(icon.findDrawableByLayerId(R.id.ic_badge) instanceof BadgeDrawable);

        shadowOf(activity).clickMenuItem(R.id.action_console);
        assertEquals("javascript:webeditor_showConsoleLog()", lastUrl(activity));
        shadowOf(activity).clickMenuItem(R.id.action_clear_console);
        assertEquals(0, activity.errorCount);
        assertEquals(0, activity.consoleMessages.size());
    }

    @Test
    public void backClosesTheOpenConsoleFirst() {
        WebEditorActivity activity = open(WebEditorActivity.class, false);
        shadowOf(activity).clickMenuItem(R.id.action_console);
        assertEquals(View.GONE, activity.tabSwitcher.getVisibility());

        activity.onBackPressed();

        assertEquals(View.VISIBLE, activity.tabSwitcher.getVisibility());
        assertEquals("javascript:webeditor_hideConsoleLog()", lastUrl(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void imageButtonAsksForStorageThenPicksIntoTheBody() {
        WebEditorActivity activity = open(WebEditorActivity.class, false);
        bridgeOf(activity).imagePicker();
        assertEquals(300, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridgeOf(activity).imagePicker();
        assertEquals(3641, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        ArrayList<b_2> picked = new ArrayList<>();
        picked.add(new b_2("/sdcard/cat.png"));
        activity.onActivityResult(3641, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("xyz.dev_juyoung.cropicker.Results", picked));
        assertEquals("javascript:addPickeImageToBody('\\u002fsdcard\\u002fcat\\u002epng')", lastUrl(activity));
    }

    @Test
    public void playgroundSavesTheJsAndRunsIt() {
        JSPlaygroundActivity activity = open(JSPlaygroundActivity.class, true);
        JSPlaygroundActivity.JsBridge bridge =
                (JSPlaygroundActivity.JsBridge) shadowOf(activity.webView).getJavascriptInterface("android");
        assertTrue(lastUrl(activity).startsWith("file:///android_asset/html/js_playground.html?theme=default"));

        bridge.pageChange("console.log(1)");
        assertEquals("console.log(1)", storedCodes().get(0).getCode());

        bridge.changeTabView(1, "console.log(2)");
        assertEquals("console.log(2)", bridge.getJS());
        assertEquals("javascript:webeditor_setResult();", lastUrl(activity));
    }
}
