/*
 * Robolectric tests for signing in, buying the ad-free upgrade, backing up and restoring projects
 * in Firestore, and fetching hints, using the Firestore and billing classes' test switches
 * (setOfflineForTest, setPaidForTest) to force offline or paid cases. Each test instance uses a
 * random uid, so counting user documents by uid sees only that test's writes. The purchase screen
 * is opened from the launcher's remove-ads item. Sign-in is then driven through its fragments: the
 * account button, then the sign-in button, then a simulated result from the sign-in activity.
 * Backup and restore go through the launcher's backup controls or call ProjectBackup directly with
 * a listener that records each report.
 */
package ak.andro.easyhtml.cloud;

import static ak.andro.easyhtml.Screens.createProject;
import static ak.andro.easyhtml.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.andro.easyhtml.R;
import ak.andro.easyhtml.Screens;
import ak.andro.easyhtml.activity.InAppPurchaseActivity;
import ak.andro.easyhtml.activity.ProjectListActivity;
import ak.andro.easyhtml.callback.SyncResultListener;
import ak.andro.easyhtml.database.ProjectDatabaseHelper;
import ak.andro.easyhtml.database.dao.CodeDao;
import ak.andro.easyhtml.database.dao.ProjectDao;
import ak.andro.easyhtml.database.model.CodeEntry;
import ak.andro.easyhtml.database.model.Project;
import ak.andro.easyhtml.fragment.SignInFragment;
import ak.andro.easyhtml.fragment2.AcquireFragment;
import ak.andro.easyhtml.preferences.PrefsHelper;
import ak.andro.easyhtml.util.AppUtils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AccountAndCloudTest {
    /**
     * The uid is random for each test, so user documents left by other tests never match the
     * whereEqualTo filter.
     */
    final String uid = "user-" + UUID.randomUUID();
    /**
     * The arguments are id, display name, email and photo URL; the no-photo test passes null as
     * the last one.
     */
    final GoogleSignInAccount account = new GoogleSignInAccount(uid, "Ada", "ada@example.org", "http://127.0.0.1/ada.png");
    ProjectListActivity launcher = Screens.startLauncher().get();

    private InAppPurchaseActivity openRemoveAds() {
        shadowOf(launcher).clickMenuItem(R.id.action_remove_ads);
        return Robolectric.buildActivity(InAppPurchaseActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    private static Fragment shown(InAppPurchaseActivity activity) {
        // Idling first lets pending fragment transactions commit, so the lookup finds the fragment
        // that is actually shown.
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    private static void click(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        idle();
    }

    /** Account, then the sign-in button, then the sign-in screen's answer. */
    private static void signIn(InAppPurchaseActivity activity, GoogleSignInAccount account) {
        click(shown(activity), R.id.account_button);
        click(shown(activity), R.id.sign_in_button);
        // The sign-in button starts an activity for result. The test answers it with RESULT_OK,
        // plus the account under GoogleSignInAccount.EXTRA, or with no extra to model a sign-in
        // that gave no account.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent answer = new Intent();
        if (account != null) {
            answer.putExtra(GoogleSignInAccount.EXTRA, account);
        }
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, answer);
        idle();
    }

    private int userDocuments() {
        // User documents live under easyhtml/users/users; the count reads the query task's result
        // straight away.
        return FirebaseFirestore.getInstance().collection("easyhtml").document("users").collection("users")
                .whereEqualTo("uid", uid).get().getResult().size();
    }

    private void openSyncAndClick(int button) {
        // The backup item opens the sync controls inside the launcher, so their buttons are looked
        // up in the launcher's views.
        shadowOf(launcher).clickMenuItem(R.id.action_backup);
        idle();
        launcher.findViewById(button).performClick();
        idle();
    }

    @Test
    public void signInStoresTheUserOnceAndShowsThePurchase() {
        InAppPurchaseActivity activity = openRemoveAds();
        // The purchase screen starts on AcquireFragment and returns to it after a successful
        // sign-in.
        assertTrue(shown(activity) instanceof AcquireFragment);

        signIn(activity, account);
        assertEquals(uid, PrefsHelper.getString2(activity, "USER_ID_KEY"));
        assertEquals(1, userDocuments());
        assertTrue(shown(activity) instanceof AcquireFragment);

        signIn(activity, account);
        // Signing in again with the same account does not add a second user document.
        assertEquals(1, userDocuments());
    }

    @Test
    public void signInWithoutAPhotoStoresTheUser() {
        signIn(openRemoveAds(), new GoogleSignInAccount(uid, "Bo", "bo@example.org", null));
        assertEquals(1, userDocuments());
    }

    @Test
    public void signInWithoutAnAccountChangesNothing() {
        InAppPurchaseActivity activity = openRemoveAds();
        signIn(activity, null);
        // With no account in the result, nothing is stored locally or in Firestore, and the
        // sign-in screen stays up.
        assertNull(PrefsHelper.getString2(activity, "USER_ID_KEY"));
        assertEquals(0, userDocuments());
        assertTrue(shown(activity) instanceof SignInFragment);
    }

    @Test
    public void signOutShowsTheSignInButton() {
        InAppPurchaseActivity activity = openRemoveAds();
        signIn(activity, account);
        click(shown(activity), R.id.account_button);
        Fragment signInScreen = shown(activity);
        // Once signed in, the account button shows a sign-in screen with the sign-out button
        // visible. Signing out hides it and shows the sign-in button again.
        assertEquals(View.VISIBLE, signInScreen.getView().findViewById(R.id.sign_out_button).getVisibility());

        click(signInScreen, R.id.sign_out_button);
        assertEquals(View.GONE, signInScreen.getView().findViewById(R.id.sign_out_button).getVisibility());
        assertEquals(View.VISIBLE, signInScreen.getView().findViewById(R.id.sign_in_button).getVisibility());
    }

    @Test
    public void buyMakesAdFreeOnlyWhenPaid() {
        InAppPurchaseActivity activity = openRemoveAds();
        // Without a paid result from billing, buying does not make the app ad-free.
        click(shown(activity), R.id.buy_button);
        assertFalse(AppUtils.isAdFree(activity));

        BillingClient.setPaidForTest(true);
        try {
            click(shown(activity), R.id.buy_button);
        } finally {
            // The paid flag is static, so it is reset in finally to keep it from leaking into
            // later tests.
            BillingClient.setPaidForTest(false);
        }
        assertTrue(AppUtils.isAdFree(activity));
    }

    @Test
    public void backupThenRestoreBringsBackAllProjectsWithTheirCode() {
        signIn(openRemoveAds(), account);
        createProject(launcher, "Web site");
        createProject(launcher, "Blog");
        // This project is added through the DAO rather than the create dialog, so backup and
        // restore must also carry a project made outside the screen.
        ProjectDao.insertProject(ProjectDatabaseHelper.getInstance(), new Project("Empty", "WEB", false, false, false));
        shadowOf(launcher).clickMenuItem(R.id.action_switch_type);
        createProject(launcher, "Script");
        createProject(launcher, "Tool");
        ProjectDatabaseHelper db = ProjectDatabaseHelper.getInstance();
        // JS projects come back in creation order, so entry 0 belongs to "Script", whose only code
        // entry gets a marker text to check after the restore.
        CodeEntry script = CodeDao.getCodesByProjectId(db, ProjectDao.getProjectsByType(db, "JS").get(0).getId()).get(0);
        script.setCode("console.log('kept');");
        CodeDao.updateCode(db, script);

        // A baseline count lets each step check that exactly one new toast appeared.
        int toasts = ShadowToast.shownToastCount();
        openSyncAndClick(R.id.backup_now_button);
        assertEquals("Project backup complete", ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        SQLiteDatabase tables = db.getWritableDatabase();
        // Emptying the project and code tables directly stands for lost local data before the
        // restore.
        tables.delete("ak_projects", null, null);
        tables.delete("ak_codes", null, null);
        launcher.findViewById(R.id.restore_now_button).performClick();
        AlertDialog confirm = Screens.latestDialog();
        // The restore button only asks for confirmation; nothing is written until the positive
        // button is clicked.
        assertTrue(ProjectDao.getProjectsByType(db, "WEB").isEmpty());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("Project restore complete", ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        List<Project> web = ProjectDao.getProjectsByType(db, "WEB");
        assertEquals("Web site", web.get(0).getTitle());
        // All three web projects come back in their original order, including "Empty"; "Blog" at
        // index 1 regains its three code entries.
        assertEquals(3, web.size());
        assertEquals(3, CodeDao.getCodesByProjectId(db, web.get(1).getId()).size());
        List<Project> js = ProjectDao.getProjectsByType(db, "JS");
        // The JS code survives the round trip, and "Tool" keeps its single entry.
        assertEquals("console.log('kept');", CodeDao.getCodesByProjectId(db, js.get(0).getId()).get(0).getCode());
        assertEquals(1, CodeDao.getCodesByProjectId(db, js.get(1).getId()).size());
    }

    @Test
    public void failedLookupsReportOnceToTheirOwnCallback() {
        List<String> reports = new ArrayList<>();
        SyncResultListener listener = new SyncResultListener() {
            @Override public void onBackupComplete(boolean success) { reports.add("backup " + success); }
            @Override public void onRestoreComplete(boolean success) { reports.add("restore " + success); }
        };
        ProjectBackup projectBackup = new ProjectBackup();
        // The first restore has no stored user id; the second has one but no matching user
        // document. Each should report "restore false" exactly once.
        projectBackup.restoreForCurrentUser(launcher, FirebaseFirestore.getInstance(), listener);
        PrefsHelper.putString(launcher, "USER_ID_KEY", uid);
        projectBackup.restoreForCurrentUser(launcher, FirebaseFirestore.getInstance(), listener);
        idle();
        FirebaseFirestore.setOfflineForTest(true);
        try {
            // With the store offline, the backup fails and reports "backup false".
            projectBackup.backupForCurrentUser(launcher, FirebaseFirestore.getInstance(), listener);
            idle();
        } finally {
            FirebaseFirestore.setOfflineForTest(false);
        }

        ProjectDatabaseHelper db = ProjectDatabaseHelper.getInstance();
        ProjectDao.insertProject(db, new Project("One", "WEB", true, true, true));
        ProjectDao.insertProject(db, new Project("Two", "WEB", true, true, true));
        ProjectDao.insertProject(db, new Project("Script", "JS", false, true, false));
        // A user document with this uid makes the user lookup succeed, so the next backup gets as
        // far as looking up projects.
        FirebaseFirestore.getInstance().collection("easyhtml").document("users").collection("users")
                .add(Map.<String, Object>of("uid", uid));
        // The user is found; the connection drops before the projects are looked up.
        projectBackup.backupForCurrentUser(launcher, FirebaseFirestore.getInstance(), listener);
        // The switch is flipped between the call and the idle, so only the work run while idling
        // sees the store as offline.
        FirebaseFirestore.setOfflineForTest(true);
        try {
            idle();
        } finally {
            FirebaseFirestore.setOfflineForTest(false);
        }
        // Exactly four failures, each on the callback of its own operation and in call order; no
        // success or duplicate report.
        assertEquals(List.of("restore false", "restore false", "backup false", "backup false"), reports);
    }

    @Test
    public void backupOfWebProjectsAloneCompletes() {
        signIn(openRemoveAds(), account);
        createProject(launcher, "Web site");
        openSyncAndClick(R.id.backup_now_button);
        assertEquals("Project backup complete", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backupWithoutAUserShowsTheError() {
        // With no signed-in user, backup shows an error dialog and no toast.
        openSyncAndClick(R.id.backup_now_button);
        AlertDialog error = Screens.latestDialog();
        assertTrue(error.isShowing());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aHintArrives() {
        CollectionReference hints = FirebaseFirestore.getInstance().collection("easyhtml").document("hints")
                .collection("pre-hints");
        // Nineteen hints with indexes 1 to 19 are stored under easyhtml/hints/pre-hints.
        for (int index = 1; index <= 19; index++) {
            Map<String, Object> hint = new HashMap<>();
            hint.put("index", index);
            hint.put("text", "Hint " + index);
            hints.add(hint);
        }
        final Object[] received = new Object[1];
        // The fetcher delivers its hint as a Message on this handler, with a DocumentSnapshot in
        // obj.
        new HintsFetcher().fetchHints(launcher, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                received[0] = message.obj;
            }
        });
        idle();
        DocumentSnapshot hint = (DocumentSnapshot) received[0];
        // The test does not fix which hint arrives; it only checks that the text matches the index
        // of whichever hint was delivered.
        assertEquals("Hint " + hint.get("index"), hint.get("text"));
    }
}
