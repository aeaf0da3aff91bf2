/*
 * Eager singleton holding a database path; getDbPath returns null until setDbPath has been called.
 */
package com.obnedor.server.dbase;

public class DBConfig {
    private static final DBConfig instance = new DBConfig();
    private String dbPath;

    public static DBConfig getInstance() {
        return instance;
    }

    public String getDbPath() {
        return dbPath;
    }

    public void setDbPath(String dbPath) {
        this.dbPath = dbPath;
    }
}
