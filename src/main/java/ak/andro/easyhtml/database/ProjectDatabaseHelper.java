package ak.andro.easyhtml.database;

import ak.andro.easyhtml.schema.CodeTable;
import ak.andro.easyhtml.schema.ProjectTable;
import ak.andro.logging.Logger;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 not a singleton object, use init() to create instance only 
 once, and getInstance to use it

 Always initialize the instance before using it.
 */

public class ProjectDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Shared helper set by init(). It is separate from helpers built with the public constructor.
     */
    private static ProjectDatabaseHelper instance;

    public ProjectDatabaseHelper(Context context) {
        // Raising the version number, currently 3, triggers onUpgrade on existing databases.
        super(context, "ak_html_projects", null, 3);
    }


    /**
     * @return Returns an instance of the helper class responsible
     * for opening and closing database connection.
     * Before calling this, an instance must be
     * first created using {@link #init(Context)}.
     */
    public static synchronized ProjectDatabaseHelper getInstance() {
        if (instance == null)
            throw new RuntimeException("SQLiteHelper must be initialized before use");
        return instance;
    }

    /**
     * Creates a new instance of this helper object,
     * closing the previous one if present.
     * Call this once before using {@link #getInstance()}.
     */
    public static synchronized void init(Context applicationContext) {
        // The old helper is closed before it is replaced, so re-initialising does not leave its
        // connection open.
        if(instance != null)
            instance.close();
        instance = new ProjectDatabaseHelper(applicationContext);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ProjectTable.getCreateTableSql());
        db.execSQL(CodeTable.getCreateTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps are cumulative. Version 1 runs both blocks, version 2 only the second.
        if (oldVersion == 1){
            db.execSQL("ALTER TABLE ak_projects ADD COLUMN Type TEXT");
            // Rows that existed before the Type column get 'WEB'.
            db.execSQL("UPDATE ak_projects SET Type='WEB' WHERE Type IS NULL");
        }
        Logger.logError("project onUpgrade",":"+ (oldVersion < 3));
        if (oldVersion < 3){
            db.execSQL("ALTER TABLE ak_projects ADD COLUMN Created TEXT");
            db.execSQL("ALTER TABLE ak_projects ADD COLUMN LastUpdated TEXT");
            db.execSQL("ALTER TABLE ak_projects ADD COLUMN LastSynced TEXT");
            // Adding a NOT NULL column to existing rows needs a default. Here it is 0.
            db.execSQL("ALTER TABLE ak_projects ADD COLUMN isDeleted BOOLEAN NOT NULL DEFAULT 0 ");
            db.execSQL("ALTER TABLE ak_projects ADD COLUMN DeletedOn TEXT");
            // Existing rows get the current Unix time in seconds as their Created and LastUpdated
            // values. New rows are left alone because of the IS NULL check.
            db.execSQL("UPDATE ak_projects SET Created=strftime('%s','now')," +
                    "LastUpdated=strftime('%s','now') WHERE Created IS NULL");
        }


    }
}
