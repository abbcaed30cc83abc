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
import com.google.firebase.firestore.a_2;
import com.google.firebase.firestore.b_2;
import com.google.firebase.firestore.h;
import com.google.firebase.firestore.o;
import com.google.firebase.firestore.p;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Backs up local WEB and then JS projects, with their code entries, under the user's document, and
 * restores them into the local database. Callbacks share the counters and lists below, so only one
 * backup or restore should run on an instance at a time.
 */
public class ProjectBackup {
    private static String TAG = ProjectBackup.class.getCanonicalName();
    ProjectDatabaseHelper db = ProjectDatabaseHelper.getInstance();
    /**
     * Counts the projects of the running pass whose code lookups have all come back, or, in the
     * WEB pass, whose lookup failed. Each project counts its own code callbacks.
     */
    int syncedProjects = 0;
    List<Project> projects;
    Gson gson = new Gson();

    /**
     * Matches each code entry of a JS project by id. It reports success once the last code
     * callback of the last project has arrived.
     */
    private void backupProjectCodes(SyncResultListener listener, b_2 projectRef, Project project) {
        if (projectRef != null) {
            List<CodeEntry> codes = CodeDao.getCodesByProjectId(db, project.getId());
            int[] syncedCodes = {0};
            for (CodeEntry code : codes) {
                // The lookup by id decides between overwriting the matching document and adding a
                // new one.
                projectRef.a("codes").a("id", code.getId()).c().addOnCompleteListener(new OnCompleteListener<p>() {
                    @Override
                    public void onComplete(Task<p> task) {
                        syncedCodes[0] += 1;
                        if (task.isSuccessful()) {
                            if (task.getResult().b().size() > 0) {
                                b_2 codeRef = projectRef.a("codes").a(task.getResult().b().get(0).a());
                                // These writes are not awaited, so completion is reported when the
                                // lookups finish, not the writes.
                                codeRef.b(code.toMap());
                            } else {
                                projectRef.a("codes").a(code.toMap());
                            }
                        }
                        // The project counts as synced once its last code callback is in.
                        if (syncedCodes[0] == codes.size() && ++syncedProjects == projects.size()) {
                            listener.onBackupComplete(true);
                        }
                    }
                });
            }
            if (codes.isEmpty() && ++syncedProjects == projects.size()) {
                listener.onBackupComplete(true);
            }
        }
    }

