/*
 * Tests several utility helpers under Robolectric, with a launched ProjectListActivity as the
 * Context: zipping a folder, turning file, document and media Uris into paths, the first-launch
 * flag, tablet detection, and the ad-free, dark-theme, browser and ad-request helpers. Fake
 * documents and media providers are registered first, so the path lookup has something to resolve
 * against.
 */
package ak.andro.easyhtml.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.andro.easyhtml.R;
import ak.andro.easyhtml.Screens;
import ak.andro.easyhtml.activity.ProjectListActivity;
import ak.andro.easyhtml.preferences.PrefsHelper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    ProjectListActivity activity = Screens.startLauncher().get();

    /** Answers a media query with the path of the image whose _id is asked for. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            // args[0] is the selection argument the lookup passes, so the id image:42 gives
            // /sdcard/DCIM/42.jpg; the projection and selection text are ignored.
            cursor.addRow(new Object[]{"/sdcard/DCIM/" + args[0] + ".jpg"});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Lists a provider with this authority as a match for the DocumentsContract.PROVIDER_INTERFACE
     * intent, which is how Android finds documents providers, so Uris of that authority can be
     * recognised as document Uris.
     */
    private void registerDocumentsProvider(String authority) {
        ResolveInfo info = new ResolveInfo();
        info.providerInfo = new ProviderInfo();
        info.providerInfo.authority = authority;
        info.providerInfo.packageName = "com.android.providers";
        info.providerInfo.name = authority;
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), info);
    }

    /**
     * Sorts the names so the comparison does not depend on the order in which zipFolder writes its
     * entries.
     */
    private static List<String> entries(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipFile file = new ZipFile(zip)) {
            file.stream().forEach(entry -> names.add(entry.getName()));
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void zipNamesEntriesFromTheFolderOrFromItsParent() throws Exception {
        File site = new File(activity.getCacheDir(), "site");
        new File(site, "css").mkdirs();
        new FileWriter(new File(site, "index.html")).append("<p>").close();
        new FileWriter(new File(site, "css/a.css")).append("p{}").close();
        File out = activity.getCacheDir();
        new ZipUtils(activity);

        // With true, entry names start from the folder's parent, giving site/index.html; with
        // false they start after the folder path, giving /index.html. The output folder is passed
        // once without and once with a trailing slash, and both write into the cache dir.
        assertTrue(ZipUtils.zipFolder(site.getPath(), out.getPath(), "relative.zip", true));
        assertEquals(List.of("site/css/a.css", "site/index.html"), entries(new File(out, "relative.zip")));
        assertTrue(ZipUtils.zipFolder(site.getPath(), out.getPath() + "/", "plain.zip", false));
        assertEquals(List.of("/css/a.css", "/index.html"), entries(new File(out, "plain.zip")));

        // Each of these fails: the output folder is a file, the source folder does not exist, and
        // writing under /dev fails.
        assertFalse(ZipUtils.zipFolder(site.getPath(), new File(site, "index.html").getPath(), "x.zip", true));
        assertFalse(ZipUtils.zipFolder(new File(site, "missing").getPath(), out.getPath(), "missing.zip", true));
        assertFalse(ZipUtils.zipFolder(site.getPath(), "/dev", "full", true));
    }

    @Test
    public void filePathsOfFileDocumentAndMediaUris() throws Exception {
        // A file Uri gives its path directly; an http Uri has no file path and gives null.
        assertEquals("/sdcard/a.html", FilePathUtils.getPath(activity, Uri.parse("file:///sdcard/a.html")));
        assertNull(FilePathUtils.getPath(activity, Uri.parse("http://127.0.0.1/a.html")));

        registerDocumentsProvider("com.android.externalstorage.documents");
        Uri download = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Download/a.html");
        // The id primary:Download/a.html maps to the external storage directory followed by the
        // part after the colon.
        assertEquals(Environment.getExternalStorageDirectory() + "/Download/a.html", FilePathUtils.getPath(activity, download));

        registerDocumentsProvider("com.android.providers.downloads.documents");
        Uri raw = DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "raw:/sdcard/Download/a.html");
        // A raw: id on the downloads provider already holds the path, while an msf: id gives null.
        assertEquals("/sdcard/Download/a.html", FilePathUtils.getPath(activity, raw));
        assertNull(FilePathUtils.getPath(activity, DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "msf:12")));

        registerDocumentsProvider("com.android.providers.media.documents");
        // MediaProvider answers the authority media, and the document id image:42 supplies 42 as
        // its selection argument.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Uri image = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:42");
        assertEquals("/sdcard/DCIM/42.jpg", FilePathUtils.getPath(activity, image));
    }

    @Test
    public void welcomeIsFirstLaunchUntilSet() {
        // Each new WelcomePrefs reads the stored value, so nothing stored counts as a first launch
        // and the false set here is seen by the next instance.
        assertTrue(new WelcomePrefs(activity).isFirstTimeLaunch());
        new WelcomePrefs(activity).setFirstTimeLaunch(false);
        assertFalse(new WelcomePrefs(activity).isFirstTimeLaunch());
    }

    @Test
    public void tabletOnlyOnWideScreens() {
        assertFalse(DeviceUtils.isTablet(RuntimeEnvironment.getApplication()));
        // Robolectric's default screen is narrower than 600dp; adding sw600dp to the qualifiers
        // makes isTablet true.
        RuntimeEnvironment.setQualifiers("+sw600dp");
        assertTrue(DeviceUtils.isTablet(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void appUtilsReadTheStoredSettings() {
        assertFalse(AppUtils.isAdFree(activity));
        // The stored value is an expiry time in milliseconds, as a string: one second in the past
        // still reads as not ad-free, one minute ahead reads as ad-free.
        PrefsHelper.putString(activity, "AD_FREE_DURATION_KEY", String.valueOf(System.currentTimeMillis() - 1000));
        assertFalse(AppUtils.isAdFree(activity));
        PrefsHelper.putString(activity, "AD_FREE_DURATION_KEY", String.valueOf(System.currentTimeMillis() + 60000));
        assertTrue(AppUtils.isAdFree(activity));

        assertFalse(AppUtils.isDarkThemeEnabled(activity));
        // The default preferences file holds DARK_THEME_KEY; storing the DarkTheme style id there
        // makes isDarkThemeEnabled true.
        activity.getSharedPreferences(activity.getPackageName() + "_preferences", 0).edit()
                .putInt("DARK_THEME_KEY", R.style.DarkTheme).commit();
        assertTrue(AppUtils.isDarkThemeEnabled(activity));

        AppUtils.openUrl(activity, "http://127.0.0.1/help");
        // Robolectric records the started Intent instead of opening a browser; it must be a VIEW
        // of exactly the given URL.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/help", view.getDataString());

        // Each call builds a new request instead of returning a shared one.
        assertNotSame(AppUtils.buildAdRequest(), AppUtils.buildAdRequest());
    }
}
