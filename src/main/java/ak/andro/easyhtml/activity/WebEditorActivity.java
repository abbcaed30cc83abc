/*
 * Hosts a WebView code editor for one project's HTML body, JavaScript and CSS entries, which are
 * read from the project database by project id. The bundled editor page and the activity talk both
 * ways: the page calls the JsBridge object, exposed as "android", to fetch code, report that it is
 * ready and save edits, while the activity sends commands back as javascript: URLs. Console output
 * from the user's page is collected, counted by error level and replayed into an in-page console
 * view that the toolbar toggles. The visibility of the tab switcher doubles as the mode flag:
 * visible means editor mode, gone means console mode.
 */
package ak.andro.easyhtml.activity;

import ak.andro.logging.Logger;
import ak.andro.snackbar.SnackbarHelper;
import ak.andro.easyhtml.R;
import ak.andro.easyhtml.controls.NoSuggestionWebView;
import ak.andro.easyhtml.database.ProjectDatabaseHelper;
import ak.andro.easyhtml.database.dao.CodeDao;
import ak.andro.easyhtml.database.model.CodeEntry;
import ak.andro.easyhtml.preferences.PrefsHelper;
import ak.andro.easyhtml.util.BadgeDrawable;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import xyz.dev_juyoung.cropicker.b_2;

public class WebEditorActivity extends BaseActivity {

    NoSuggestionWebView webView;
    /**
     * Holds page console messages, minus the editor's own output, in arrival order; refreshConsole
     * replays them all and the clear action replaces the list.
     */
    ArrayList<ConsoleMessage> consoleMessages = new ArrayList<>();
    Context context;
    Activity activity;
    /**
     * Index into pages of the code tab being edited (0 HTML, 1 JS, 2 CSS); the page reads it
     * through getTabIndex after each reload.
     */
    int currentTab = 0;
    int projectId = -1;
    String title = "";
    /**
     * Number of ERROR-level messages since the last clear, drawn as the badge on the console menu
     * icon.
     */
    int errorCount = 0;
    boolean consoleVisible = false;
    SegmentedGroup tabSwitcher;
    /**
     * Set when a page load finishes and cleared on every tab switch; the keyboard listener sends
     * its JavaScript calls only while this is true.
     */
    boolean pageLoaded = false;
    ProjectDatabaseHelper projectStore;
    boolean sessionActive = true;
    List<CodeEntry> pages;
    FrameLayout adContainer;
    Unregistrar keyboardListener;
    /**
     * Theme style id from preferences; editorQuery compares it with R.style.DarkTheme to pick the
     * editor theme.
     */
    int themeRes = 0;


