/*
 * Writes an SQLite file the way an earlier app version left it, then opens it through a new
 * ProjectDatabaseHelper and reads projects back by type through ProjectDao. The old file is
 * written and closed before the helper is created, so the helper finds an older version number and
 * upgrades it rather than creating tables.
 */
package ak.andro.easyhtml.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import ak.andro.easyhtml.database.dao.ProjectDao;
import ak.andro.easyhtml.database.model.Project;
import ak.andro.easyhtml.schema.CodeTable;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProjectDatabaseHelperTest {
    Context context = RuntimeEnvironment.getApplication();

    /** Writes a database of an older version, as that version's app left it. */
    private void oldDatabase(int version, String projectsTable, String insert) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("ak_html_projects"), null);
        db.execSQL(projectsTable);
        // The code table comes from the current CodeTable schema, so only the projects table and
        // its row differ between the two versions.
        db.execSQL(CodeTable.getCreateTableSql());
        db.execSQL(insert);
        // Left at 0, the file would count as new to SQLiteOpenHelper and go to onCreate rather
        // than onUpgrade.
        db.setVersion(version);
        db.close();
    }

    @Test
    public void versionOneGetsTypeWebDatesAndTheDeletedFlag() {
        oldDatabase(1, "CREATE TABLE ak_projects(ProjectID INTEGER PRIMARY KEY,Title TEXT,HasHTML BOOLEAN NOT NULL,"
                + "HasJS BOOLEAN NOT NULL,HasCSS BOOLEAN NOT NULL)",
                "INSERT INTO ak_projects VALUES(4,'Old',1,1,1)");

        List<Object> web = ProjectDao.getActiveProjectsByType(new ProjectDatabaseHelper(context), "WEB");

        // Version 1 has no Type column, so finding the row under WEB shows the upgrade typed it
        // WEB, and the date check shows a date was filled in.
        Project project = (Project) web.get(0);
        assertEquals("Old", project.getTitle());
        assertNotNull(project.getUpdatedOn());
    }

    @Test
    public void versionTwoKeepsItsTypes() {
        oldDatabase(2, "CREATE TABLE ak_projects(ProjectID INTEGER PRIMARY KEY,Title TEXT,HasHTML BOOLEAN NOT NULL,"
                + "HasJS BOOLEAN NOT NULL,HasCSS BOOLEAN NOT NULL,Type TEXT)",
                "INSERT INTO ak_projects VALUES(5,'Script',0,1,0,'JS')");

        ProjectDatabaseHelper helper = new ProjectDatabaseHelper(context);

        // Version 2 already stores JS, so the upgrade must not retype the row to WEB.
        assertEquals(0, ProjectDao.getActiveProjectsByType(helper, "WEB").size());
        Project project = (Project) ProjectDao.getActiveProjectsByType(helper, "JS").get(0);
        assertEquals("Script", project.getTitle());
        assertNotNull(project.getUpdatedOn());
    }
}
