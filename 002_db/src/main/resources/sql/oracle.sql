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

-- users and logins (U1, U2)
-- tn_user and tn_login carry every column the code base reads or writes (user, billing, address,
-- msg, telenav, teletraffic). tn_login has no create_time: BillingManager orders a join of
-- tn_login and tnp_trackable by an unqualified create_time.
CREATE TABLE tn_user (
    user_id             NUMBER(10) PRIMARY KEY,
    user_type_id        NUMBER(5),
    appellation_id      NUMBER(5),
    first_name          VARCHAR2(100),
    last_name           VARCHAR2(100),
    middle_name         VARCHAR2(100),
    suffix              VARCHAR2(20),
    initl               VARCHAR2(10),
    title               VARCHAR2(50),
    active_ind          VARCHAR2(10),
    password_question   VARCHAR2(200),
    password_answer     VARCHAR2(200),
    email               VARCHAR2(200),
    traffic_state       VARCHAR2(20),
    traffic_market      VARCHAR2(100),
    carrier_id          NUMBER(10),
    device_id           NUMBER(10),
    wap_alert_ind       VARCHAR2(1),
    home_address_id     NUMBER(10),
    work_address_id     NUMBER(10),
    create_time         DATE,
    update_time         DATE
);
CREATE TABLE tn_login (
    user_id                     NUMBER(10),
    login_name                  VARCHAR2(100),
    password                    VARCHAR2(100),
    eq_password                 VARCHAR2(100),
    update_time                 DATE,
    last_login_time             DATE,
    tln_status                  NUMBER(5),
    tln_start_date              DATE,
    tln_expiration_date         DATE,
    tln_curr_expiration_date    DATE,
    tln_msg_read                NUMBER(1),
    tln_user_family             VARCHAR2(50)
);
CREATE TABLE tn_handheld_login (
    user_id             NUMBER(10),
    subscriber_no       VARCHAR2(50),
    carrier_id          NUMBER(10),
    last_login_time     DATE
);
-- Owned by the address area (A1, A2): the columns that UserManagerImp.updateUser's sync of the
-- registration profile (AbManagerImpBase.syncUserAddrInfo) reads and writes.
CREATE TABLE tn_address_info (
    address_info_id     NUMBER(10),
    appellation_id      NUMBER(5),
    first_name          VARCHAR2(100),
    last_name           VARCHAR2(100),
    middle_name         VARCHAR2(100),
    title               VARCHAR2(50),
    company             VARCHAR2(100),
    email               VARCHAR2(200),
    email2              VARCHAR2(200),
    url                 VARCHAR2(200),
    home_address_id     NUMBER(10),
    work_address_id     NUMBER(10),
    user_id             NUMBER(10),
    category_id         NUMBER(5),
    user_ind            VARCHAR2(1),
    create_time         DATE,
    update_time         DATE
);
CREATE TABLE tn_phone (
    phone_id            NUMBER(10),
    address_info_id     NUMBER(10),
    category_id         NUMBER(5),
    country_code        VARCHAR2(10),
    area_code           VARCHAR2(10),
    phone_number        VARCHAR2(20),
    extension           VARCHAR2(10)
);
CREATE TABLE tn_addrbook (
    addrbook_id         NUMBER(10),
    category_id         NUMBER(5),
    address_type        NUMBER(5),
    appellation_id      NUMBER(5),
    reg_info_user_id    NUMBER(10),
    first_name          VARCHAR2(100),
    last_name           VARCHAR2(100),
    middle_name         VARCHAR2(100),
    title               VARCHAR2(50),
    company             VARCHAR2(100),
    email               VARCHAR2(200),
    url                 VARCHAR2(200),
    lat                 NUMBER,
    lon                 NUMBER,
    geo_coding_source   VARCHAR2(20),
    street              VARCHAR2(200),
    street2             VARCHAR2(200),
    suite               VARCHAR2(50),
    pobox               VARCHAR2(50),
    city                VARCHAR2(100),
    province            VARCHAR2(50),
    postal_code         VARCHAR2(20),
    country             VARCHAR2(50)
);

-- diagnostics, saved routes, feedback (O1-O3)
-- tn_system_log and tn_hmf_config (pool myhmf); hmf_data holds one Java-serialized object.
CREATE TABLE tn_system_log (
    log_id              NUMBER(10),
    cust_id             VARCHAR2(50),
    sys_id              VARCHAR2(50),
    app_time            NUMBER(19),
    host_ip             VARCHAR2(50),
    category            VARCHAR2(50),
    severity            NUMBER(2),
    message             VARCHAR2(4000),
    create_time         DATE
);
CREATE TABLE tn_hmf_config (
    hmf_instance_id     VARCHAR2(100),
    hmf_data            BLOB
);
-- tn_user_session and tn_user_route (pool infonxx): user ids are text, create_time is the
-- caller's timestamp as a number.
CREATE SEQUENCE session_seq;
CREATE TABLE tn_user_session (
    session_id          NUMBER(19),
    user_id             VARCHAR2(50),
    create_time         NUMBER(19)
);
CREATE TABLE tn_user_route (
    user_id             VARCHAR2(50),
    orig                VARCHAR2(400),
    dest                VARCHAR2(400),
    route               CLOB,
    route_type          NUMBER(5),
    status              NUMBER(5),
    create_time         NUMBER(19)
);
-- feedback topics and answers (pool mypna); tn_feedback_data.id is the topic's id.
CREATE TABLE tn_telenav_feedback (
    id                  NUMBER(10),
    subject             VARCHAR2(400),
    answers             VARCHAR2(4000),
    version             VARCHAR2(20),
    locale              VARCHAR2(20),
    display_order       NUMBER(5)
);
CREATE TABLE tn_feedback_data (
    id                  NUMBER(10),
    userid              NUMBER(10),
    answer              VARCHAR2(4000)
);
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
