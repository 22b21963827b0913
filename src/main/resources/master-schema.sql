-- The master database schema (MariaDB / MySQL)

CREATE TABLE IF NOT EXISTS co_code (
    table_name VARCHAR(64) NOT NULL,
    column_name VARCHAR(64) NOT NULL,
    code SMALLINT NOT NULL,
    code_name VARCHAR(64),
    short_name VARCHAR(32),
    code_description VARCHAR(255),
    PRIMARY KEY (table_name, column_name, code)
);

CREATE TABLE IF NOT EXISTS dbs_auto_increment (
    tablename VARCHAR(64) NOT NULL PRIMARY KEY,
    nextvalue BIGINT NOT NULL
);

CREATE TABLE IF NOT EXISTS dbs_config (
    config_no INT NOT NULL PRIMARY KEY,
    config_name VARCHAR(64),
    version FLOAT,
    type_code VARCHAR(32),
    config_status_code SMALLINT,
    root_element_no INT,
    config_doc TEXT,
    deploy_timestamp DATETIME NULL,
    last_update DATETIME NULL
);

CREATE TABLE IF NOT EXISTS dbs_config_element_type (
    element_type_no INT NOT NULL PRIMARY KEY,
    element_type_name VARCHAR(64),
    element_type_description VARCHAR(255),
    element_type_template TEXT
);

CREATE TABLE IF NOT EXISTS dbs_config_element (
    element_no INT NOT NULL PRIMARY KEY,
    parent_element_no INT,
    element_type_no INT,
    element_name VARCHAR(64),
    element_content TEXT,
    config_no INT
);

CREATE TABLE IF NOT EXISTS dbs_server_acl (
    acl_no INT NOT NULL PRIMARY KEY,
    ip_mask VARCHAR(64)
);

-- servers on this machine may authenticate with the nameserver
INSERT IGNORE INTO dbs_server_acl (acl_no, ip_mask) VALUES (1, '127.0.0.0/8');

CREATE TABLE IF NOT EXISTS dbs_server_member (
    member_no INT NOT NULL PRIMARY KEY,
    member_id VARCHAR(64),
    member_name VARCHAR(64),
    type_code SMALLINT,
    ip_address VARCHAR(64),
    public_ip_address VARCHAR(64),
    port INT,
    admin_port INT,
    role VARCHAR(32),
    status_code INT,
    start_time BIGINT,
    last_update_time BIGINT
);

CREATE TABLE IF NOT EXISTS dbs_server_member_allocation_control (
    allocation_control_no INT NOT NULL PRIMARY KEY,
    type_code SMALLINT,
    last_member_no INT,
    last_allocation_timestamp BIGINT
);

CREATE TABLE IF NOT EXISTS dbs_topic (
    topic_no INT NOT NULL PRIMARY KEY,
    topic_name VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS dbs_server_member_topic (
    server_member_topic_no INT NOT NULL PRIMARY KEY,
    topic_no INT,
    member_no INT
);
