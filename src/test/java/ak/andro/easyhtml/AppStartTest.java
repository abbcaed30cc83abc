/*
 * Inserts a project into the database singleton, then builds the launcher through its whole
 * start-up so showProjects reads that project. It walks the window's view tree, collects every
 * visible non-empty text, prints them and asserts the title is among them.
 */
package ak.andro.easyhtml;

import static org.junit.Assert.assertTrue;

import ak.andro.easyhtml.activity.ProjectListActivity;
import ak.andro.easyhtml.database.ProjectDatabaseHelper;
import ak.andro.easyhtml.database.dao.ProjectDao;
import ak.andro.easyhtml.database.model.Project;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android does, the application and then the launcher, and prints what the
 * launcher's screen shows (the README's start command runs this test).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsTheStoredProjects() {
        // Robolectric creates the application declared in the manifest before any activity.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        // The insert has to come before setup, because the launcher loads its list in onCreate.
        ProjectDao.insertProject(ProjectDatabaseHelper.getInstance(),
                new Project("My first page", "WEB", true, true, true));

        ProjectListActivity activity = Robolectric.buildActivity(ProjectListActivity.class).setup().get();

        List<String> texts = new ArrayList<>();
        visibleTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        // The whole list is the failure message, so a failing run shows what was on screen.
        assertTrue(texts.toString(), texts.contains("My first page"));
    }

    static void visibleTexts(View view, List<String> texts) {
        // A view that is invisible or gone skips its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so only views that show something are listed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
