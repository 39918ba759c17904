-- The schema of the Oracle databases, in plain Oracle DDL: the tables with the columns the
-- library reads and writes, and the sequences. The Oracle stand-in (stubs/) loads it once when it
-- creates its database.

-- Pools and SQL plumbing (P1-P6)
CREATE TABLE tnp_eca (
    eca_id      NUMBER(10),
    name        VARCHAR2(100)
);
CREATE SEQUENCE addrcatid_seq;
CREATE SEQUENCE addressid_seq;
CREATE SEQUENCE addrinfoid_seq;
CREATE SEQUENCE alertid_seq;
CREATE SEQUENCE category_id_seq;
CREATE SEQUENCE communityid_seq;
CREATE SEQUENCE group_member_seq;
CREATE SEQUENCE groupid_seq;
CREATE SEQUENCE hier_id_seq;
CREATE SEQUENCE lg_seq;
CREATE SEQUENCE messageid_seq;
CREATE SEQUENCE optionid_seq;
CREATE SEQUENCE phonecatid_seq;
CREATE SEQUENCE phoneid_seq;
CREATE SEQUENCE poi_id_seq;
CREATE SEQUENCE stopid_seq;
CREATE SEQUENCE syslog_seq;
CREATE SEQUENCE tripid_seq;
CREATE SEQUENCE userid_seq;

-- Real-time server data (R1-R4)
CREATE TABLE tn_data_repository (
    min             VARCHAR2(64),
    object_data     BLOB,
    date_created    DATE
);
CREATE TABLE tn_destination_obj (
    min             VARCHAR2(64),
    destination     BLOB,
    date_created    DATE
);
CREATE TABLE tn_solution_set_obj (
    min             VARCHAR2(64),
    solution_set    BLOB,
    date_created    DATE
);
CREATE TABLE tn_resource_map (
    min             VARCHAR2(64),
    key             VARCHAR2(64),
    value           VARCHAR2(255),
    date_created    DATE
);
CREATE TABLE tn_lg_def (
    lg_id           NUMBER(10),
    lg_name         VARCHAR2(64),
    lg_type         VARCHAR2(64),
    lg_ip           VARCHAR2(64),
    lg_port         NUMBER(6),
    carrier_id      VARCHAR2(32),
    identity_name   VARCHAR2(64),
    identity_pwd    VARCHAR2(64),
    default_ind     VARCHAR2(1),
    update_time     DATE
);
CREATE TABLE tn_min_lg (
    min_id          VARCHAR2(64),
    mapped_min      VARCHAR2(64),
    lg_id           NUMBER(10),
    create_time     DATE DEFAULT SYSDATE,
    update_time     DATE DEFAULT SYSDATE
);
CREATE TABLE tn_lg_type (
    lg_id           NUMBER(10),
    lg_name         VARCHAR2(64),
    lg_type         VARCHAR2(64),
    lg_ip           VARCHAR2(64),
    lg_port         NUMBER(6),
    identity_name   VARCHAR2(64),
    identity_pwd    VARCHAR2(64),
    update_time     DATE DEFAULT SYSDATE
);
CREATE TABLE TN_LGTYPE (
    ID              NUMBER(10),
    LG_TYPE         VARCHAR2(64),
    LG_NAME         VARCHAR2(64),
    IP              VARCHAR2(64),
    PORT            NUMBER(6),
    PASSWORD        VARCHAR2(64),
    USER_ID         VARCHAR2(64)
);
CREATE TABLE tn_pde_device (
    device_id       NUMBER(10) PRIMARY KEY,
    port            NUMBER(6),
    pde_id          NUMBER(10),
    error_size_id   NUMBER(10),
    relay_ip        VARCHAR2(64),
    relay_port      NUMBER(6),
    comments        VARCHAR2(255),
    update_time     DATE DEFAULT SYSDATE,
    device_type_id  NUMBER(10)
);
CREATE TABLE tn_pde_def (
    pde_id          NUMBER(10),
    pde_name        VARCHAR2(64)
);
CREATE TABLE tn_pde_error_size_def (
    error_size_id   NUMBER(10),
    error_size_name VARCHAR2(64),
    error_value     NUMBER(10)
);
CREATE TABLE tn_device_type_def (
    device_type_id  NUMBER(10),
    device_type_name VARCHAR2(64)
);
CREATE TABLE tn_min_pde_binding (
    mobile_id_num   VARCHAR2(64) PRIMARY KEY,
    device_id       NUMBER(10),
    update_time     DATE DEFAULT SYSDATE
);
CREATE SEQUENCE lg_type;
CREATE SEQUENCE device_id_seq;
