-- The schema of pool mysqlrts (MariaDB on localhost, database and user mysqlrts), loaded by
-- scripts/test: MySQLDBProxy's store of one Java-serialized object per phone (MIN), written by an
-- update and, when that finds no row, an insert.
CREATE TABLE IF NOT EXISTS tn_data_repository (
    min             VARCHAR(32) NOT NULL PRIMARY KEY,
    object_data     LONGBLOB,
    date_created    DATETIME
);
CREATE TABLE IF NOT EXISTS tn_destination_obj (
    min             VARCHAR(32) NOT NULL PRIMARY KEY,
    destination     LONGBLOB,
    date_created    DATETIME
);
