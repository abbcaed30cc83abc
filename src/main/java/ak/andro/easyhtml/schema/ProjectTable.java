/*
 * Supplies the CREATE TABLE statement for ak_projects; each Has flag must be 0 or 1, and isDeleted
 * defaults to 0 when an insert omits it.
 */
package ak.andro.easyhtml.schema;

public class ProjectTable {
    public static String getCreateTableSql() {
        return "CREATE TABLE ak_projects(ProjectID INTEGER PRIMARY KEY,Title TEXT,HasHTML  BOOLEAN NOT NULL CHECK (HasHTML IN (0,1)),HasJS  BOOLEAN NOT NULL CHECK (HasJS IN (0,1)),HasCSS  BOOLEAN NOT NULL CHECK (HasCSS IN (0,1)), Type TEXT, Created TEXT, LastUpdated TEXT, LastSynced TEXT,isDeleted BOOLEAN NOT NULL DEFAULT 0, DeletedOn TEXT)";
    }
}
