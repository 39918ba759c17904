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

-- messages, handset messages, location permissions, handset preferences (M1-M4)
-- msg (MsgManagerImp): a message with no community_id is an inbox message; new_message_ind is
-- 'Y' or NULL; attachment_type_id 1 poi, 2 trip, else address info.
CREATE TABLE tn_message (
    message_id              NUMBER(10) PRIMARY KEY,
    community_id            NUMBER(10),
    user_id                 NUMBER(10),
    subject                 VARCHAR2(200),
    event_address_id        NUMBER(10),
    event_location_name     VARCHAR2(200),
    event_location_phone    VARCHAR2(50),
    contact_name            VARCHAR2(200),
    contact_phone           VARCHAR2(50),
    event_time              DATE,
    message                 VARCHAR2(4000),
    wap_alert_ind           VARCHAR2(1),
    create_time             DATE
);
CREATE TABLE tn_mypna_recipient (
    message_id          NUMBER(10),
    user_id             NUMBER(10),
    new_message_ind     VARCHAR2(1),
    update_time         DATE
);
CREATE TABLE tn_recipient (
    message_id          NUMBER(10),
    recipient_type_id   NUMBER(5),
    recipient_id        NUMBER(10),
    recipient           VARCHAR2(200)
);
CREATE TABLE tn_attachment (
    message_id          NUMBER(10),
    attachment_id       NUMBER(10),
    attachment_type_id  NUMBER(5)
);
CREATE TABLE tn_group (
    group_id            NUMBER(10) PRIMARY KEY,
    group_name          VARCHAR2(100),
    user_id             NUMBER(10),
    update_time         DATE,
    create_time         DATE
);
CREATE TABLE tn_group_member (
    group_member_id     NUMBER(10) PRIMARY KEY,
    group_id            NUMBER(10),
    first_name          VARCHAR2(100),
    last_name           VARCHAR2(100),
    email               VARCHAR2(200),
    phone               VARCHAR2(50),
    user_id             NUMBER(10),
    update_time         DATE,
    create_time         DATE
);
CREATE TABLE tn_community (
    community_id        NUMBER(10) PRIMARY KEY,
    community_name      VARCHAR2(100),
    password            VARCHAR2(100),
    user_id             NUMBER(10),
    update_time         DATE,
    create_time         DATE
);
CREATE TABLE tn_community_member (
    community_id        NUMBER(10),
    user_id             NUMBER(10),
    wap_alert_ind       VARCHAR2(1),
    update_time         DATE,
    create_time         DATE,
    PRIMARY KEY (community_id, user_id)
);
-- Owned by the address area (A1, A2): the columns of AbManagerImpBase.addAddress and
-- fetchAddress (the event address of a message, the address of a handset message).
CREATE TABLE tn_address (
    address_id          NUMBER(10) PRIMARY KEY,
    street              VARCHAR2(200),
    street2             VARCHAR2(200),
    suite               VARCHAR2(50),
    pobox               VARCHAR2(50),
    city                VARCHAR2(100),
    province            VARCHAR2(50),
    postal_code         VARCHAR2(20),
    country             VARCHAR2(50),
    geo_coding_source   VARCHAR2(20),
    time_zone_id        NUMBER(5),
    lat                 NUMBER,
    lon                 NUMBER,
    valid_ind           VARCHAR2(1),
    update_time         DATE,
    create_time         DATE
);
-- telenav.msg: the inserts of tn_telenav_message, tn_telenav_message_record,
-- tn_telenav_user_family_def, tn_telenav_asst_message and tn_periodic_message have no column
-- list, so the column order is the order of their values. user_id -1 marks a family message.
CREATE SEQUENCE telenav_message_id_seq;
CREATE SEQUENCE telenav_family_id_seq;
CREATE SEQUENCE telenav_record_id_seq;
CREATE TABLE tn_telenav_message (
    message_id          NUMBER(10) PRIMARY KEY,
    priority            NUMBER(5),
    message_type_id     NUMBER(5),
    user_id             NUMBER(10),
    user_family_id      NUMBER(10),
    content             VARCHAR2(4000),
    start_date          DATE,
    expiration_date     DATE,
    ttl                 NUMBER(19),
    address_id          NUMBER(10)
);
CREATE TABLE tn_telenav_message_record (
    record_id           NUMBER(10) PRIMARY KEY,
    message_id          NUMBER(10),
    user_id             NUMBER(10),
    delivered_date      DATE
);
-- the family names that tn_login.tln_user_family holds, read by TeleNavMessage
CREATE TABLE tn_user_family_def (
    tn_user_family_id   NUMBER(10),
    tn_user_family_name VARCHAR2(50)
);
CREATE TABLE tn_telenav_user_family_def (
    user_family_id      NUMBER(10),
    user_family_name    VARCHAR2(50)
);
CREATE TABLE tn_telenav_asst_message (
    user_id             NUMBER(10),
    message_id          NUMBER(10),
    pin                 VARCHAR2(20)
);
-- last_send_time is the caller's timestamp as a number
CREATE TABLE tn_periodic_message (
    user_id             NUMBER(10),
    last_send_time      NUMBER(19)
);
-- telenav.loc: the device address of a user; block is 1 or 0
CREATE TABLE tn_loc_ip (
    user_id             NUMBER(10),
    ip                  VARCHAR2(50),
    port                NUMBER(5),
    block               NUMBER(1),
    create_time         DATE,
    update_time         DATE
);
-- permission 0 deny, 1 ask, 2 grant; time_stamp is the caller's timestamp as a number
CREATE TABLE tn_loc_permission (
    requester_user_id   NUMBER(10),
    requestee_user_id   NUMBER(10),
    permission          NUMBER(2),
    time_stamp          NUMBER(19),
    create_time         DATE,
    update_time         DATE
);
-- telenav.preferences: inserted without a column list
CREATE TABLE tn_telenav_user_preferences (
    user_id             NUMBER(10),
    prompt_level        NUMBER(5),
    language            NUMBER(5),
    disp_continue       NUMBER(5),
    units               NUMBER(5)
);
