/*
 * Keeps projectType as the one switch that decides the screen title, which projects the adapter
 * lists, which code entries a new project gets and the label of the switch menu item. Every change
 * (create, rename, delete, switch) ends in showProjects, which builds a fresh adapter from the
 * database. Context-menu actions act on the project whose id the adapter holds as selected.
 * Serving runs one PreviewServer on a fixed port, replaced on each serve and stopped in onDestroy.
 */
package ak.andro.easyhtml.activity;

import ak.andro.easyhtml.R;
import ak.andro.easyhtml.adapter.ProjectListAdapter;
import ak.andro.easyhtml.database.ProjectDatabaseHelper;
import ak.andro.easyhtml.database.dao.CodeDao;
import ak.andro.easyhtml.database.dao.ProjectDao;
import ak.andro.easyhtml.database.model.CodeEntry;
import ak.andro.easyhtml.database.model.Project;
import ak.andro.easyhtml.fragment.SyncFragment;
import ak.andro.easyhtml.server.PreviewServer;
import ak.andro.easyhtml.util.ZipUtils;
import ak.andro.logging.Logger;
import ak.andro.snackbar.SnackbarHelper;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The launcher: lists the active projects of one type (WEB or JS), creates them, and through the
 * adapter's context menu renames, downloads as a zip, serves and deletes them.
 */
