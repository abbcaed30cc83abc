/*
 * Reads and writes rows of the ak_codes table, each holding a piece of code text and its type tied
 * to a project by ProjectID. Every method is static, takes the helper, gets a writable handle from
 * it for the call and builds values or a query against the column order set by CodeTable. Updating
 * code also bumps the owning project's LastUpdated through ProjectDao before ak_codes is touched.
 */
package ak.andro.easyhtml.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ak.andro.easyhtml.database.ProjectDatabaseHelper;
import ak.andro.easyhtml.database.model.CodeEntry;
import ak.andro.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class CodeDao {

    private static final String TAG = CodeDao.class.getSimpleName();

    /**
     * Inserts without CodeID, so SQLite assigns it as the INTEGER PRIMARY KEY; returns the new row
     * ID, or -1 if the insert fails.
     */
    public static long insertCode(ProjectDatabaseHelper projectDatabaseHelper,CodeEntry codeEntry) {
        // Gets the data repository in write mode
        SQLiteDatabase db = projectDatabaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ProjectID", codeEntry.getProjectId());
        values.put("Code", codeEntry.getCode());
        values.put("CodeType", codeEntry.getType());

        // Insert the new row
        long newRowId = db.insert("ak_codes", null, values);
        db.close();
        return newRowId;
    }

    /**
     * Loads every code row of one project, or an empty list when it has none; indices 0 to 3
     * follow the CodeTable column order CodeID, ProjectID, Code, CodeType.
     */
    public static List<CodeEntry> getCodesByProjectId(ProjectDatabaseHelper projectDatabaseHelper,long ProjectId){
        List<CodeEntry> codeEntryList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM ak_codes WHERE ProjectID=" + ProjectId;

        SQLiteDatabase db = projectDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                CodeEntry codeEntry = new CodeEntry();
                // CodeID is read as text and parsed, so a value beyond int range makes parseInt
                // throw.
                codeEntry.setId(Integer.parseInt(cursor.getString(0)));
                codeEntry.setProjectId((long) cursor.getInt(1));
                codeEntry.setCode(cursor.getString(2));
                codeEntry.setType(cursor.getString(3));

                // Adding code entry to list
                codeEntryList.add(codeEntry);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return codeEntryList;
    }

    /**
     * True if any row has this CodeID. The cursor is closed; the handle stays open for the caller.
     */
    private static boolean codeExists(SQLiteDatabase db, int codeId) {
        String Query = "SELECT * FROM ak_codes WHERE    CodeID=?";
        try (Cursor cursor = db.rawQuery(Query, new String[]{ String.valueOf(codeId)})) {
            if(cursor != null && cursor.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Inserts the entry with its own CodeID unless a row with that ID already exists, so replaying
     * known entries adds no duplicates. Returns the new row ID, or -1 when the ID is taken; insert
     * also returns -1 on error, so the caller sees both cases alike.
     */
    public static long insertCodeIfNew(ProjectDatabaseHelper projectDatabaseHelper,CodeEntry codeEntry) {
        // Gets the data repository in write mode
        SQLiteDatabase db = projectDatabaseHelper.getWritableDatabase();

        // The check and the insert use the same handle, and the check runs before it is closed.
        boolean isExist = codeExists(db, codeEntry.getId());
        Logger.logInfo(TAG,"isExist : "+isExist);
        if(!isExist) {
            ContentValues values = new ContentValues();
            values.put("CodeID", codeEntry.getId());
            values.put("ProjectID", codeEntry.getProjectId());
            values.put("Code", codeEntry.getCode());
            values.put("CodeType", codeEntry.getType());

            // Insert the new row
            long newRowId = db.insert("ak_codes", null, values);
            db.close();
            return newRowId;
        } else {
            return -1L;
        }
    }

    /**
     * Replaces only the Code text of the row matched by CodeID, leaving ProjectID and CodeType as
     * stored. Returns true when at least one row changed, so an unknown ID gives false.
     */
    public static boolean updateCode(ProjectDatabaseHelper projectDatabaseHelper, CodeEntry codeEntry){
        // Runs first on its own handle and bumps the project's LastUpdated even when no code row
        // then matches.
        ProjectDao.updateLastUpdated(projectDatabaseHelper, codeEntry.getProjectId());
        SQLiteDatabase db = projectDatabaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Code", codeEntry.getCode());
        int rowsAffected = db.update("ak_codes",values,"CodeID="+codeEntry.getId(),null);
        db.close();
        if(rowsAffected >0){
            return true;
        }else{
            return false;
        }
    }
}
