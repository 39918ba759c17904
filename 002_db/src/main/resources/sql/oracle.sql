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

-- Address books, billing addresses and re-geocoding (A1-A4)
-- tn_address is shared: trips (tn_stop), messages (event address) and billing read it too.
CREATE TABLE tn_address (
    address_id          NUMBER(19) PRIMARY KEY,
    street              VARCHAR2(200),
    street2             VARCHAR2(200),
    suite               VARCHAR2(50),
    pobox               VARCHAR2(50),
    city                VARCHAR2(100),
    province            VARCHAR2(50),
    postal_code         VARCHAR2(20),
    country             VARCHAR2(50),
    geo_coding_source   VARCHAR2(50),
    time_zone_id        NUMBER(10),
    lat                 NUMBER,
    lon                 NUMBER,
    valid_ind           NUMBER(10),
    update_time         DATE,
    create_time         DATE
);
CREATE TABLE tn_address_info (
    address_info_id     NUMBER(19) PRIMARY KEY,
    appellation_id      NUMBER(10),
    first_name          VARCHAR2(100),
    last_name           VARCHAR2(100),
    middle_name         VARCHAR2(100),
    title               VARCHAR2(100),
    company             VARCHAR2(200),
    email               VARCHAR2(200),
    email2              VARCHAR2(200),
    url                 VARCHAR2(200),
    home_address_id     NUMBER(19),
    work_address_id     NUMBER(19),
    user_id             NUMBER(19),
    category_id         NUMBER(10),
    user_ind            CHAR(1),
    create_time         DATE,
    update_time         DATE
);
CREATE TABLE tn_phone (
    phone_id            NUMBER(19) PRIMARY KEY,
    country_code        VARCHAR2(10),
    area_code           VARCHAR2(10),
    phone_number        VARCHAR2(30),
    extension           VARCHAR2(10),
    category_id         NUMBER(10),
    address_info_id     NUMBER(19),
    update_time         DATE,
    create_time         DATE
);
-- also read by the POI code (PoiManagerGenerator.fetchPoiByZipcode, joined on city and province)
CREATE TABLE tn_postal_code (
    postal_code         VARCHAR2(20),
    city                VARCHAR2(100),
    province            VARCHAR2(50),
    country             VARCHAR2(50)
);
CREATE TABLE tn_addrbook (
    addrbook_id         NUMBER(19) PRIMARY KEY,
    category_id         NUMBER(10),
    address_type        NUMBER(10),
    appellation_id      NUMBER(10),
    reg_info_user_id    NUMBER(19),
    first_name          VARCHAR2(100),
    last_name           VARCHAR2(100),
    middle_name         VARCHAR2(100),
    title               VARCHAR2(100),
    company             VARCHAR2(200),
    email               VARCHAR2(200),
    url                 VARCHAR2(200),
    lat                 NUMBER,
    lon                 NUMBER,
    geo_coding_source   VARCHAR2(50),
    street              VARCHAR2(200),
    street2             VARCHAR2(200),
    suite               VARCHAR2(50),
    pobox               VARCHAR2(50),
    city                VARCHAR2(100),
    province            VARCHAR2(50),
    postal_code         VARCHAR2(20),
    country             VARCHAR2(50),
    time_zone_id        NUMBER(10),
    valid_ind           NUMBER(10),
    update_time         DATE,
    create_time         DATE
);
CREATE TABLE tn_addrbook_phone (
    phone_id            NUMBER(19) PRIMARY KEY,
    country_code        VARCHAR2(10),
    area_code           VARCHAR2(10),
    phone_number        VARCHAR2(30),
    extension           VARCHAR2(10),
    category_id         NUMBER(10),
    addrbook_id         NUMBER(19),
    update_time         DATE,
    create_time         DATE
);
CREATE TABLE tn_user_addrbook (
    user_addrbook_id    NUMBER(19) PRIMARY KEY,
    addrbook_id         NUMBER(19),
    user_id             NUMBER(19),
    is_owner            NUMBER(1),
    create_time         DATE
);
CREATE TABLE tn_group_addrbook (
    group_addrbook_id   NUMBER(19),
    group_id            NUMBER(19),
    addrbook_id         NUMBER(19),
    is_owner            NUMBER(1),
    create_time         DATE
);
CREATE TABLE tn_billing_address (
    address_id          NUMBER(19) PRIMARY KEY,
    street              VARCHAR2(200),
    street2             VARCHAR2(200),
    suite               VARCHAR2(50),
    pobox               VARCHAR2(50),
    city                VARCHAR2(100),
    province            VARCHAR2(50),
    postal_code         VARCHAR2(20),
    country             VARCHAR2(50),
    geo_coding_source   VARCHAR2(50),
    time_zone_id        NUMBER(10),
    lat                 NUMBER,
    lon                 NUMBER,
    valid_ind           NUMBER(10),
    update_time         DATE,
    create_time         DATE
);
CREATE SEQUENCE tn_addrbook_id_seq;
CREATE SEQUENCE tn_addrbook_phone_id_seq;
CREATE SEQUENCE tn_user_addrbook_id_seq;
CREATE SEQUENCE tn_billing_address_id_seq;
-- tn_user belongs to the users area (issue 5); only the columns the address code reads and writes
CREATE TABLE tn_user (
    user_id             NUMBER(19) PRIMARY KEY,
    first_name          VARCHAR2(100),
    last_name           VARCHAR2(100),
    middle_name         VARCHAR2(100),
    email               VARCHAR2(200),
    home_address_id     NUMBER(19),
    work_address_id     NUMBER(19),
    create_time         DATE,
    update_time         DATE
);
