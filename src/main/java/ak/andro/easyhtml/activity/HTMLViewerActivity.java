/*
 * Turns an activity into a small browser that shows either a typed URL or an HTML file handed over
 * by an intent. setupWebView attaches the clients: each starting page's URL is copied into the
 * field, every link stays inside the view, and a connection failure falls back to homeUrl or
 * offers a retry over http. Every load goes through loadUrl, which adds the view-source: prefix
 * while viewSource is set. Opening a local file first checks the storage permission. Request code
 * 300 is shared by the permission request and the return from the settings page, so both re-enter
 * openLocalFile. The toolbar toggles source view, mobile or desktop rendering and history back,
 * and leaving takes two back presses within two seconds.
 */
package ak.andro.easyhtml.activity;

import ak.andro.easyhtml.R;
import ak.andro.easyhtml.controls.NoSuggestionWebView;
import ak.andro.easyhtml.util.FilePathUtils;
import ak.andro.logging.Logger;
import ak.andro.snackbar.SnackbarHelper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.net.URISyntaxException;

public class HTMLViewerActivity extends BaseActivity {
    /**
     * Assigned in onCreate before setupWebView, so every dialog and toast built in the WebView
     * callbacks has a context.
     */
    Context context;
    /**
     * Set only when the launching intent carries a text/html type. loadLocalFile reads it,
     * possibly much later, after the permission is granted.
     */
    Uri fileUri;
    Activity activity;
    private WebSettings webSettings;
    private NoSuggestionWebView webView;
    private ProgressBar progressBar;
    private EditText urlField;
    /**
     * Holds the URL last submitted through GetHtml. The error handler reloads it and may rewrite
     * its scheme from https to http.
     */
    private String homeUrl = "https://www.google.com";
    boolean viewSource = false;
    /**
     * Stays true for two seconds after the first back press; a second press in that window
     * finishes the activity.
     */
    boolean backPressed = false;
    /**
     * Decides the user agent and zoom settings in onOptionsItemSelected and the mode icon in
     * onPrepareOptionsMenu.
     */
    boolean mobileMode = true;

