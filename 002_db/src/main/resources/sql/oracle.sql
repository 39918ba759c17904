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

-- Points of interest (I1-I5)
CREATE TABLE tn_category (
    category_id         NUMBER(10) PRIMARY KEY,
    category_label      VARCHAR2(100),
    category_name       VARCHAR2(400),
    search_key          VARCHAR2(200),
    navigable           NUMBER(1)
);
CREATE TABLE tn_category_hierarchy (
    category_id         NUMBER(10),
    parent_category_id  NUMBER(10),
    hierarchy_id        NUMBER(10),
    version_id          VARCHAR2(10),
    category_label      VARCHAR2(100),
    path                VARCHAR2(400),
    has_children_ind    CHAR(1),
    display_seq         NUMBER(5)
);
CREATE TABLE tn_category_leafs (
    category_id         NUMBER(10),
    leaf_category_id    NUMBER(10),
    hierarchy_id        NUMBER(10)
);
CREATE TABLE tn_poi (
    poi_id              NUMBER(10) PRIMARY KEY,
    latitude            NUMBER,
    longtitude          NUMBER,
    latitude2           NUMBER,
    longtitude2         NUMBER,
    street_no           VARCHAR2(20),
    street              VARCHAR2(100),
    street2             VARCHAR2(100),
    suite               VARCHAR2(20),
    city                VARCHAR2(50),
    province            VARCHAR2(50),
    county              VARCHAR2(50),
    country             VARCHAR2(50),
    postal_code         VARCHAR2(10),
    geo_coding_source   VARCHAR2(20),
    promotion_type_id   NUMBER(10),
    category_id         NUMBER(10),
    category_id2        NUMBER(10),
    category_id3        NUMBER(10),
    display_priority_id NUMBER(10),
    brand_name          VARCHAR2(100),
    feature_name        VARCHAR2(100),
    phone               VARCHAR2(20),
    fax                 VARCHAR2(20),
    url                 VARCHAR2(200),
    audio_id            VARCHAR2(20),
    navigable           NUMBER(1),
    layout_id           VARCHAR2(20),
    vendor_code         VARCHAR2(20),
    gc_successful       NUMBER(1),
    create_date         DATE,
    update_date         DATE
);
-- the per-category POI tables (named in tn_poi_index_table by root category) and the canonical
-- table: the layout of tn_poi; the canonical and airport tables add the stored brand name
CREATE TABLE tn_poi_index_table (
    root_category_id    NUMBER(10),
    poi_table_name      VARCHAR2(30)
);
CREATE TABLE tn_poi_0 AS SELECT * FROM tn_poi WHERE 1 = 0;
CREATE TABLE tn_poi_canonical AS SELECT * FROM tn_poi WHERE 1 = 0;
ALTER TABLE tn_poi_canonical ADD (original_brand_name VARCHAR2(100));
CREATE TABLE tn_poi_airport AS SELECT * FROM tn_poi WHERE 1 = 0;
ALTER TABLE tn_poi_airport ADD (original_brand_name VARCHAR2(100));
CREATE TABLE tn_poi_airport_canonical AS SELECT * FROM tn_poi WHERE 1 = 0;
ALTER TABLE tn_poi_airport_canonical ADD (original_brand_name VARCHAR2(100));
CREATE TABLE tn_canonicalforms (
    brand_name          VARCHAR2(100),
    category_id         NUMBER(10),
    canonical_form      VARCHAR2(100)
);
CREATE TABLE tn_poi_market (
    market_name         VARCHAR2(100),
    market_city         VARCHAR2(50),
    market_state        VARCHAR2(50),
    airport_code        VARCHAR2(10)
);
CREATE TABLE tn_gas_price (
    station_id          VARCHAR2(100),
    gas_type_id         NUMBER(2),
    price               NUMBER(6,3),
    last_update_time    DATE
);
CREATE TABLE tn_gas_type_def (
    gas_type_id         NUMBER(2),
    category_id         NUMBER(10)
);
CREATE TABLE tn_poi_gc_log (
    poi_id              NUMBER(10),
    gc_successful       NUMBER(1),
    status              NUMBER(10),
    create_time         DATE
);
-- owned by the address area (issue 8); the columns the POI and address code read
CREATE TABLE tn_postal_code (
    postal_code         VARCHAR2(10),
    city                VARCHAR2(50),
    province            VARCHAR2(50),
    country             VARCHAR2(50)
);
