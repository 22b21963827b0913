-- The master database schema (MariaDB / MySQL)

CREATE TABLE IF NOT EXISTS dbs_auto_increment (
    tablename VARCHAR(64) NOT NULL PRIMARY KEY,
    nextvalue BIGINT NOT NULL
);