    /**
     * Shown when the permission was denied and the system will no longer ask. The positive button
     * opens this app's details page with request code 300, so onActivityResult calls openLocalFile
     * again when the user comes back.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.permission_title));
        builder.setMessage(getString(R.string.permission_message2));
        builder.setPositiveButton(R.string.permission_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i_settings = new Intent();
                i_settings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i_settings.setData(Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(i_settings, 300);
            }
        });
        builder.setNegativeButton(R.string.permission_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    private void setupWebView() {
        urlField = findViewById(R.id.et_page_url);
        urlField.setText(homeUrl);
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.loading);
        webSettings = webView.getSettings();
        // Starts with the same mobile user agent the view-mode toggle restores, which matches the
        // initial mobileMode of true.
        webSettings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.4; en-us; Nexus 4 Build/JOP24G) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // While loading, the bar is shown and the menu is invalidated, so
                // onPrepareOptionsMenu re-checks canGoBack and the back item appears as soon as
                // history exists.
                if (progress < 100) {
                    progressBar.setProgress(progress);
                    progressBar.setVisibility(View.VISIBLE);
                    invalidateOptionsMenu();
                } else {
                    progressBar.setVisibility(View.GONE);

                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start, including redirects and followed links, lands in the field.
                // Because the source toggle reloads whatever the field holds, it acts on the page
                // currently shown.
                urlField.setText(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every navigation inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only connection failures are handled; any other error code leaves the WebView's
                // own error page in place.
                if (errorCode == WebViewClient.ERROR_CONNECT) {
                    Toast.makeText(context, "Resetting url", Toast.LENGTH_SHORT).show();
                    // Offer a retry over plain http when the https connection could not be made
                    if (homeUrl.trim().startsWith("https://")) {
                        urlField.setText(homeUrl);
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Secure connection failed");
                        builder.setMessage("Load this page over an unsecure connection?");
                        builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                homeUrl = homeUrl.trim().replaceFirst("^https", "http");
                                Toast.makeText(context, "Secure connection failed \nTrying unsecure connection", Toast.LENGTH_LONG).show();
                                urlField.setText(homeUrl);
                                loadUrl(homeUrl);
                            }
                        });
                        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                        return;
                    }
                    // Reloads homeUrl, which is the last URL GetHtml stored or the initial value.
                    // It is not reloaded when it is the page that just failed.
                    urlField.setText(homeUrl);
                    if (!failingUrl.replaceFirst("/$", "").equals(homeUrl.trim().replaceFirst("/$", "")))
                        loadUrl(homeUrl);
                }
            }
        });
    }

    /**
     * The single path for loads, so the view-source prefix is always applied; the URL is logged at
     * error level.
     */
    private void loadUrl(String url) {
        Logger.logError(getClass().getSimpleName(), "URL " + url);
        webView.loadUrl((viewSource ? "view-source:" : "") + url);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The Handler is created on the main thread, so the flag reset runs on the UI thread 2000 ms
     * after the first press.
     */
    private void exitOnSecondBack() {
        if (backPressed)
            finish();
        else {
            backPressed = true;
            Toast.makeText(context, getString(R.string.msg_press_back), Toast.LENGTH_LONG).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressed = false;
                }
            }, 2000);
        }
    }

    /**
     * Uses request code 300, the same one onRequestPermissionsResult handles. When the permission
     * is already granted, the file loads at once.
     */
    private void openLocalFile() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 300);
        } else {
            loadLocalFile();
        }
    }

    private void loadLocalFile() {
        logContentSelection("Content Action", "Local html page");
        try {
            String path = FilePathUtils.getPath(context, fileUri);
            if (path == null) {
                Toast.makeText(context, "Unable to read this file", Toast.LENGTH_SHORT).show();
                return;
            }
            if (path != null && !path.startsWith("file://"))
                path = ("file://" + path);
            viewSource = false;
            urlField.setText(path);
            loadUrl(path);
        } catch (URISyntaxException | NumberFormatException e) {
            Logger.logException(getClass(), "GetValidFileUri", e);
            Toast.makeText(context, "Unable to read this file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Public with a View parameter, the signature of a layout onClick handler. It loads the field
     * text as typed, with no scheme added, then stores it as homeUrl for the error fallback.
     */
    public void GetHtml(View view) {
        logContentSelection("Button", "Get website");

        loadUrl(urlField.getText().toString());
        homeUrl = urlField.getText().toString();
        hideKeyboard();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 300 here is the return from the app settings page. openLocalFile checks the
        // permission again, so a still-missing permission is requested once more.
        if (requestCode == 300) {
            openLocalFile();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        exitOnSecondBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_htmlviewer);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        activity = HTMLViewerActivity.this;
        context = this;


        setupWebView();
        setupToolbar();
        logSelection("HTML Viewer");
        Intent intent = getIntent();
        // Only an intent whose MIME type contains text/html loads a file. Otherwise nothing loads
        // until the user submits the field, which setupWebView prefilled with homeUrl.
        if (intent.getType() != null) {
            Uri uri = intent.getData();
            if (intent.getType().indexOf("text/html") != -1) {
                fileUri = uri;
                openLocalFile();
            }

        }
        Logger.logError("geting path", "file");
        try {
            Logger.logError("geting path2", FilePathUtils.getPath(context, Uri.parse("raw:/storage/emulated/0/Download/add-to-any.1.7.39/add-to-any/README (1).txt")));
        } catch (URISyntaxException e) {
            e.printStackTrace();
            Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.html_viewer_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_viewer_toggle) {
            logContentSelection("Toolbar HTML Viewer", "Toggle view type");
            // Flips the flag and reloads the field's URL, so the same page switches between
            // rendered and source view.
            viewSource = !viewSource;
            loadUrl(urlField.getText().toString());
        } else if (item.getItemId() == R.id.action_web_back) {
            logContentSelection("Toolbar HTML Viewer", "Browser back button");
            webView.goBack();

        } else if (item.getItemId() == R.id.action_view_mode) {
            logContentSelection("Toolbar HTML Viewer", "Home Pressed");
            // Desktop mode turns on overview, wide viewport and zoom, and mobile mode turns them
            // off. The reload is needed for the new user agent to reach the server.
            mobileMode = !mobileMode;
            webSettings.setUserAgentString(mobileMode ? "Mozilla/5.0 (Linux; U; Android 4.4; en-us; Nexus 4 Build/JOP24G) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30" : "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2049.0 Safari/537.36");
            webSettings.setLoadWithOverviewMode(!mobileMode);
            webSettings.setUseWideViewPort(!mobileMode);
            webSettings.setSupportZoom(!mobileMode);
            webSettings.setBuiltInZoomControls(!mobileMode);
            webSettings.setDisplayZoomControls(mobileMode);
            webView.reload();

        } else if (item.getItemId() == android.R.id.home) {
            logContentSelection("Toolbar HTML Viewer", "Home Pressed");
            // Home uses the same two-press exit as the back key.
            exitOnSecondBack();
            return true;
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The back item shows only when the WebView has history. This runs again whenever
        // invalidateOptionsMenu is called during page loads.
        if (webView.canGoBack())
            menu.findItem(R.id.action_web_back).setVisible(true);
        else
            menu.findItem(R.id.action_web_back).setVisible(false);
        // The icon shows the mode the button will switch to, not the current one.
        menu.findItem(R.id.action_view_mode).setIcon(mobileMode ? R.drawable.ic_mode_desktop : R.drawable.ic_mode_mobile);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 300: {
                // The first denied permission ends the loop. When the rationale check returns
                // false, which includes the "don't ask again" case, the settings dialog appears;
                // otherwise a snackbar explains the need. A grant calls openLocalFile, which now
                // passes the check and loads the file. Empty arrays from an interrupted request do
                // nothing.
                for (int i = 0, len = permissions.length; i < len; i++) {
                    String permission = permissions[i];
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        if (!shouldShowRequestPermissionRationale(permission))
                            showSettingsDialog();
                        else {
                            SnackbarHelper.showSnackbar(activity, getString(R.string.permission_message));
                        }
                        return;
                    } else {
                        openLocalFile();
                    }
                }
            }
            break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs every time the activity leaves the screen, which includes opening the settings page
        // from showSettingsDialog.
        showInterstitialAd();
    }
}
