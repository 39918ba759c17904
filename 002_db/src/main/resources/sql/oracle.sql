-- The schema of the Oracle databases, in plain Oracle DDL: the tables with the columns the
-- library reads and writes, and the sequences. The Oracle stand-in (stubs/) loads it once when it
-- creates its database.

-- Pools and SQL plumbing (P1-P6)
CREATE TABLE tnp_eca (
    eca_id      NUMBER(10),
    name        VARCHAR2(100)
);
-- one serialized object per row, as TNBlob writes (setBytes) and reads (getBytes) it
CREATE TABLE tnp_blob (
    blob_id     NUMBER(10),
    blob_data   BLOB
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

-- Traffic (F1-F8)
CREATE TABLE tn_traffic_incident (
    incident_id         NUMBER(12),
    extern_inc_id       NUMBER(12),
    location_id         NUMBER(12),
    backup_loc_id       NUMBER(12),
    incident_type       NUMBER(6),
    update_time         DATE,
    expected_endtime    DATE,
    report_time         DATE,
    main_road           VARCHAR2(100),
    cross_road1         VARCHAR2(100),
    cross_road1_alias   VARCHAR2(100),
    cross_road2         VARCHAR2(100),
    backup_road         VARCHAR2(100),
    ramp                NUMBER(6),
    lat                 NUMBER,
    lon                 NUMBER,
    backup_lat          NUMBER,
    backup_lon          NUMBER,
    reported_by         VARCHAR2(100),
    impact_type         NUMBER(6),
    incident_descr      VARCHAR2(1000),
    region_name         VARCHAR2(100),
    duration            NUMBER(10),
    travel_direction    VARCHAR2(10),
    loc_qualifier       NUMBER(6),
    itis_msg_code       NUMBER(10),
    extent_direction    NUMBER(6),
    extent_value        NUMBER(6),
    diversion           NUMBER(6),
    location_group      NUMBER(10),
    priority_code       NUMBER(6),
    region_code         NUMBER(10),
    template            NUMBER(6),
    rwa                 NUMBER(6),
    news                NUMBER(6),
    market              VARCHAR2(10),
    timezone            NUMBER(3),
    delay               NUMBER(10),
    text_1              VARCHAR2(100),
    text_2              VARCHAR2(100),
    -- set by the database when the row is added (isDataUpdated)
    create_time         DATE DEFAULT SYSDATE,
    -- TrafficProxyManagerImp's join to tn_itis_msg_type.code
    itis_msg_type       NUMBER(10)
);
CREATE TABLE tn_itis_message (
    itis_msg_code       NUMBER(10),
    message             VARCHAR2(500)
);
CREATE TABLE tn_itis_msg_type (
    code                NUMBER(10),
    message             VARCHAR2(500)
);
-- area2 is read by fetchLocation, area_2 by getMarketCode(state, city)
CREATE TABLE tn_location (
    location_id         NUMBER(12),
    market              VARCHAR2(10),
    type_code           NUMBER(10),
    name                VARCHAR2(100),
    name2               VARCHAR2(100),
    xstreet             VARCHAR2(100),
    xstreet2            VARCHAR2(100),
    prev_id             NUMBER(12),
    next_id             NUMBER(12),
    segment_id          NUMBER(12),
    alias               VARCHAR2(100),
    alias2              VARCHAR2(100),
    direction           VARCHAR2(10),
    oneway_ind          VARCHAR2(10),
    second_dir          NUMBER(6),
    area                VARCHAR2(100),
    area2               VARCHAR2(100),
    area_2              VARCHAR2(100),
    lat                 NUMBER,
    lon                 NUMBER,
    applies_to          NUMBER(12),
    u_id                NUMBER(12),
    geo_key             VARCHAR2(100),
    exit_no             VARCHAR2(20),
    area_ref            VARCHAR2(100),
    segment_text        VARCHAR2(200),
    location_tag        VARCHAR2(100),
    crossroad1_alias    VARCHAR2(100),
    profile             VARCHAR2(100),
    loc_group           VARCHAR2(100),
    total_count         NUMBER(10),
    state               VARCHAR2(10)
);
-- incident_id 0: no incident on this point of the route (the batch resets it to 0)
CREATE TABLE tn_traffic_route (
    user_id             NUMBER(12),
    trip_id             NUMBER(12),
    market              VARCHAR2(10),
    location_id         NUMBER(12),
    incident_id         NUMBER(12) DEFAULT 0,
    alert_flag          VARCHAR2(10),
    alert_id            NUMBER(12)
);
CREATE TABLE tn_my_traffic (
    user_id             NUMBER(12),
    name                VARCHAR2(100),
    market              VARCHAR2(10),
    type                NUMBER(2),
    trip_id             NUMBER(12),
    alert_id            NUMBER(12),
    alert_flag          VARCHAR2(10)
);
CREATE TABLE tn_traffic_alert (
    alert_id            NUMBER(12),
    mon_start           DATE,
    mon_end             DATE,
    tue_start           DATE,
    tue_end             DATE,
    wed_start           DATE,
    wed_end             DATE,
    thu_start           DATE,
    thu_end             DATE,
    fri_start           DATE,
    fri_end             DATE,
    sat_start           DATE,
    sat_end             DATE,
    sun_start           DATE,
    sun_end             DATE,
    start_time          DATE,
    end_time            DATE,
    email               VARCHAR2(200),
    timezone            VARCHAR2(10)
);
-- addNewAlerts adds rows as NEW; getAlerts moves them to CONFIRMED, then FAILED
CREATE TABLE tn_alert_status (
    user_id             NUMBER(12),
    market              VARCHAR2(10),
    name                VARCHAR2(100),
    type                NUMBER(2),
    alert_id            NUMBER(12),
    trip_id             NUMBER(12),
    location_id         NUMBER(12),
    incident_id         NUMBER(12),
    status              VARCHAR2(20) DEFAULT 'NEW'
);
CREATE TABLE tn_city_centroid (
    city_name           VARCHAR2(100),
    state_name          VARCHAR2(10),
    city_lat            NUMBER,
    city_lon            NUMBER
);
CREATE TABLE tn_market_def (
    market              VARCHAR2(10),
    market_desc         VARCHAR2(100)
);
CREATE TABLE tn_areacode_market (
    area_code           VARCHAR2(10),
    market              VARCHAR2(10)
);
-- tn_user belongs to the users area (issue 5); here only the column PersonalTrafficManagerImp reads
CREATE TABLE tn_user (
    user_id             NUMBER(12),
    traffic_market      VARCHAR2(10)
);
