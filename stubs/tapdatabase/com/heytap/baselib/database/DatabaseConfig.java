// Stand-in for the TapDatabase library's settings (not served): file name, schema version and the
// entity classes, one table each. A schema change drops and recreates the tables.
package com.heytap.baselib.database;

public class DatabaseConfig {
    private final String dbName;
    private final int dbVersion;
    private final Class<?>[] entityClasses;

    public DatabaseConfig(String dbName, int dbVersion, Class<?>[] entityClasses) {
        this.dbName = dbName;
        this.dbVersion = dbVersion;
        this.entityClasses = entityClasses;
    }

    /** The callback is the caller's own downgrade log; the schema is recreated either way. */
    public DatabaseConfig(String dbName, int dbVersion, Class<?>[] entityClasses, Object downgradeCallback) {
        this(dbName, dbVersion, entityClasses);
    }

    public String getDbName() {
        return dbName;
    }

    public int getDbVersion() {
        return dbVersion;
    }

    public Class<?>[] getEntityClasses() {
        return entityClasses;
    }
}