    /**
     * First backup pass. WEB projects are handled, then each one's codes, and then
     * backupJsProjects is called.
     */
    private void backupWebProjects(b_2 userRef, SyncResultListener listener) {
        syncedProjects = 0;
        // Reassigned here, so the completion checks compare against the WEB list.
        for (Project project : projects = ProjectDao.getProjectsByType(db,
                "WEB")) {
            userRef.a("projects").a("id", project.getId()).c().addOnCompleteListener(new OnCompleteListener<p>()
            {
                @Override
                public void onComplete(Task<p> task) {
                    if (task.isSuccessful()) {
                        try {
                            // The synced time is stored locally as epoch milliseconds in a string,
                            // before any remote write.
                            project.setSyncedOn(String.valueOf(new Date().getTime()));
                            ProjectDao.updateProjectLastSynced(db, project);
                            if (task.getResult().b().size() > 0) {
                                b_2 projectRef = task.getResult().b().get(0).c();
                                // Both updated_on values are epoch milliseconds. The remote copy
                                // is replaced only when the local one is newer: remote 1000 with
                                // local 2000 overwrites, while equal values leave it alone.
                                Long lastUpdated = Long.valueOf(task.getResult().b().get(0).a("updated_on").toString());
                                if (lastUpdated < Long.valueOf(project.getUpdatedOn())) {
                                    b_2 projectRef1 = userRef.a("projects").a(task.getResult().b().get(0).a());
                                    projectRef1.b(project.toMap());
                                }
                                // Codes are synced even when the project document itself was
                                // already current.
                                backupProjectCodesThenFinish(userRef, listener, projectRef, project);
                            } else {
                                // Projects without a remote match are added, and their codes
                                // follow once the new document reference arrives.
                                userRef.a("projects").a(project.toMap()).addOnSuccessListener(new OnSuccessListener<b_2>() {
                                    @Override
                                    public void onSuccess(b_2 projectRef) {
                                        backupProjectCodesThenFinish(userRef, listener, projectRef, project);
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        Log.w(TAG, "Error Backup JS Projects", e);
                                        listener.onBackupComplete(false);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            Logger.logException(ProjectBackup.class, "Backup Web Projects", e);
                            listener.onBackupComplete(false);
                        }
                    } else {
                        // For the WEB pass, a lookup for which task.isSuccessful() is false counts the
                        // project as synced, and the JS pass follows the last one, instead of
                        // reporting failure.
                        if (++syncedProjects == projects.size()) {
                            backupJsProjects(userRef, listener);
                        }
                    }
                }
            });
        }
        if (projects.isEmpty()) {
            backupJsProjects(userRef, listener);
        }
    }

    /**
     * Restores every project and its codes. retries is 0 on the first call and 1 on the single
     * fallback attempt.
     */
    private void restoreProjects(b_2 userRef, SyncResultListener
            listener, int retries, h firestore, String userId) {
        userRef.a("projects").c().addOnCompleteListener(new OnCompleteListener<p>() {
            @Override
            public void onComplete(Task<p> task) {
                if (task.isSuccessful()) {
                    syncedProjects = 0;
                    if (task.getResult().c() > 0) {
                        int projectCount = task.getResult().c();
                        for (o document : task.getResult()) {
                            JsonElement jsonObject = gson.toJsonTree(document.b());
                            Project project = gson.fromJson(jsonObject, Project.class);
                            ProjectDao.insertProjectIfNew(db, project);
                            com.google.firebase.firestore.b_2 codeDoc = document.c();
                            codeDoc.a("codes").c().addOnCompleteListener(new OnCompleteListener<p>() {
                                @Override
                                public void onComplete(Task<p> task) {
                                    if (task.isSuccessful()) {
                                        for (o document : task.getResult()) {
                                            JsonElement jsonObject = gson.toJsonTree(document.b());
                                            CodeEntry codeEntry = gson.fromJson(jsonObject, CodeEntry.class);
                                            CodeDao.insertCodeIfNew(db, codeEntry);
                                        }
                                        // Called once, when the last project's codes are in.
                                        if (++syncedProjects == projectCount) {
                                            listener.onRestoreComplete(true);
                                        }
                                    } else {
                                        listener.onRestoreComplete(false);
                                    }
                                }
                            });
                        }
                    } else {
                        // Nothing found under the user document; retry once from the app collection
                        if (retries == 0) {
                            // The fallback reads userId as a document directly under "easyhtml".
                            // Passing 1 makes an empty result there report failure.
                            b_2 userRef = firestore.a("easyhtml").a(userId);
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
     * Same as backupProjectCodes, but once every code and project callback is in, it starts
     * backupJsProjects instead of reporting.
     */
    private void backupProjectCodesThenFinish(b_2 userRef, SyncResultListener listener,
                                              b_2 projectRef, Project project) {
        if (projectRef != null) {
            List<CodeEntry> codes = CodeDao.getCodesByProjectId(db, project.getId());
            int[] syncedCodes = {0};
            for (CodeEntry code : codes) {
                projectRef.a("codes").a("id", code.getId()).c().addOnCompleteListener(new OnCompleteListener<p>() {
                    @Override
                    public void onComplete(Task<p> task) {
                        syncedCodes[0] += 1;
                        if (task.isSuccessful()) {
                            if (task.getResult().b().size() > 0) {
                                b_2 codeRef = projectRef.a("codes").a(task.getResult().b().get(0).a());
                                codeRef.b(code.toMap());
                            } else {
                                projectRef.a("codes").a(code.toMap());
                            }
                        }
                        if (syncedCodes[0] == codes.size() && ++syncedProjects == projects.size()) {
                            backupJsProjects(userRef, listener);
                        }
                    }
                });
            }
            if (codes.isEmpty() && ++syncedProjects == projects.size()) {
                backupJsProjects(userRef, listener);
            }
        }
    }

    /**
     * Adds a document with the keys uid, fullname, email and photo, all taken from currentUser.
     */
    private void saveUserDocument(h firestore, com.google.firebase.auth.p currentUser, a_2 users) {
        Map<String, Object> user = new HashMap<>();
        user.put("uid", currentUser.a());
        user.put("fullname", currentUser.g());
        user.put("email", currentUser.i());
        user.put("photo", currentUser.h() == null ? null : currentUser.h().toString());

        firestore.a("easyhtml").a("users").a("users").a(user).addOnSuccessListener(new OnSuccessListener<b_2>() {
            @Override
            public void onSuccess(b_2 documentReference) {
                Log.e(TAG, "DocumentSnapshot added with ID: " + documentReference.c());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "Error adding document", e);
            }
        });
    }

    /**
     * Second backup pass. JS projects are handled, and backupProjectCodes reports completion.
     */
    private void backupJsProjects(b_2 userRef, SyncResultListener listener) {
        syncedProjects = 0;
        for (Project project : projects = ProjectDao.getProjectsByType(db,
                "JS")) {
            userRef.a("projects").a("id", project.getId()).c().addOnCompleteListener(new OnCompleteListener<p>()
            {
                @Override
                public void onComplete(Task<p> task) {
                    if (task.isSuccessful()) {
                        try {
                            project.setSyncedOn(String.valueOf(new Date().getTime()));
                            ProjectDao.updateProjectLastSynced(db, project);
                            if (task.getResult().b().size() > 0) {
                                b_2 projectRef = task.getResult().b().get(0).c();
                                Long lastUpdated = Long.valueOf(task.getResult().b().get(0).a("updated_on").toString());
                                if (lastUpdated < Long.valueOf(project.getUpdatedOn())) {
                                    b_2 projectRef1 = userRef.a("projects").a(task.getResult().b().get(0).a());
                                    projectRef1.b(project.toMap());
                                }
                                backupProjectCodes(listener, projectRef, project);
                            } else {
                                userRef.a("projects").a(project.toMap()).addOnSuccessListener(new OnSuccessListener<b_2>() {
                                    @Override
                                    public void onSuccess(b_2 projectRef) {
                                        backupProjectCodes(listener, projectRef, project);
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        Log.w(TAG, "Error Backup JS Projects", e);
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
            listener.onBackupComplete(true);
        }
    }

    /**
     * Looks up the user document for the stored user id and starts the WEB pass with its
     * reference. Without a stored id it shows the error dialog and reports failure at once.
     */
    public void backupForCurrentUser(Context context, h firestore, SyncResultListener listener) {
        String userId = PrefsHelper.getString2(context, "USER_ID_KEY");
        if (userId != null) {
            // A Handler built with no arguments binds to the calling thread's looper, so this must
            // be called from a thread that has one.
            fetchUserDocument(firestore, userId, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // 100 means a user document was found and its reference is in msg.obj. Any
                    // other code means no usable user document.
                    if (msg.arg1 == 100) {
                        backupWebProjects((b_2) msg.obj, listener);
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
    public void ensureUserDocument(Context context, h firestore, com.google.firebase.auth.p currentUser) {
        a_2 users = firestore.a("easyhtml").a("users").a("users");
        users.a("uid", currentUser.a()).c().addOnCompleteListener(new OnCompleteListener<p>() {
            @Override
            public void onComplete(Task<p> task) {
                if (task.isSuccessful() && task.getResult().b().size() == 0) {
                    saveUserDocument(firestore, currentUser, users);
                }
            }
        });
    }

    /**
     * Sends arg1 100 with the first match's reference in obj, or arg1 102 otherwise. Both branches
     * send to the handler, so it must not be null.
     */
    public void fetchUserDocument(h firestore, String userId, Handler handler) {
        firestore.a("easyhtml").a("users").a("users").a("uid", userId).c().addOnCompleteListener(new OnCompleteListener<p>()
        {
            @Override
            public void onComplete(Task<p> task) {
                // Every matching user document is logged before the handler is told. A failed
                // lookup has no result and counts as no match.
                if (task.isSuccessful()) {
                    for (com.google.firebase.firestore.c_2 userResult : task.getResult().b()) {
                        Logger.logError("USER", userResult.toString());
                    }
                }
                if (task.isSuccessful() && task.getResult().b().size() > 0 && handler != null) {
                    Message message = new Message();
                    message.obj = task.getResult().b().get(0).c();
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
    public void restoreForCurrentUser(Context context, h firestore, SyncResultListener listener) {
        String userId = PrefsHelper.getString2(context, "USER_ID_KEY");
        if (userId != null) {
            fetchUserDocument(firestore, userId, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.arg1 == 100) {
                        restoreProjects((b_2) msg.obj, listener, 0, firestore, userId);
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
