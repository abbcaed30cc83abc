package ak.andro.easyhtml.fragment;

import ak.andro.easyhtml.R;
import ak.andro.easyhtml.callback.SyncRequestListener;
import ak.andro.easyhtml.callback.SyncResultListener;
import ak.andro.easyhtml.cloud.ProjectBackup;
import ak.andro.easyhtml.util.DialogHelper;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.d_2;

import com.google.firebase.firestore.h;

/**
 * Runs backup and restore with a progress dialog that the SyncResultListener callbacks dismiss. It
 * also listens for the restore confirmation.
 */
public class SyncFragment extends d_2 implements SyncResultListener, SyncRequestListener, View.OnClickListener {
    Button backupButton;
    Button restoreButton;
    ProgressDialog progressDialog;
    private String argument;
    ProjectBackup projectSync = new ProjectBackup();

    private void bindViews(View view) {
        backupButton = (Button) view.findViewById(R.id.backup_now_button);
        backupButton.setOnClickListener(this);
        restoreButton = (Button) view.findViewById(R.id.restore_now_button);
        restoreButton.setOnClickListener(this);
    }

    public static SyncFragment newInstance() {
        return new SyncFragment();
    }

    private void backupProjects() {
        // progressDialog must be set before ProjectBackup reports back. The completion callbacks
        // dismiss it without a null check.
        progressDialog = ProgressDialog.show(r(), "Backing up your projects", null);
        ProjectBackup projectBackup = new ProjectBackup();
        projectBackup.backupForCurrentUser(p(), h.a(), this);
    }

    private void restoreProjects() {
        progressDialog = ProgressDialog.show(r(), "Getting your projects", null);
        projectSync.restoreForCurrentUser(p(), h.a(), this);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sync, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Reached from the confirm dialog opened in onClick, so a restore only starts after the user
     * confirms.
     */
    @Override
    public void onSyncRequested() {
        restoreProjects();
    }

    @Override
    public void a(Context context) {
        super.a(context);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        if (l() != null) {
            argument = l().getString("param1");
        }
    }


    @Override
    public void onBackupComplete(boolean success) {
        // The dialog closes on success and failure alike. Only success shows a toast.
        progressDialog.dismiss();
        if (success){
            Toast.makeText(r(),"Project backup complete",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void b() {
        // Dismissing here keeps the dialog from outliving the fragment's window when a sync is
        // still running.
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        super.b();
    }

    @Override
    public void onRestoreComplete(boolean success) {
        progressDialog.dismiss();
        if (success){
            Toast.makeText(r(),"Project restore complete",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backup_now_button:
                backupProjects();
                break;
            case R.id.restore_now_button:
                // Restore asks first because it may overwrite local code. Backup runs at once.
                DialogHelper.showConfirm(p(),"Are you sure?",
                        "Restoring backup from server may " +
                                "overwrite your existing code in local memory.",
                        "Continue","Cancel",this);
                break;
        }
    }
}
