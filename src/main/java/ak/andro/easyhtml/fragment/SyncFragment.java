/*
 * Lets the user back up projects to Firestore or restore them from it, showing a progress dialog
 * while the work runs. Backup starts straight from its button, while restore first shows a
 * confirmation dialog that calls back onSyncRequested with this fragment as listener. Each
 * operation reports back through onBackupComplete or onRestoreComplete, which close the dialog and
 * show a toast only on success.
 */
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

import androidx.fragment.app.Fragment;

import com.google.firebase.firestore.FirebaseFirestore;

public class SyncFragment extends Fragment implements SyncResultListener, SyncRequestListener, View.OnClickListener {
    Button backupButton;
    Button restoreButton;
    /**
     * Holds the dialog from the most recent operation; each completion callback dismisses it, so
     * it must be set before the matching operation starts.
     */
    ProgressDialog progressDialog;
    private String argument;
    /**
     * Reused for every restore, while backupProjects builds a fresh ProjectBackup on each call.
     */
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

    /**
     * The dialog is shown before the backup call so it already exists when onBackupComplete runs.
     */
    private void backupProjects() {
        progressDialog = ProgressDialog.show(getActivity(), "Backing up your projects", null);
        ProjectBackup projectBackup = new ProjectBackup();
        projectBackup.backupForCurrentUser(getContext(), FirebaseFirestore.getInstance(), this);
    }

    private void restoreProjects() {
        progressDialog = ProgressDialog.show(getActivity(), "Getting your projects", null);
        projectSync.restoreForCurrentUser(getContext(), FirebaseFirestore.getInstance(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sync, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onSyncRequested() {
        restoreProjects();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an arguments bundle, argument stays null.
        if (getArguments() != null) {
            argument = getArguments().getString("param1");
        }
    }


    /**
     * On failure the dialog still closes, but nothing else tells the user.
     */
    @Override
    public void onBackupComplete(boolean success) {
        progressDialog.dismiss();
        if (success){
            Toast.makeText(getActivity(),"Project backup complete",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDetach() {
        // Closes a dialog that is still showing when the fragment leaves its host.
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        super.onDetach();
    }

    @Override
    public void onRestoreComplete(boolean success) {
        progressDialog.dismiss();
        if (success){
            Toast.makeText(getActivity(),"Project restore complete",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backup_now_button:
                backupProjects();
                break;
            case R.id.restore_now_button:
                // Restore runs only if the user confirms; this fragment is passed as the
                // SyncRequestListener that receives the confirmation.
                DialogHelper.showConfirm(getContext(),"Are you sure?",
                        "Restoring backup from server may " +
                                "overwrite your existing code in local memory.",
                        "Continue","Cancel",this);
                break;
        }
    }
}
