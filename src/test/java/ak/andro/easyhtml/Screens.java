/*
 * Static helpers that wrap Robolectric. startLauncher runs the launcher's full start-up. Most
 * readers call idle first, so work posted to the main looper (showing a dialog, a snackbar, list
 * updates) has run before views are read.
 */
package ak.andro.easyhtml;

import static org.robolectric.Shadows.shadowOf;

import ak.andro.easyhtml.activity.ProjectListActivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app's screens as a user does, for the tests.
 */
public class Screens {

    public static ActivityController<ProjectListActivity> startLauncher() {
        // setup takes the activity through create, start, resume and becoming visible.
        return Robolectric.buildActivity(ProjectListActivity.class).setup();
    }

    public static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the title into the launcher's dialog for a new project, of the listed type. */
    public static void createProject(ProjectListActivity activity, String title) {
        // The click goes through onOptionsItemSelected to the title dialog; the project gets
        // whichever type the launcher currently lists.
        shadowOf(activity).clickMenuItem(R.id.action_new_project);
        answerTitleDialog(title);
    }

    public static void answerTitleDialog(String title) {
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.project_title)).setText(title);
        // The positive button hands the text to createProject, and the following idle lets the
        // refreshed list settle.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static AlertDialog latestDialog() {
        idle();
        // Cast to the androidx AlertDialog, the class ProjectListActivity builds its dialogs with.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The title view of the listed project at this position. */
    public static TextView listedTitle(Activity activity, int position) {
        idle();
        RecyclerView list = activity.findViewById(R.id.project_list);
        // Measuring and laying out the list at a fixed 1080×1920 binds its visible rows;
        // findViewHolderForAdapterPosition only finds bound rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_project_title);
    }

    public static int listedCount(Activity activity) {
        // Counts the adapter's items rather than on-screen rows, so no layout is needed.
        return ((RecyclerView) activity.findViewById(R.id.project_list)).getAdapter().getItemCount();
    }

    public static String snackbarText(Activity activity) {
        idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // Null when no snackbar is showing.
        return text == null ? null : text.getText().toString();
    }
}
