/*
 * Backs up the local WEB and JS projects and their code entries to Firestore under a user
 * document, and restores them from there into the local database. Both public entry points read
 * the stored user id. fetchUserDocument then posts a Message to a Handler, with arg1 100 and the
 * user reference, or arg1 102, and that Handler starts the work. Backup runs the WEB pass, which
 * on its last project starts the JS pass, which reports through listener.onBackupComplete; restore
 * reports through onRestoreComplete. The passes count finished projects in the shared fields
 * syncedProjects and projects, and each pass resets them when it starts.
 */
package ak.andro.easyhtml.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import ak.andro.easyhtml.callback.SyncResultListener;
import ak.andro.easyhtml.database.ProjectDatabaseHelper;
import ak.andro.easyhtml.database.dao.CodeDao;
import ak.andro.easyhtml.database.dao.ProjectDao;
import ak.andro.easyhtml.database.model.CodeEntry;
import ak.andro.easyhtml.database.model.Project;
import ak.andro.easyhtml.preferences.PrefsHelper;
import ak.andro.easyhtml.util.DialogHelper;
import ak.andro.logging.Logger;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.auth.FirebaseUser;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectBackup {
    private static String TAG = ProjectBackup.class.getCanonicalName();
    /**
     * Local database singleton passed to every DAO call here.
     */
    ProjectDatabaseHelper db = ProjectDatabaseHelper.getInstance();
    /**
     * Counts the projects of the running pass whose code lookups have all come back, or, in the
     * WEB pass, whose lookup failed. Each project counts its own code callbacks.
     */
    int syncedProjects = 0;
    /**
     * Project list of the running pass, reassigned at the start of the WEB and JS passes; its size
     * is the count syncedProjects must reach.
     */
    List<Project> projects;
    /**
     * Turns Firestore document maps into Project and CodeEntry objects during restore.
     */
    Gson gson = new Gson();

    /**
     * Matches each code entry of a JS project by id. It reports success once the last code
     * callback of the last project has arrived.
     */
    private void backupProjectCodes(SyncResultListener listener, DocumentReference projectRef, Project project) {
        if (projectRef != null) {
            List<CodeEntry> codes = CodeDao.getCodesByProjectId(db, project.getId());
            // A one-element array lets the anonymous callbacks change the count while the local
            // stays effectively final; each project gets its own counter.
            int[] syncedCodes = {0};
            for (CodeEntry code : codes) {
                projectRef.collection("codes").whereEqualTo("id", code.getId()).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        // Counted before the success check, so a failed lookup still lets the
                        // project finish instead of stalling the pass.
                        syncedCodes[0] += 1;
                        if (task.isSuccessful()) {
                            if (task.getResult().getDocuments().size() > 0) {
                                // A remote entry with the same id is overwritten in place; the
                                // write's result is not awaited before counting.
                                DocumentReference codeRef = projectRef.collection("codes").document(task.getResult().getDocuments().get(0).getId());
                                codeRef.set(code.toMap());
                            } else {
                                // No match adds a new document with a generated id.
                                projectRef.collection("codes").add(code.toMap());
                            }
                        }
                        // The project counts as synced once its last code callback is in.
                        if (syncedCodes[0] == codes.size() && ++syncedProjects == projects.size()) {
                            listener.onBackupComplete(true);
                        }
                    }
                });
            }
            // A project without codes gets no callbacks, so it is counted here. Example with two
            // projects: the one with 0 codes counts at once (1 of 2), and the other counts on its
            // last code callback (2 of 2), so success is reported.
            if (codes.isEmpty() && ++syncedProjects == projects.size()) {
                listener.onBackupComplete(true);
            }
        }
    }

    /**
     * First backup pass. It looks up each local WEB project under userRef/projects by its id,
     * writes the project if the local copy is newer or absent, and backs up its codes; after the
     * last project it starts backupJsProjects.
     */
    private void backupWebProjects(DocumentReference userRef, SyncResultListener listener) {
        syncedProjects = 0;
        // The field is assigned in the loop header so every callback compares against this pass's
        // list.
        for (Project project : projects = ProjectDao.getProjectsByType(db,
                "WEB")) {
            userRef.collection("projects").whereEqualTo("id", project.getId()).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>()
            {
                @Override
                public void onComplete(Task<QuerySnapshot> task) {
                    if (task.isSuccessful()) {
                        try {
                            // The sync time, in milliseconds as a string, is set and saved locally
                            // before any remote write is known to succeed.
                            project.setSyncedOn(String.valueOf(new Date().getTime()));
                            ProjectDao.updateProjectLastSynced(db, project);
                            if (task.getResult().getDocuments().size() > 0) {
                                DocumentReference projectRef = task.getResult().getDocuments().get(0).getReference();
                                // Remote updated_on and local getUpdatedOn are both parsed as
                                // longs; a missing field or non-numeric text throws and is caught
                                // below.
                                Long lastUpdated = Long.valueOf(task.getResult().getDocuments().get(0).get("updated_on").toString());
                                // Only a newer local copy overwrites the remote one. Example:
                                // remote 1000 and local 1500 writes the project, while local 900
                                // leaves it as is.
                                if (lastUpdated < Long.valueOf(project.getUpdatedOn())) {
                                    DocumentReference projectRef1 = userRef.collection("projects").document(task.getResult().getDocuments().get(0).getId());
                                    projectRef1.set(project.toMap());
                                }
                                // Codes are synced even when the project document itself was not
                                // rewritten.
                                backupProjectCodesThenFinish(userRef, listener, projectRef, project);
                            } else {
                                // No remote project yet: it is added with a generated id, and its
                                // codes go under the new reference.
                                userRef.collection("projects").add(project.toMap()).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                                    @Override
                                    public void onSuccess(DocumentReference projectRef) {
                                        backupProjectCodesThenFinish(userRef, listener, projectRef, project);
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        Log.w(TAG, "Error Backup JS Projects", e);
                                        // This failure reports false and does not count the
                                        // project, so the JS pass is not started from here.
                                        listener.onBackupComplete(false);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            Logger.logException(ProjectBackup.class, "Backup Web Projects", e);
                            // The project is not counted after an exception, so this callback does
                            // not advance the pass toward the JS pass.
                            listener.onBackupComplete(false);
                        }
                    } else {
                        // For the WEB pass, a lookup for which task.isSuccessful() is false counts the
                        // project as synced; after the last project the WEB pass goes on to the
                        // JS pass instead of reporting failure.
                        if (++syncedProjects == projects.size()) {
                            backupJsProjects(userRef, listener);
                        }
                    }
                }
            });
        }
        // With no WEB projects no callback runs, so the JS pass starts here.
        if (projects.isEmpty()) {
            backupJsProjects(userRef, listener);
        }
    }

    /**
     * Reads every project under userRef/projects and passes each to ProjectDao.insertProjectIfNew,
     * then reads and inserts that project's codes. retries is 0 on the first call and 1 on the
     * fallback call, which limits the fallback to one try.
     */
    private void restoreProjects(DocumentReference userRef, SyncResultListener
            listener, int retries, FirebaseFirestore firestore, String userId) {
        userRef.collection("projects").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    syncedProjects = 0;
                    if (task.getResult().size() > 0) {
                        // Held in a local so each code callback compares against the number of
                        // projects in this result.
                        int projectCount = task.getResult().size();
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            // Document data goes through a JSON tree so Gson can map its keys onto
                            // the model fields.
                            JsonElement jsonObject = gson.toJsonTree(document.getData());
                            Project project = gson.fromJson(jsonObject, Project.class);
                            ProjectDao.insertProjectIfNew(db, project);
                            DocumentReference codeDoc = document.getReference();
                            codeDoc.collection("codes").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                @Override
                                public void onComplete(Task<QuerySnapshot> task) {
                                    if (task.isSuccessful()) {
                                        // The inner loop variables shadow the outer document and
                                        // jsonObject; each code is converted the same way as the
                                        // projects.
                                        for (QueryDocumentSnapshot document : task.getResult()) {
                                            JsonElement jsonObject = gson.toJsonTree(document.getData());
                                            CodeEntry codeEntry = gson.fromJson(jsonObject, CodeEntry.class);
                                            CodeDao.insertCodeIfNew(db, codeEntry);
                                        }
                                        // Called once, when the last project's codes are in.
                                        if (++syncedProjects == projectCount) {
                                            listener.onRestoreComplete(true);
                                        }
                                    } else {
                                        // Each project whose codes fail to load reports false on
                                        // its own, without counting toward projectCount.
                                        listener.onRestoreComplete(false);
                                    }
                                }
                            });
                        }
                    } else {
                        // Nothing found under the user document; retry once from the app collection
                        if (retries == 0) {
                            // Example: retries 0 with an empty result retries against
                            // easyhtml/<userId> with retries 1, and a second empty result falls to
                            // the false report below.
                            DocumentReference userRef = firestore.collection("easyhtml").document(userId);
                            restoreProjects(userRef, listener, 1, firestore, userId);
                            return;
                        }
                        listener.onRestoreComplete(false);
                    }
                } else {
                    listener.onRestoreComplete(false);
                }
            }
        });
    }

    /**
     * Same code sync as backupProjectCodes, used by the WEB pass: when the last code callback of
     * the last WEB project arrives, it starts backupJsProjects instead of reporting success.
     */
    private void backupProjectCodesThenFinish(DocumentReference userRef, SyncResultListener listener,
                                              DocumentReference projectRef, Project project) {
        if (projectRef != null) {
            List<CodeEntry> codes = CodeDao.getCodesByProjectId(db, project.getId());
            int[] syncedCodes = {0};
            for (CodeEntry code : codes) {
                projectRef.collection("codes").whereEqualTo("id", code.getId()).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        // Counted whether or not the lookup succeeded.
                        syncedCodes[0] += 1;
                        if (task.isSuccessful()) {
                            if (task.getResult().getDocuments().size() > 0) {
                                DocumentReference codeRef = projectRef.collection("codes").document(task.getResult().getDocuments().get(0).getId());
                                codeRef.set(code.toMap());
                            } else {
                                projectRef.collection("codes").add(code.toMap());
                            }
                        }
                        if (syncedCodes[0] == codes.size() && ++syncedProjects == projects.size()) {
                            backupJsProjects(userRef, listener);
                        }
                    }
                });
            }
            // A project with no codes is counted at once, as no callback will do it.
            if (codes.isEmpty() && ++syncedProjects == projects.size()) {
                backupJsProjects(userRef, listener);
            }
        }
    }

    /**
     * Builds the user map from the signed-in account and adds it to easyhtml/users/users with a
     * generated id; success and failure are only logged.
     */
    private void saveUserDocument(FirebaseFirestore firestore, FirebaseUser currentUser, CollectionReference users) {
        Map<String, Object> user = new HashMap<>();
        user.put("uid", currentUser.getUid());
        user.put("fullname", currentUser.getDisplayName());
        user.put("email", currentUser.getEmail());
        // getPhotoUrl may be null, and then the photo field is stored as null.
        user.put("photo", currentUser.getPhotoUrl() == null ? null : currentUser.getPhotoUrl().toString());

        firestore.collection("easyhtml").document("users").collection("users").add(user).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
            @Override
            public void onSuccess(DocumentReference documentReference) {
                Log.e(TAG, "DocumentSnapshot added with ID: " + documentReference.getId());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "Error adding document", e);
            }
        });
    }

    /**
     * Second and last backup pass. It uses the same per-project logic as the WEB pass, applied to
     * JS projects, but finishes through backupProjectCodes, which reports onBackupComplete(true)
     * after the last code callback.
     */
    private void backupJsProjects(DocumentReference userRef, SyncResultListener listener) {
        // Reset because the WEB pass leaves the counter at its own project count.
        syncedProjects = 0;
        for (Project project : projects = ProjectDao.getProjectsByType(db,
                "JS")) {
            userRef.collection("projects").whereEqualTo("id", project.getId()).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>()
            {
                @Override
                public void onComplete(Task<QuerySnapshot> task) {
                    if (task.isSuccessful()) {
                        try {
                            project.setSyncedOn(String.valueOf(new Date().getTime()));
                            ProjectDao.updateProjectLastSynced(db, project);
                            if (task.getResult().getDocuments().size() > 0) {
                                DocumentReference projectRef = task.getResult().getDocuments().get(0).getReference();
                                Long lastUpdated = Long.valueOf(task.getResult().getDocuments().get(0).get("updated_on").toString());
                                if (lastUpdated < Long.valueOf(project.getUpdatedOn())) {
                                    DocumentReference projectRef1 = userRef.collection("projects").document(task.getResult().getDocuments().get(0).getId());
                                    projectRef1.set(project.toMap());
                                }
                                backupProjectCodes(listener, projectRef, project);
                            } else {
                                userRef.collection("projects").add(project.toMap()).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                                    @Override
                                    public void onSuccess(DocumentReference projectRef) {
                                        backupProjectCodes(listener, projectRef, project);
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        Log.w(TAG, "Error Backup JS Projects", e);
                                        // A failed add reports false without counting the project.
                                        listener.onBackupComplete(false);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            Logger.logException(ProjectBackup.class, "Backup JS Projects", e);
                            listener.onBackupComplete(false);
                        }
                    } else {
                        // Unlike the WEB pass, a lookup for which task.isSuccessful() is false reports
                        // failure here.
                        listener.onBackupComplete(false);
                    }
                }
            });
        }
        if (projects.isEmpty()) {
            // No JS projects means no callbacks, so success is reported here.
            listener.onBackupComplete(true);
        }
    }

    /**
     * Entry point for backup. The user id comes from the USER_ID_KEY preference; without it an
     * error dialog is shown and failure is reported at once.
     */
    public void backupForCurrentUser(Context context, FirebaseFirestore firestore, SyncResultListener listener) {
        String userId = PrefsHelper.getString2(context, "USER_ID_KEY");
        if (userId != null) {
            // A Handler made without a Looper argument binds to the calling thread's Looper, so
            // this must be called on a thread that has one, such as the main thread.
            fetchUserDocument(firestore, userId, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // arg1 100 is fetchUserDocument's found code, with the user DocumentReference
                    // in obj; any other value means no user was found.
                    if (msg.arg1 == 100) {
                        backupWebProjects((DocumentReference) msg.obj, listener);
                    } else {
                        DialogHelper.showMessage(context, "Error",
                                "Unable to get logged in user.\nPlease logout & login again.");
                        listener.onBackupComplete(false);
                    }
                }
            });
        } else {
            DialogHelper.showMessage(context, "Error",
                    "Unable to get logged in user.\nPlease logout & login again.");
            listener.onBackupComplete(false);
        }
    }

    /**
     * Adds the user document only when task.isSuccessful() holds and the query by uid returns nothing. This
     * keeps repeated calls from adding duplicates.
     */
    public void ensureUserDocument(Context context, FirebaseFirestore firestore, FirebaseUser currentUser) {
        CollectionReference users = firestore.collection("easyhtml").document("users").collection("users");
        users.whereEqualTo("uid", currentUser.getUid()).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                if (task.isSuccessful() && task.getResult().getDocuments().size() == 0) {
                    saveUserDocument(firestore, currentUser, users);
                }
            }
        });
    }

    /**
     * Finds the user document whose uid field equals userId and reports to handler with a Message:
     * arg1 100 with the first match's DocumentReference in obj, or arg1 102 with no obj.
     */
    public void fetchUserDocument(FirebaseFirestore firestore, String userId, Handler handler) {
        firestore.collection("easyhtml").document("users").collection("users").whereEqualTo("uid", userId).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>()
        {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                // Every matching user document is logged before the handler is told.
                // A failed lookup has no result and counts as no match.
                if (task.isSuccessful()) {
                    for (DocumentSnapshot userResult : task.getResult().getDocuments()) {
                        Logger.logError("USER", userResult.toString());
                    }
                }
                if (task.isSuccessful() && task.getResult().getDocuments().size() > 0 && handler != null) {
                    Message message = new Message();
                    // If several documents share the uid, the first one returned is used.
                    message.obj = task.getResult().getDocuments().get(0).getReference();
                    message.arg1 = 100;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.arg1 = 102;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Uses the same lookup as the backup, then restores starting with retries 0. Without a stored
     * id it shows the error dialog and reports failure at once.
     */
    public void restoreForCurrentUser(Context context, FirebaseFirestore firestore, SyncResultListener listener) {
        String userId = PrefsHelper.getString2(context, "USER_ID_KEY");
        if (userId != null) {
            fetchUserDocument(firestore, userId, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.arg1 == 100) {
                        // retries 0 lets restoreProjects fall back once to easyhtml/<userId> when
                        // the user's projects collection is empty.
                        restoreProjects((DocumentReference) msg.obj, listener, 0, firestore, userId);
                    } else {
                        DialogHelper.showMessage(context, "Error",
                                "Unable to get logged in user.\nPlease logout & login again.");
                        listener.onRestoreComplete(false);
                    }
                }
            });
        } else {
            DialogHelper.showMessage(context, "Error",
                    "Unable to get logged in user.\nPlease logout & login again.");
            listener.onRestoreComplete(false);
        }
    }
}