public class ProjectListActivity extends BaseActivity {
    /**
     * The port is fixed, so a running server must be stopped before a new one can bind it.
     */
    static final int PREVIEW_PORT = 8080;
    ProjectDatabaseHelper projectStore;
    RecyclerView projectList;
    ProjectListAdapter adapter;
    /**
     * Only the switch menu item changes this value, and it toggles between "WEB" and "JS".
     */
    String projectType = "WEB";
    /**
     * Holds null whenever no server is running; stopServer relies on this.
     */
    PreviewServer previewServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        projectStore = ProjectDatabaseHelper.getInstance();
        projectList = findViewById(R.id.project_list);
        projectList.setLayoutManager(new LinearLayoutManager(this));
        showProjects();
        logSelection("Project List");
    }

    private void showProjects() {
        // Any type other than "WEB" gets the JS title.
        setTitle(projectType.equals("WEB") ? "Web projects" : "JS projects");
        // A new adapter is built on every call, so the list always reflects the database after a
        // change rather than patching rows.
        adapter = new ProjectListAdapter(this, this,
                ProjectDao.getActiveProjectsByType(projectStore, projectType), projectType, 0);
        projectList.setAdapter(adapter);
    }

    /**
     * A WEB project gets HTML, JS and CSS entries, in the order that the editor indexes them; a JS
     * project gets one JS entry.
     */
    private void createProject(String title) {
        boolean web = projectType.equals("WEB");
        long projectId = ProjectDao.insertProject(projectStore, new Project(title, projectType, web, true, web));
        for (String codeType : web ? new String[]{"HTML", "JS", "CSS"} : new String[]{"JS"}) {
            CodeEntry codeEntry = new CodeEntry();
            codeEntry.setProjectId(projectId);
            codeEntry.setType(codeType);
            // Each entry starts with empty code, so a new WEB project has three stored rows and a
            // JS project has one.
            codeEntry.setCode("");
            CodeDao.insertCode(projectStore, codeEntry);
        }
        showProjects();
    }

    private void askTitle(String dialogTitle, String title, final TitleListener listener) {
        final EditText input = new EditText(this);
        // The fixed id lets the test helper Screens.answerTitleDialog find this field inside the
        // dialog.
        input.setId(R.id.project_title);
        input.setText(title);
        new AlertDialog.Builder(this)
                .setTitle(dialogTitle)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The title is trimmed with no further check, so a blank entry reaches the
                        // listener as an empty string.
                        listener.onTitle(input.getText().toString().trim());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void downloadProject(Project project) {
        new ZipUtils(this);
        // Files are staged in the cache under projects/<title>; mkdirs returns false when the
        // folder already exists, and that result is not checked.
        File folder = new File(getCacheDir(), "projects/" + project.getTitle());
        folder.mkdirs();
        try {
            for (CodeEntry codeEntry : CodeDao.getCodesByProjectId(projectStore, project.getId())) {
                // HTML maps to index.html, CSS to style.css and every other type to script.js, so
                // a WEB project yields all three files.
                String fileName = codeEntry.getType().equals("HTML") ? "index.html"
                        : codeEntry.getType().equals("CSS") ? "style.css" : "script.js";
                try (FileWriter writer = new FileWriter(new File(folder, fileName))) {
                    writer.write(codeEntry.getCode());
                }
            }
        } catch (IOException e) {
            Logger.logException(getClass(), "Download", e);
        }
        File downloads = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        String zipName = project.getTitle() + ".zip";
        // For a project titled "Site", the folder is zipped as Site.zip into the app's Downloads
        // directory, and the boolean result picks the success or alert snackbar.
        if (ZipUtils.zipFolder(folder.getPath(), downloads.getPath(), zipName, true)) {
            SnackbarHelper.showTypedSnackbar(this, "Saved to " + new File(downloads, zipName).getPath(),
                    SnackbarHelper.SnackbarType.Success);
        } else {
            SnackbarHelper.showTypedSnackbar(this, "Unable to save " + zipName, SnackbarHelper.SnackbarType.Alert);
        }
    }

    private void serveProject(Project project) {
        // Stopping first keeps at most one server alive, which also frees the fixed port.
        stopServer();
        previewServer = new PreviewServer(this, PREVIEW_PORT);
        previewServer.setProjectId(project.getId());
        try {
            previewServer.start();
            SnackbarHelper.showTypedSnackbar(this, project.getTitle() + " is served at http://localhost:"
                    + PREVIEW_PORT + "/", SnackbarHelper.SnackbarType.Success);
        } catch (IOException e) {
            Logger.logException(getClass(), "Serve", e);
            // Clearing the field on failure keeps stopServer and onDestroy from stopping a server
            // that never started.
            previewServer = null;
            SnackbarHelper.showTypedSnackbar(this, "Port " + PREVIEW_PORT + " is in use",
                    SnackbarHelper.SnackbarType.Alert);
        }
    }

    private void stopServer() {
        if (previewServer != null) {
            previewServer.stop();
            previewServer = null;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The project is loaded before the action is chosen, so every branch works on the same
        // object.
        final Project project = ProjectDao.getProjectById(projectStore, adapter.getSelectedProjectId());
        int id = item.getItemId();
        logContentSelection("Project Context Menu", String.valueOf(item.getTitle()));
        if (id == R.id.menu_action_rename) {
            askTitle("Rename project", project.getTitle(), new TitleListener() {
                @Override
                public void onTitle(String title) {
                    // The title is set on the loaded object, and that object is then written back
                    // by updateProjectTitle.
                    project.setTitle(title);
                    ProjectDao.updateProjectTitle(projectStore, project);
                    showProjects();
                }
            });
        } else if (id == R.id.menu_action_download) {
            downloadProject(project);
        } else if (id == R.id.menu_action_serve) {
            serveProject(project);
        } else if (id == R.id.menu_action_delete) {
            // The project is marked rather than removed, and the reload right after drops it from
            // the list.
            ProjectDao.markProjectDeleted(projectStore, project.getId());
            showProjects();
        }
        // Returns true for any item, including ids no branch handles.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.project_list_menu, menu);
        // The item is labelled with the other type, since choosing it switches to that type.
        menu.findItem(R.id.action_switch_type).setTitle(projectType.equals("WEB") ? "JS projects" : "Web projects");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_new_project) {
            askTitle("New project", "", new TitleListener() {
                @Override
                public void onTitle(String title) {
                    createProject(title);
                }
            });
        } else if (id == R.id.action_switch_type) {
            // invalidateOptionsMenu makes onCreateOptionsMenu run again, which relabels the switch
            // item for the new type.
            projectType = projectType.equals("WEB") ? "JS" : "WEB";
            showProjects();
            invalidateOptionsMenu();
        } else if (id == R.id.action_html_viewer) {
            startActivity(new Intent(this, HTMLViewerActivity.class));
        } else if (id == R.id.action_remove_ads) {
            startActivity(new Intent(this, InAppPurchaseActivity.class));
        } else if (id == R.id.action_backup) {
            // The back stack entry lets Back return from the sync screen to the list.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, SyncFragment.newInstance())
                    .addToBackStack(null)
                    .commit();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // The server is stopped before super.onDestroy so no server outlives the screen.
        stopServer();
        super.onDestroy();
    }

    /**
     * Called only from the title dialog's OK button.
     */
    interface TitleListener {
        void onTitle(String title);
    }
}
