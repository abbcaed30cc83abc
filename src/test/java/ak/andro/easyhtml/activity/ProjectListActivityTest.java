/*
 * Robolectric tests for the project list screen: creating web and JS projects, switching the
 * listed type, opening each type's editor, renaming, deleting, zipping, serving over local HTTP
 * and binding the native ad row. Each test instance starts the launcher through Screens in its
 * field initializers, so every test works on a fresh activity. The helpers map a list position to
 * its project through the id tag on the title view, read and rewrite that project's code entries
 * through CodeDao, and pick context menu items after a long click. The serve tests fetch pages
 * with a real HttpURLConnection on port 8080.
 */
package ak.andro.easyhtml.activity;

import static ak.andro.easyhtml.Screens.createProject;
import static ak.andro.easyhtml.Screens.listedCount;
import static ak.andro.easyhtml.Screens.listedTitle;
import static ak.andro.easyhtml.Screens.snackbarText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ak.andro.easyhtml.R;
import ak.andro.easyhtml.Screens;
import ak.andro.easyhtml.adapter.ProjectListAdapter;
import ak.andro.easyhtml.ads.NativeAdViewHolder;
import ak.andro.easyhtml.database.ProjectDatabaseHelper;
import ak.andro.easyhtml.database.dao.CodeDao;
import ak.andro.easyhtml.database.model.CodeEntry;
import ak.andro.easyhtml.preferences.PrefsHelper;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class ProjectListActivityTest {
    /**
     * JUnit creates a new instance for each test method, so these initializers start a separate
     * launcher for every test.
     */
    ActivityController<ProjectListActivity> controller = Screens.startLauncher();
    ProjectListActivity activity = controller.get();

    private List<CodeEntry> codesOfListed(int position) {
        // Each listed title carries its project's database id as the R.id.projectId tag, which is
        // how a position becomes a project.
        int projectId = (Integer) listedTitle(activity, position).getTag(R.id.projectId);
        return CodeDao.getCodesByProjectId(ProjectDatabaseHelper.getInstance(), projectId);
    }

    /**
     * Texts are written in order onto the first entries; for a web project that order is HTML, JS,
     * CSS, so one text changes only the HTML. More texts than entries would throw from codes.get.
     */
    private void storeCode(List<CodeEntry> codes, String... texts) {
        for (int i = 0; i < texts.length; i++) {
            codes.get(i).setCode(texts[i]);
            CodeDao.updateCode(ProjectDatabaseHelper.getInstance(), codes.get(i));
        }
    }

    private void chooseFromContextMenu(int position, int itemId) {
        // The long click selects the row whose context menu is handled, and idling lets any work
        // posted by the chosen action finish before the asserts.
        listedTitle(activity, position).performLongClick();
        activity.onContextItemSelected(new RoboMenuItem(itemId));
        Screens.idle();
    }

    /**
     * Reads the whole response body as UTF-8 and disconnects in the finally block, even when
     * reading fails.
     */
    private static String get(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    @Test
    public void newWebProjectIsListedWithHtmlJsAndCssEntries() {
        createProject(activity, "Landing page");

        assertEquals("Landing page", listedTitle(activity, 0).getText().toString());
        List<String> types = new ArrayList<>();
        for (CodeEntry code : codesOfListed(0)) {
            types.add(code.getType());
        }
        // A new web project gets exactly three code entries, in the order HTML, JS, CSS.
        assertEquals(Arrays.asList("HTML", "JS", "CSS"), types);
    }

    @Test
    public void switchListsOnlyJsProjectsAndTheirOneEntry() {
        createProject(activity, "Web one");
        // After the switch only JS projects are listed, so the web project just created no longer
        // shows up.
        shadowOf(activity).clickMenuItem(R.id.action_switch_type);
        assertEquals(0, listedCount(activity));

        createProject(activity, "Script one");

        assertEquals(1, listedCount(activity));
        assertEquals("Script one", listedTitle(activity, 0).getText().toString());
        assertEquals("JS", codesOfListed(0).get(0).getType());
        // A JS project gets a single JS entry rather than the web trio.
        assertEquals(1, codesOfListed(0).size());
    }

    @Test
    public void tapOpensTheEditorOfTheProjectsType() {
        createProject(activity, "Web one");
        TextView title = listedTitle(activity, 0);
        title.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebEditorActivity.class.getName(), web.getComponent().getClassName());
        // The web editor receives the project's id and title through the "ProjectID" and "Title"
        // extras.
        assertEquals(title.getTag(R.id.projectId), web.getIntExtra("ProjectID", -1));
        assertEquals("Web one", web.getStringExtra("Title"));

        shadowOf(activity).clickMenuItem(R.id.action_switch_type);
        createProject(activity, "Script one");
        listedTitle(activity, 0).performClick();
        // In the JS list, the same tap opens the JS playground instead.
        assertEquals(JSPlaygroundActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void renameStoresTheNewTitleAndDeleteDropsTheProject() {
        createProject(activity, "Draft");
        createProject(activity, "Keeper");

        // Projects are listed in creation order, so position 0 is "Draft"; the rename dialog opens
        // filled with the current title.
        chooseFromContextMenu(0, R.id.menu_action_rename);
        assertEquals("Draft", Screens.latestDialog().<TextView>findViewById(R.id.project_title).getText().toString());
        Screens.answerTitleDialog("Final");
        assertEquals("Final", listedTitle(activity, 0).getText().toString());

        // Deleting the renamed project at position 0 leaves only "Keeper", now at position 0.
        chooseFromContextMenu(0, R.id.menu_action_delete);
        assertEquals(1, listedCount(activity));
        assertEquals("Keeper", listedTitle(activity, 0).getText().toString());
    }

    @Test
    public void downloadZipsTheCodeIntoAFolderNamedAfterTheProject() throws Exception {
        createProject(activity, "Site");
        storeCode(codesOfListed(0), "<p>hi</p>", "alert(1);", "p{color:red}");

        chooseFromContextMenu(0, R.id.menu_action_download);

        // The archive goes into the app's external Download folder as the title plus ".zip", and
        // its entries sit in a folder of the same name: index.html, script.js and style.css.
        File zip = new File(activity.getExternalFilesDir("Download"), "Site.zip");
        assertEquals("Saved to " + zip.getPath(), snackbarText(activity));
        try (ZipFile file = new ZipFile(zip)) {
            ZipEntry html = file.getEntry("Site/index.html");
            assertEquals("<p>hi</p>", new String(file.getInputStream(html).readAllBytes(), "UTF-8"));
            assertEquals("alert(1);", new String(file.getInputStream(file.getEntry("Site/script.js")).readAllBytes(), "UTF-8"));
            assertEquals("p{color:red}", new String(file.getInputStream(file.getEntry("Site/style.css")).readAllBytes(), "UTF-8"));
        }
    }

    @Test
    public void serveAnswersWithTheHtmlHoldingTheScriptAndStyle() throws Exception {
        createProject(activity, "Served");
        List<CodeEntry> codes = codesOfListed(0);
        storeCode(codes, "<html><head></head><body>Hi</body></html>", "var a = 1;", "body{margin:0}");

        chooseFromContextMenu(0, R.id.menu_action_serve);
        try {
            // The style block is placed before </head> and the script block before </html>; each
            // block is the open tag, a newline, the code, a newline, the close tag and a newline,
            // and the whole page ends with a newline.
            assertEquals("Served is served at http://localhost:8080/", snackbarText(activity));
            assertEquals("<html><head><style>\nbody{margin:0}\n</style>\n</head><body>Hi</body><script>\nvar a = 1;\n</script>\n</html>\n",
                    get("http://127.0.0.1:8080/"));

            // Without the closing tags, the script and then the style go at the end.
            storeCode(codes, "<p>Plain</p>");
            // Only the HTML was changed, and the next request already shows it, so the page is
            // built from the stored code on each request. With no </head> or </html>, the result
            // is "<p>Plain</p>", then the script block, then the style block, then the final
            // newline.
            assertEquals("<p>Plain</p><script>\nvar a = 1;\n</script>\n<style>\nbody{margin:0}\n</style>\n\n",
                    get("http://127.0.0.1:8080/"));
        } finally {
            // The activity is destroyed even when an assert fails, since the other serve test
            // needs port 8080 to be free.
            controller.destroy();
        }
    }

    @Test
    public void serveOnATakenPortSaysSo() throws Exception {
        createProject(activity, "Served");
        // Holding port 8080 open with a plain socket makes the serve action fail;
        // try-with-resources releases the port afterwards.
        try (ServerSocket taken = new ServerSocket(8080)) {
            chooseFromContextMenu(0, R.id.menu_action_serve);
            assertEquals("Port 8080 is in use", snackbarText(activity));
        }
    }

    @Test
    public void adRowBindsTheAdAndHidesItWhenAdFree() {
        // A one-item list holding only an ad, so position 0 takes the ad view type and the cast to
        // NativeAdViewHolder holds.
        List<Object> items = new ArrayList<>(Arrays.asList(new UnifiedNativeAd("Fast editor", "Try it", "Install")));
        ProjectListAdapter adapter = new ProjectListAdapter(activity, activity, items, "WEB", 0);
        FrameLayout parent = new FrameLayout(activity);
        NativeAdViewHolder holder = (NativeAdViewHolder) adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        assertEquals("Fast editor", ((TextView) holder.getAdView().getHeadlineView()).getText().toString());
        assertEquals("Install", ((TextView) holder.getAdView().getCallToActionView()).getText().toString());
        // Only the headline and call to action are checked; the price view is left invisible.
        assertEquals(View.INVISIBLE, holder.getAdView().getPriceView().getVisibility());
        assertEquals(View.VISIBLE, holder.getAdView().getVisibility());

        // The ad-free state is stored as a millisecond deadline string, here one minute ahead, and
        // rebinding the same holder hides the whole ad view.
        PrefsHelper.putString(activity, "AD_FREE_DURATION_KEY", String.valueOf(System.currentTimeMillis() + 60000));
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.getAdView().getVisibility());
    }
}
