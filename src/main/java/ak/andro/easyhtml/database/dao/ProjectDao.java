/*
 * Stores, loads and soft-deletes project rows in the ak_projects table laid out by ProjectTable.
 * Each static method opens a writable handle from the helper, then either maps a Project's getters
 * into ContentValues or maps cursor columns, looked up by name, back into a new Project.
 * Timestamps are written as epoch milliseconds from the current Date and read back as strings, and
 * the three Has flags are written as 1 or 0 to satisfy the table's CHECK constraints. CodeDao
 * calls updateLastUpdated whenever a project's code changes.
 */
package ak.andro.easyhtml.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ak.andro.easyhtml.database.ProjectDatabaseHelper;
import ak.andro.easyhtml.database.model.Project;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProjectDao {

    private static final String TAG = ProjectDao.class.getSimpleName();

    /**
     * Sets LastUpdated to now for one project and returns how many rows changed, 0 when the ID is
     * unknown.
     */
    public static long updateLastUpdated(ProjectDatabaseHelper projectDatabaseHelper, long projectId) {
        SQLiteDatabase db = projectDatabaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("LastUpdated", (new Date().getTime()));
        long rowsAffected = db.update("ak_projects", values,
                "ProjectID=" + projectId, null);
        db.close();
        return rowsAffected;
    }

    /**
     * Leaves out ProjectID so SQLite assigns it, and sets Created and LastUpdated from two
     * separate Date calls, which can differ by a millisecond. LastSynced stays null and isDeleted
     * takes its default 0. Returns the new row ID, or -1 on failure.
     */
    public static long insertProject(ProjectDatabaseHelper projectDatabaseHelper,Project project) {
        // Gets the data repository in write mode
        SQLiteDatabase db = projectDatabaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Title", project.getTitle());
        values.put("HasHTML", project.hasHtml() ? 1 : 0);
        values.put("HasJS", project.hasJs() ? 1 : 0);
        values.put("HasCSS", project.hasCss() ? 1 : 0);
        values.put("Type", project.getType());
        values.put("Created", (new Date().getTime()));
        values.put("LastUpdated", (new Date().getTime()));

        // Insert the new row
        long newRowId = db.insert("ak_projects", null, values);
        db.close();
        return newRowId;
    }

    /**
     * Returns a Project filled from the matching row, or a blank Project from the no-argument
     * constructor when none matches, so a miss is not signalled by null. It does not filter on
     * isDeleted or fill the deletion fields, so soft-deleted projects come back too.
     */
    public static Project getProjectById(ProjectDatabaseHelper projectDatabaseHelper, int id) {

        String selectQuery = "SELECT  * FROM ak_projects WHERE ProjectID=" + id;

        SQLiteDatabase db = projectDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        Project project = new Project();

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            project.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("ProjectID"))));
            project.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
            // Any stored value other than 1 reads as false.
            project.setHasHtml(cursor.getInt(cursor.getColumnIndex("HasHTML")) == 1 ? true : false);
            project.setHasJs(cursor.getInt(cursor.getColumnIndex("HasJS")) == 1 ? true : false);
            project.setHasCss(cursor.getInt(cursor.getColumnIndex("HasCSS")) == 1 ? true : false);
            project.setType(cursor.getString(cursor.getColumnIndex("Type")));
            // Created holds epoch milliseconds that the TEXT column keeps as a decimal string,
            // e.g. a stored 1234 comes back as the string 1234.
            project.setCreatedOn(cursor.getString(cursor.getColumnIndex("Created")));
            project.setUpdatedOn(cursor.getString(cursor.getColumnIndex("LastUpdated")));
            project.setSyncedOn(cursor.getString(cursor.getColumnIndex("LastSynced")));
        }
        cursor.close();
        return project;
    }

    /**
     * Lists projects of one type that are not soft-deleted; the element type is Object, so callers
     * must cast each entry to Project.
     */
    public static List<Object> getActiveProjectsByType(ProjectDatabaseHelper projectDatabaseHelper, String type) {
        List<Object> projectList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM ak_projects WHERE Type=? AND isDeleted = 0";

        SQLiteDatabase db = projectDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(type)});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Project project = new Project();
                project.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("ProjectID"))));
                project.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
                project.setHasHtml(cursor.getInt(cursor.getColumnIndex("HasHTML")) == 1 ? true : false);
                project.setHasJs(cursor.getInt(cursor.getColumnIndex("HasJS")) == 1 ? true : false);
                project.setHasCss(cursor.getInt(cursor.getColumnIndex("HasCSS")) == 1 ? true : false);
                project.setType(cursor.getString(cursor.getColumnIndex("Type")));
                project.setCreatedOn(cursor.getString(cursor.getColumnIndex("Created")));
                project.setUpdatedOn(cursor.getString(cursor.getColumnIndex("LastUpdated")));
                project.setSyncedOn(cursor.getString(cursor.getColumnIndex("LastSynced")));
                project.setDeleted(cursor.getInt(cursor.getColumnIndex("isDeleted")) == 1 ? true : false);
                project.setDeletedOn(cursor.getString(cursor.getColumnIndex("DeletedOn")));

                // Adding project to list
                projectList.add(project);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return projectList;
    }

    /**
     * True only if a row matches both ID and type, so the same ID under another type counts as
     * absent; try-with-resources closes the cursor while the handle stays open.
     */
    private static boolean projectExists(SQLiteDatabase db, int projectId, String type) {
        String Query = "SELECT * FROM ak_projects WHERE    ProjectID=? AND Type=?";
        try (Cursor cursor = db.rawQuery(Query, new String[]{String.valueOf(projectId), type})) {
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Soft delete: the row stays, the Boolean true is bound as 1 in isDeleted, and DeletedOn
     * records the current time. getActiveProjectsByType then skips the row while getProjectsByType
     * still returns it.
     */
    public static long markProjectDeleted(ProjectDatabaseHelper projectDatabaseHelper, int id) {
        SQLiteDatabase db = projectDatabaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("isDeleted", true);
        values.put("DeletedOn", (new Date().getTime()));
        long rowsAffected = db.update("ak_projects", values,
                "ProjectID=" + id, null);
        db.close();
        return rowsAffected;
    }

    /**
     * Inserts with the caller's ProjectID unless projectExists finds that ID with the same type,
     * returning the new row ID or -1 when skipped. If the ID already exists under another type,
     * the insert hits the primary key and insert returns -1 as well.
     */
    public static long insertProjectIfNew(ProjectDatabaseHelper projectDatabaseHelper, Project project) {

        // Gets the data repository in write mode
        SQLiteDatabase db = projectDatabaseHelper.getWritableDatabase();
        boolean isExist = projectExists(db, project.getId(), project.getType());
        if (!isExist) {
            ContentValues values = new ContentValues();
            values.put("ProjectID", project.getId());
            values.put("Title", project.getTitle());
            values.put("HasHTML", project.hasHtml() ? 1 : 0);
            values.put("HasJS", project.hasJs() ? 1 : 0);
            values.put("HasCSS", project.hasCss() ? 1 : 0);
            values.put("Type", project.getType());
            values.put("Created", (new Date().getTime()));
            values.put("LastUpdated", (new Date().getTime()));
            // Insert the new row
            long newRowId = db.insert("ak_projects", null, values);
            db.close();
            return newRowId;
        } else {
            return -1L;
        }
    }

    /**
     * Same mapping as getActiveProjectsByType but with no isDeleted filter, so soft-deleted
     * projects are included, typed as Project.
     */
    public static List<Project> getProjectsByType(ProjectDatabaseHelper projectDatabaseHelper, String type) {

        List<Project> projectList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM ak_projects WHERE Type=?";

        SQLiteDatabase db = projectDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(type)});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Project project = new Project();
                project.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("ProjectID"))));
                project.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
                project.setHasHtml(cursor.getInt(cursor.getColumnIndex("HasHTML")) == 1 ? true : false);
                project.setHasJs(cursor.getInt(cursor.getColumnIndex("HasJS")) == 1 ? true : false);
                project.setHasCss(cursor.getInt(cursor.getColumnIndex("HasCSS")) == 1 ? true : false);
                project.setType(cursor.getString(cursor.getColumnIndex("Type")));
                project.setCreatedOn(cursor.getString(cursor.getColumnIndex("Created")));
                project.setUpdatedOn(cursor.getString(cursor.getColumnIndex("LastUpdated")));
                project.setSyncedOn(cursor.getString(cursor.getColumnIndex("LastSynced")));
                project.setDeleted(cursor.getInt(cursor.getColumnIndex("isDeleted")) == 1 ? true : false);
                project.setDeletedOn(cursor.getString(cursor.getColumnIndex("DeletedOn")));

                // Adding project to list
                projectList.add(project);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return projectList;
    }

    /**
     * Changes the title and bumps LastUpdated in one update, returning the number of rows changed.
     */
    public static long updateProjectTitle(ProjectDatabaseHelper projectDatabaseHelper, Project project) {
        SQLiteDatabase db = projectDatabaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Title", project.getTitle());
        values.put("LastUpdated", (new Date().getTime()));
        long rowsAffected = db.update("ak_projects", values,
                "ProjectID=" + project.getId(), null);
        db.close();
        return rowsAffected;
    }

    /**
     * Writes the Project's syncedOn value as given rather than the current time, and leaves every
     * other column untouched.
     */
    public static long updateProjectLastSynced(ProjectDatabaseHelper projectDatabaseHelper, Project project) {
        SQLiteDatabase db = projectDatabaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("LastSynced", project.getSyncedOn());
        long rowsAffected = db.update("ak_projects", values,
                "ProjectID=" + project.getId(), null);
        db.close();
        return rowsAffected;
    }
}
