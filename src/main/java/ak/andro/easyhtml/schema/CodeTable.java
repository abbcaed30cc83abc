/*
 * Supplies the CREATE TABLE statement for ak_codes, keyed by CodeID.
 */
package ak.andro.easyhtml.schema;

public class CodeTable {

    public static String getCreateTableSql() {
        return "CREATE TABLE ak_codes(CodeID INTEGER PRIMARY KEY,ProjectID INTEGER,Code TEXT,CodeType TEXT)";
    }
}