    // Toggles between the editor tabs and the console log view
    private void toggleConsole() {
        // Gone means the console is showing, so this branch opens the console and the other branch
        // returns to the editor.
        if (tabSwitcher.getVisibility() == View.VISIBLE) {
            tabSwitcher.setVisibility(View.GONE);
            refreshConsole();
            consoleVisible = true;
            setTitle("Console");
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_cancel);
        } else {
            // The in-page log is hidden before the tabs come back, so it does not stay over the
            // editor.
            webView.loadUrl("javascript:webeditor_hideConsoleLog()");
            tabSwitcher.setVisibility(View.VISIBLE);
            consoleVisible = false;
            setTitle("");
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        }
        // Rebuilds the menu so the clear-console item follows consoleVisible.
        invalidateOptionsMenu();
    }


    /**
     * Clears the in-page log and re-sends every stored message as its own webeditor_addLog call,
     * so the view always mirrors consoleMessages, then makes the log visible.
     */
    private void refreshConsole() {
        hideKeyboard();
        webView.loadUrl("javascript:webeditor_clearConsoleLog()");
        for (ConsoleMessage cm : consoleMessages) {
            StringBuilder sb = new StringBuilder();
            sb.append("javascript:webeditor_addLog(")
                    .append(cm.lineNumber())
                    .append(", '")
                    .append(cm.messageLevel())
                    .append("', ")
                    .append(toJsString(cm.message().replaceAll("'", "\"")))
                    .append(");");
            webView.loadUrl(sb.toString());
        }
        webView.loadUrl("javascript:webeditor_showConsoleLog()");
    }

    // Quotes a value as a JavaScript string literal that survives javascript: URL decoding
    private static String toJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('\'');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Only ASCII letters, digits and space pass through as they are; every other char,
            // including quotes, backslashes and percent signs, is escaped, so URL decoding of the
            // javascript: URL cannot change the literal.
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ') {
                sb.append(c);
            } else {
                sb.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    /**
     * Without storage permission this only asks for it with request code 300, and
     * onRequestPermissionsResult calls back here once it is granted; with permission it configures
     * a b_2.a_2 builder and starts b_2, whose result onActivityResult handles under request code
     * 3641.
     */
    private void openImagePicker() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 300);
        } else {
            b_2.a_2 builder = new b_2.a_2();
            builder.a(1);
            builder.b(14);
            b_2.a(activity).a(builder).a();
        }
    }

    /**
     * Shown after a denial where no rationale should be shown; it opens this app's system settings
     * page with request code 300, and onActivityResult then calls openImagePicker again to check
     * the permission.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.permission_title));
        builder.setMessage(getString(R.string.permission_message2));
        builder.setPositiveButton(R.string.permission_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent myAppSettings = new Intent();
                myAppSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                myAppSettings.setData(Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(myAppSettings, 300);
            }
        });
        builder.setNegativeButton(R.string.permission_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    private void setupWebView() {
        tabSwitcher = findViewById(R.id.sg_view_switcher);
        // The tabs stay disabled until the editor page calls JsBridge.pageLoaded, so a switch
        // cannot happen before the page is ready.
        setTabsEnabled(false);
        webView = findViewById(R.id.webview);
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Page scripts reach the bridge as window.android; JavascriptInterface methods run on a
        // WebView thread, not the UI thread.
        webView.addJavascriptInterface(new JsBridge(), "android");
        settings.setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Messages that mention webeditor_ or come from main.js are the editor's own, so
                // they are logged but kept out of the user's console and error count.
                if (!cm.message().contains("webeditor_") && !cm.sourceId().contains("main.js")) {
                    consoleMessages.add(cm);
                    errorCount = (cm.messageLevel() == ConsoleMessage.MessageLevel.ERROR) ? ++errorCount : errorCount;
                    // Rebuilds the menu so the badge shows the new error count.
                    invalidateOptionsMenu();
                }
                Logger.logClassMessage(getClass(), "CONSOLE MESSAGE", cm.lineNumber() + " = " + cm.messageLevel() + " = " + cm.message() + " = " + cm.sourceId());
                return super.onConsoleMessage(cm);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                pageLoaded = true;
                super.onPageFinished(view, url);
            }
        });
        String query = editorQuery();
        // Preferences travel to the editor page as URL query parameters.
        webView.loadUrl("file:///android_asset/html/editor.html?" + query);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This WebView call needs API 19 (KitKat) or later.
            // Only debuggable builds allow it.
            NoSuggestionWebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        tabSwitcher.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // The page is about to reload or change view, so keyboard-driven calls are
                        // blocked until the next onPageFinished.
                        pageLoaded = false;
                        RadioButton textView = findViewById(checkedId);
                        logContentSelection("Switch HTML Projects", "View Switch to " + textView.getText().toString());
                        // The tab is chosen by comparing the button's label, uppercased, with
                        // HTML, JS, CSS and RESULT, which map to 0 through 3; any other label
                        // sends nothing.
                        if (textView.getText().toString().toUpperCase().equals("HTML")) {
                            webView.loadUrl("javascript:webeditor_updateBodyOnTabSwitch(0);");
                        } else if (textView.getText().toString().toUpperCase().equals("JS")) {
                            webView.loadUrl("javascript:webeditor_updateBodyOnTabSwitch(1);");
                        } else if (textView.getText().toString().toUpperCase().equals("CSS")) {
                            webView.loadUrl("javascript:webeditor_updateBodyOnTabSwitch(2);");
                        } else if (textView.getText().toString().toUpperCase().equals("RESULT")) {
                            webView.loadUrl("javascript:webeditor_updateBodyOnTabSwitch(3);");
                        }
                    }
                });
    }

    /**
     * Writes errorCount into the ic_badge layer of the console icon, keeping the existing
     * BadgeDrawable when the layer already holds one and creating one otherwise.
     */
    private void updateConsoleBadge(Context context, LayerDrawable icon) {

        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        BadgeDrawable badge;
        if (reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }

        badge.setText(String.valueOf(errorCount));

        // Replace the reused layer
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    private void setTabsEnabled(Boolean enable) {
        tabSwitcher.findViewById(R.id.view_html).setEnabled(enable);
        tabSwitcher.findViewById(R.id.view_js).setEnabled(enable);
        tabSwitcher.findViewById(R.id.view_css).setEnabled(enable);
        tabSwitcher.findViewById(R.id.view_result).setEnabled(enable);
    }

    /**
     * Reloads the whole editor page for the new tab; the page then reads the tab index and code
     * back through the bridge. It is posted to the UI thread because bridge calls arrive on
     * another thread.
     */
    private void loadTab(int index) {
        currentTab = index;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Blanks the view first and disables the tabs again; they are re-enabled by the
                // reloaded page's pageLoaded call.
                webView.loadUrl("about:blank");
                setTabsEnabled(false);
                String query = editorQuery();
                webView.loadUrl("file:///android_asset/html/editor.html?" + query);
            }
        });
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
    }

    private void loadPages() {
        // Bridge getters and showResult index this list as 0 = HTML body, 1 = JS, 2 = CSS, so
        // a project must have at least three entries in that order.
        pages = CodeDao.getCodesByProjectId(projectStore, projectId);
    }

    /**
     * Switching to the result does not reload the page or change currentTab; it asks the page to
     * build the result and then applies the stored CSS entry to it.
     */
    private void showResult() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:webeditor_setResult();");
                String css = pages.get(2).getCode();
                webView.loadUrl("javascript:webeditor_setStyle(" + toJsString(css) + ");");
            }
        });
    }

    /**
     * The preference booleans are joined into the string as true or false.
     */
    private String editorQuery() {
        // theme=blackboard&linenumbers=true&folding=true&wrap=false
        return "theme=" + (themeRes == R.style.DarkTheme ? "blackboard" : "default") + "&linenumbers=" + PrefsHelper.getBoolean2(context, "LINE_NUMBER_KEY") + "&folding=" + PrefsHelper.getBoolean2(context, "CODE_FOLDING_KEY") + "&wrap=" + PrefsHelper.getBoolean2(context, "LINE_WRAP_KEY");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logError("onActivityResult", "result received " + requestCode + "/" + resultCode);
        // The picker's items come from the named extra, and each item's a() string is quoted and
        // passed to the page to insert into the body.
        if (resultCode == RESULT_OK && requestCode == 3641) {
            // Get Image Result From Intent
            Logger.logError("onActivityResult", "result from picker");
            List<xyz.dev_juyoung.cropicker.a.b_2> images = data.getParcelableArrayListExtra("xyz.dev_juyoung.cropicker.Results");
            for (xyz.dev_juyoung.cropicker.a.b_2 image : images) {
                Logger.logError("image", image.a());
                webView.loadUrl("javascript:addPickeImageToBody(" + toJsString(image.a()) + ")");
            }
        } else {
            // Request code 300 here means a return from the settings screen, so the permission
            // check is run again.
            if (requestCode == 300) {
                openImagePicker();
            }
        }
    }

    /**
     * In console mode Back closes the console instead of leaving the activity.
     */
    @Override
    public void onBackPressed() {
        if (tabSwitcher.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            toggleConsole();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content.
        this.getWindow().requestFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        setContentView(R.layout.activity_web_editor);
        activity = this;
        context = this;
        themeRes = PrefsHelper.getInt2(this, "DARK_THEME_KEY");
        projectStore = ProjectDatabaseHelper.getInstance();
        Bundle extras = getIntent().getExtras();
        // Without extras the activity finishes, since there is no project id to load.
        if (extras != null) {
            projectId = extras.getInt("ProjectID");
            title = extras.getString("Title");
            setTitle("");
        } else {
            finish();
        }
        setupWebView();
        setupToolbar();
        loadPages();
        logSelection("HTML Editor");
        adContainer = findViewById(R.id.adViewContainer);
        // The keyboard listener hides the ad container while the keyboard is up and toggles the
        // editor's special-character bar once the page has loaded.
        keyboardListener = KeyboardVisibilityEvent.registerEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean keyboardIsVisible) {
                if (keyboardIsVisible) {
                    if (pageLoaded) {
                        webView.loadUrl("javascript:webeditor_showSpecialCharacters();");
                    }
                    adContainer.setVisibility(View.GONE);

                } else {
                    if (pageLoaded) {
                        webView.loadUrl("javascript:webeditor_hideSpecialCharacters();");
                    }
                    adContainer.setVisibility(View.VISIBLE);

                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.editor_menu, menu);
        // Runs on each invalidateOptionsMenu, so the badge always shows the current errorCount.
        updateConsoleBadge(this, (LayerDrawable) menu.findItem(R.id.action_console).getIcon());
        // The clear item is offered only while the console is open.
        menu.findItem(R.id.action_clear_console).setVisible(consoleVisible);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        showInterstitialAd();
        // Unregisters the keyboard listener so it does not outlive the activity.
        keyboardListener.unregister();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Up works like Back: it leaves the editor, or closes the console when that is open.
            if (tabSwitcher.getVisibility() == View.VISIBLE) {
                finish();
            } else {
                toggleConsole();
            }
        } else if (id == R.id.action_console) {
            toggleConsole();
        } else if (id == R.id.action_clear_console) {
            // Clearing swaps in an empty list and resets the count, then redraws both the in-page
            // log and the badge.
            consoleMessages = new ArrayList<>();
            errorCount = 0;
            refreshConsole();
            invalidateOptionsMenu();
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 300: {
                // If request is cancelled, the result arrays are empty.
                String permission;
                // Checks results in order; a grant opens the picker, and the first denial shows
                // either the settings dialog, when no rationale should be shown, or a snackbar,
                // then stops.
                for (int i = 0, len = permissions.length; i < len; i++) {
                    permission = permissions[i];
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        openImagePicker();
                    } else {
                        if (!shouldShowRequestPermissionRationale(permission)) {
                            showPermissionDialog();
                        } else {
                            SnackbarHelper.showSnackbar(activity, getString(R.string.permission_message));
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Methods the editor page calls through window.android; those that touch views hand work to
     * runOnUiThread because bridge calls do not run on the UI thread.
     */
    final class JsBridge {


        @JavascriptInterface
        public void pageLoaded() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setTabsEnabled(true);
                }
            });

        }

        @JavascriptInterface
        public String getBody() {
            // Indices 0, 1 and 2 rely on the entry order described in loadPages.
            return pages.get(0).getCode();
        }

        @JavascriptInterface
        public String getJS() {
            return pages.get(1).getCode();
        }

        @JavascriptInterface
        public String getCSS() {
            return pages.get(2).getCode();
        }

        @JavascriptInterface
        public int getTabIndex() {
            return currentTab;
        }

        @JavascriptInterface
        public void imagePicker() {
            openImagePicker();
        }

        @JavascriptInterface
        public void pageLog(String text) {
            Logger.logClassMessage(getClass(), "pageLog : ", text);
        }

        /**
         * Saves the page's current text into the entry for currentTab and writes it to the
         * database. currentTab is set only by loadTab, never with 3, so edits always land on a
         * code entry.
         */
        @JavascriptInterface
        public void pageChange(String text) {

            pages.get(currentTab).setCode(text);

            CodeDao.updateCode(projectStore, pages.get(currentTab));

        }

        /**
         * Saves the outgoing tab's code before switching; index 3 shows the result without moving
         * currentTab, and any other index reloads the editor on that tab. Exceptions, such as a
         * project with fewer than three entries, are logged instead of reaching the page.
         */
        @JavascriptInterface
        public void changeTabView(final int index, String code) {
            try {
                pages.get(currentTab).setCode(code);
                CodeDao.updateCode(projectStore, pages.get(currentTab));
                if (index == 3) {
                    showResult();
                } else {
                    loadTab(index);
                }
            } catch (Exception e) {
                Logger.logException(WebEditorActivity.class, "ChangeTabView", e);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads the banner again each time the activity comes back to the foreground.
        loadBannerAd(getString(R.string.banner_html_editor));
    }
}
