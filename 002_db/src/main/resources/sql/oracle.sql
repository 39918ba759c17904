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

-- trips, recent stops and favourites (T1-T3)
-- tn_address belongs to the address area (A1); defined here with the columns the trip code uses
-- until that area lands it.
CREATE TABLE tn_address (
    address_id        NUMBER(12) PRIMARY KEY,
    street            VARCHAR2(200),
    street2           VARCHAR2(200),
    suite             VARCHAR2(50),
    pobox             VARCHAR2(50),
    city              VARCHAR2(100),
    province          VARCHAR2(50),
    postal_code       VARCHAR2(20),
    country           VARCHAR2(50),
    geo_coding_source VARCHAR2(50),
    time_zone_id      NUMBER(6),
    lat               NUMBER,
    lon               NUMBER,
    valid_ind         NUMBER(2),
    update_time       DATE,
    create_time       DATE
);
CREATE TABLE tn_trip (
    trip_id           NUMBER(12) PRIMARY KEY,
    user_id           NUMBER(12),
    label             VARCHAR2(100),
    trip_seq          NUMBER(6),
    last_access_time  DATE,
    option_id         NUMBER(6),
    recent_trip_ind   CHAR(1),
    update_time       DATE,
    create_time       DATE
);
CREATE TABLE tn_stop (
    stop_id           NUMBER(12) PRIMARY KEY,
    label             VARCHAR2(100),
    user_id           NUMBER(12),
    address_id        NUMBER(12),
    recent_stop_ind   CHAR(1),
    update_time       DATE,
    create_time       DATE
);
CREATE TABLE tn_trip_stop (
    trip_id           NUMBER(12),
    stop_id           NUMBER(12),
    stop_seq          NUMBER(6),
    update_time       DATE,
    create_time       DATE
);
-- one serialized java.util.Vector of Trip per user
CREATE TABLE tn_recent_trips_data (
    user_id           NUMBER(12) PRIMARY KEY,
    recent_trips      BLOB
);
-- recent stops (address held in the row; the recent_stop_id is also the stop's address id);
-- sync_ts is the client's time stamp of the last insert or promotion
CREATE TABLE tn_recent_stops (
    recent_stop_id    NUMBER(12) PRIMARY KEY,
    user_id           NUMBER(12),
    label             VARCHAR2(100),
    recent_seq        NUMBER(12),
    source_flag       VARCHAR2(10),
    create_time       DATE,
    update_time       DATE,
    street            VARCHAR2(200),
    street2           VARCHAR2(200),
    suite             VARCHAR2(50),
    pobox             VARCHAR2(50),
    city              VARCHAR2(100),
    province          VARCHAR2(50),
    postal_code       VARCHAR2(20),
    country           VARCHAR2(50),
    time_zone_id      NUMBER(6),
    lat               NUMBER,
    lon               NUMBER,
    valid_ind         VARCHAR2(10),
    geo_coding_source VARCHAR2(50),
    sync_ts           NUMBER(20)
);
-- the deletions that pkg_recent_stop.sync_recent_stops reports: which stop, when (the client's
-- time stamp) and by which source
CREATE TABLE tn_recent_stops_deleted (
    recent_stop_id    NUMBER(12),
    user_id           NUMBER(12),
    source_flag       VARCHAR2(10),
    sync_ts           NUMBER(20)
);
CREATE TABLE tn_my_favorite (
    my_favorite_id    NUMBER(12) PRIMARY KEY,
    user_id           NUMBER(12),
    label             VARCHAR2(100),
    favorite_seq      NUMBER(12),
    source_flag       VARCHAR2(10),
    create_time       DATE,
    update_time       DATE,
    street            VARCHAR2(200),
    street2           VARCHAR2(200),
    suite             VARCHAR2(50),
    pobox             VARCHAR2(50),
    city              VARCHAR2(100),
    province          VARCHAR2(50),
    postal_code       VARCHAR2(20),
    country           VARCHAR2(50),
    time_zone_id      NUMBER(6),
    lat               NUMBER,
    lon               NUMBER,
    valid_ind         VARCHAR2(10),
    geo_coding_source VARCHAR2(50),
    sync_ts           NUMBER(20)
);
CREATE TABLE tn_my_favorite_deleted (
    my_favorite_id    NUMBER(12),
    user_id           NUMBER(12),
    source_flag       VARCHAR2(10),
    sync_ts           NUMBER(20)
);
CREATE SEQUENCE recentstopid_seq;
CREATE SEQUENCE myfavoriteid_seq;
