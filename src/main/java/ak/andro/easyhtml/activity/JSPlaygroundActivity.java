/*
 * Runs a JavaScript playground in a WebView that loads a bundled editor page and registers
 * JsBridge under the name "android". The project's code tabs come from the database by project id.
 * The page reads code through getJS and writes edits back through pageChange and changeTabView,
 * which save the current tab. Console output from the user's code is collected, ERROR entries are
 * counted for a toolbar badge, and the output is replayed into the page's console panel when the
 * console opens. The segmented control, keyboard listener and menu drive the page through
 * javascript: URLs.
 */
package ak.andro.easyhtml.activity;

import ak.andro.easyhtml.R;
import ak.andro.easyhtml.controls.NoSuggestionWebView;
import ak.andro.easyhtml.database.ProjectDatabaseHelper;
import ak.andro.easyhtml.database.dao.CodeDao;
import ak.andro.easyhtml.database.model.CodeEntry;
import ak.andro.easyhtml.preferences.PrefsHelper;
import ak.andro.easyhtml.util.BadgeDrawable;
import ak.andro.logging.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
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

import androidx.appcompat.widget.Toolbar;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import info.hoang8f.android.segmented.SegmentedGroup;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class JSPlaygroundActivity extends BaseActivity {

    Context context;
    Activity activity;
    NoSuggestionWebView webView;
    SegmentedGroup viewSwitcher;
    /**
     * Holds only messages from user code, in arrival order; clearing replaces the list.
     */
    ArrayList<ConsoleMessage> consoleMessages = new ArrayList<>();
    ProjectDatabaseHelper projectStore;
    /**
     * The tab that bridge saves write to. It is read and written from the bridge's background
     * thread as well as the UI thread.
     */
    int tabIndex = 0;
    int projectId = -1;
    List<CodeEntry> tabs;
    String projectTitle = "";
    /**
     * Counts ERROR-level messages since the last clear; shown as the console badge.
     */
    int errorCount = 0;
    boolean consoleVisible = false;
    FrameLayout adContainer;
    Unregistrar keyboardListener;
    /**
     * Becomes true when the page finishes or the bridge reports. It guards the keyboard calls,
     * whose page functions exist only after load.
     */
    boolean pageLoaded = false;
    boolean initialState = true;
    /**
     * Stored theme preference, compared with DarkTheme to choose the editor theme.
     */
    int themeRes = 0;

    /**
     * The switcher's visibility is the mode flag: visible means editor, hidden means console.
     * Opening the console hides it, replays the messages and swaps the title and home icon. The
     * menu is invalidated so the clear item appears only in console mode.
     */
    private void toggleConsole() {
        if (viewSwitcher.getVisibility() == View.VISIBLE) {
            viewSwitcher.setVisibility(View.GONE);
            reloadConsole();
            consoleVisible = true;
            setTitle("Console");
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_cancel);
        } else {
            webView.loadUrl("javascript:webeditor_hideConsoleLog()");
            viewSwitcher.setVisibility(View.VISIBLE);
            consoleVisible = false;
            setTitle("");
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        }
        invalidateOptionsMenu();

    }

    /**
     * Each message is sent as its own javascript: call after the log is cleared. JSONObject.quote
     * turns the text into a JS string literal, so He said "hi" arrives as "He said \"hi\"" and the
     * call stays valid. The level is inserted as its enum name, for example 'ERROR'.
     */
    private void reloadConsole() {
        hideKeyboard();
        webView.loadUrl("javascript:webeditor_clearConsoleLog()");
        for (ConsoleMessage message : consoleMessages)
            webView.loadUrl("javascript:webeditor_addLog(" + message.lineNumber() + ", '" + message.messageLevel() + "', " + JSONObject.quote(message.message()) + ");");
        webView.loadUrl("javascript:webeditor_showConsoleLog()");

    }

    private void setupWebView() {

        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(), "android");
        webView.setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Skips output from the editor's own code, meaning messages mentioning webeditor_
                // or sourced from js_playground.js, so only user output is listed and counted.
                if (!(cm.message().contains("webeditor_") || cm.sourceId().contains("js_playground.js"))) {
                    consoleMessages.add(cm);
                    // Only ERROR raises the count. The menu rebuild redraws the badge with the new
                    // number.
                    errorCount = (cm.messageLevel() == ConsoleMessage.MessageLevel.ERROR) ? errorCount + 1 : errorCount;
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
        // The query from editorQuery carries the theme and editor preferences to the page.
        webView.loadUrl("file:///android_asset/html/js_playground.html?" + editorQuery());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging is switched on only when the installed build is marked debuggable.
            NoSuggestionWebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        viewSwitcher = findViewById(R.id.sg_view_switcher);
        viewSwitcher.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = findViewById(checkedId);
                logContentSelection("Switch JS Projects", "View Switch to " + radioButton.getText().toString());

                // Labels are compared in upper case: JS sends 0 and RUN sends 1 to the page; any
                // other label sends nothing.
                if (radioButton.getText().toString().toUpperCase().equals("JS")) {
                    webView.loadUrl("javascript:webeditor_updateBodyOnTabSwitch(0);");
                } else if (radioButton.getText().toString().toUpperCase().equals("RUN")) {
                    webView.loadUrl("javascript:webeditor_updateBodyOnTabSwitch(1);");
                }
            }
        });
    }

    /**
     * Reuses the badge layer if it already is a BadgeDrawable, otherwise creates one. mutate keeps
     * the change from spreading to other users of the same icon. With errorCount 3 the badge reads
     * "3".
     */
    private void updateConsoleBadge(Context context, LayerDrawable icon) {
        Drawable drawable = icon.findDrawableByLayerId(R.id.ic_badge);
        BadgeDrawable badge;
        if (drawable != null && drawable instanceof BadgeDrawable)
            badge = (BadgeDrawable) drawable;
        else
            badge = new BadgeDrawable(context);
        badge.setText(String.valueOf(errorCount));
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    /**
     * Called from the bridge thread, so the WebView work is posted to the UI thread. tabIndex is
     * set first, so the reloaded editor page sees the new tab through getTabIndex. The page is
     * cleared with about:blank before the editor is loaded again.
     */
    private void switchTab(final int index) {
        tabIndex = index;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("about:blank");
                webView.loadUrl("file:///android_asset/html/js_playground.html?" + editorQuery());
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
    }

    private void loadTabs() {
        // The bridge reads tabs.get(0) and tabs.get(tabIndex), so the project needs an entry at
        // each index the page uses.
        tabs = CodeDao.getCodesByProjectId(projectStore, projectId);
    }

    /**
     * Posts to the UI thread because the bridge calls it from its own thread.
     */
    private void showResult() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:webeditor_setResult();");
            }
        });
    }

    /**
     * With the dark theme the query starts "theme=blackboard", followed by the line-number,
     * folding and wrap preferences as text.
     */
    private String editorQuery() {
        return "theme=" + (themeRes == R.style.DarkTheme ? "blackboard" : "default")
                + "&linenumbers=" + PrefsHelper.getBoolean2(context, "LINE_NUMBER_KEY")
                + "&folding=" + PrefsHelper.getBoolean2(context, "CODE_FOLDING_KEY")
                + "&wrap=" + PrefsHelper.getBoolean2(context, "LINE_WRAP_KEY");
    }

    /**
     * In editor mode back leaves the activity; in console mode it closes the console.
     */
    @Override
    public void onBackPressed() {
        if (viewSwitcher.getVisibility() == View.VISIBLE)
            super.onBackPressed();
        else
            toggleConsole();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        setContentView(R.layout.activity_jsplayground);
        activity = JSPlaygroundActivity.this;
        context = this;
        projectStore = ProjectDatabaseHelper.getInstance();
        themeRes = PrefsHelper.getInt2(this, "DARK_THEME_KEY");

        Bundle bundle = getIntent().getExtras();
        // finish does not return from onCreate, so the setup below still runs, with projectId left
        // at -1.
        if (bundle != null) {
            projectId = bundle.getInt("ProjectID");
            projectTitle = bundle.getString("Title");
            setTitle("");
        } else
            finish();
        setupWebView();

        setupToolbar();
        loadTabs();
        logSelection("JS Playground");
        adContainer = (FrameLayout) findViewById(R.id.adViewContainer);
        // Swap the ad banner for the special character bar while the keyboard is open
        keyboardListener = KeyboardVisibilityEvent.registerEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (visible) {
                    // The pageLoaded guard keeps the page functions from being called before the
                    // editor page exists.
                    if (pageLoaded)
                        webView.loadUrl("javascript:webeditor_showSpecialCharacters();");
                    adContainer.setVisibility(View.GONE);
                } else {
                    if (pageLoaded)
                        webView.loadUrl("javascript:webeditor_hideSpecialCharacters();");
                    adContainer.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.editor_menu, menu);
        // Runs on every menu rebuild, which is how each invalidateOptionsMenu call refreshes the
        // error count.
        updateConsoleBadge(this, (LayerDrawable) menu.findItem(R.id.action_console).getIcon());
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
        if (item.getItemId() == android.R.id.home) {
            logContentSelection("Toolbar Web Editor", "Home Pressed");
            // In console mode, Home falls through to toggleConsole and closes the console
            // instead of the activity.
            if (viewSwitcher.getVisibility() == View.VISIBLE) {
                finish();
                return true;
            }
        } else if (item.getItemId() == R.id.action_console) {
            logContentSelection("Toolbar Web Editor", "Toggle Console");
        } else if (item.getItemId() == R.id.action_clear_console) {
            logContentSelection("Toolbar Web Editor", "Clear Console");
            // Resets the list and counter, replays an empty console and rebuilds the menu so the
            // badge shows 0.
            consoleMessages = new ArrayList<>();
            errorCount = 0;
            reloadConsole();
            invalidateOptionsMenu();
            return true;
        } else {
            return true;
        }
        toggleConsole();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBannerAd(getString(R.string.banner_js_playground));

    }

    /**
     * Its methods are called by page scripts on a WebView background thread, not the UI thread.
     */
    final class JsBridge {
        @JavascriptInterface
        public void changeTabView(int to, String data) {
            tabs.get(tabIndex).setCode(data);
            CodeDao.updateCode(projectStore, tabs.get(tabIndex));
            pageLoaded = true;
            if (to == 1)
                showResult();
            else
                switchTab(to);
        }

        @JavascriptInterface
        public String getJS() {
            // Always returns the first tab's code, whatever tabIndex is.
            return tabs.get(0).getCode();
        }

        @JavascriptInterface
        public void pageLog(String data) {
            Logger.logClassMessage(getClass(), "pageLog : ", data);
        }

        @JavascriptInterface
        public void pageChange( String head) {
            // Saves each edit to the current tab in the database immediately.
            tabs.get(tabIndex).setCode(head);
            CodeDao.updateCode(projectStore, tabs.get(tabIndex));
        }

        @JavascriptInterface
        public int getTabIndex() {
            return tabIndex;
        }

    }

}
