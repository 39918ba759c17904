-- The schema of the Oracle databases, in plain Oracle DDL: the tables with the columns the
-- library reads and writes, and the sequences. The Oracle stand-in (stubs/) loads it once when it
-- creates its database.

-- Pools and SQL plumbing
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

-- users and logins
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
-- diagnostics, saved routes, feedback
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
-- trips, recent stops and favourites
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
-- Billing II: CSR, affiliates, shipping, TNT company billing, Nextel cache, carriers, provisioning
-- tnp_trackable: the TNT company phones (billing I reads user_id and deleted).
CREATE TABLE tnp_trackable (
    user_id             NUMBER(12),
    company_id          NUMBER(12),
    deleted             NUMBER(1),
    product_type_id     NUMBER(6),
    create_time         DATE,
    delete_time         DATE
);
CREATE TABLE tn_csr_note (
    note_id             NUMBER(12),
    user_id             NUMBER(12),
    note                VARCHAR2(4000),
    created_time        DATE,
    update_time         DATE,
    last_access_time    DATE,
    noted_by            NUMBER(12)
);
CREATE SEQUENCE note_id;
CREATE TABLE tn_csr_destination (
    dest_id             NUMBER(12),
    user_id             NUMBER(12),
    first_line          VARCHAR2(200),
    last_line           VARCHAR2(200),
    created_time        DATE,
    update_time         DATE,
    last_access_time    DATE
);
CREATE SEQUENCE dest_id;
CREATE TABLE tn_csr_rep (
    csr_rep_id          NUMBER(12),
    login_name          VARCHAR2(64),
    password            VARCHAR2(64),
    first_name          VARCHAR2(64),
    last_name           VARCHAR2(64),
    email               VARCHAR2(100),
    create_time         DATE,
    if_deleted          NUMBER(1),
    user_type           NUMBER(6)
);
CREATE SEQUENCE csr_rep_id_seq;
CREATE TABLE tn_affiliates (
    affiliate_id        VARCHAR2(40),
    affiliate_name      VARCHAR2(100),
    affiliate_passwd    VARCHAR2(64),
    affiliate_email     VARCHAR2(100),
    affiliate_phone     VARCHAR2(40),
    affiliate_taxid     VARCHAR2(40),
    street_addr         VARCHAR2(200),
    city                VARCHAR2(100),
    province            VARCHAR2(40),
    zip                 VARCHAR2(20),
    bank_city           VARCHAR2(100),
    aff_bank_contact    VARCHAR2(100),
    aff_bank_name       VARCHAR2(100),
    aff_bank_phone      VARCHAR2(40),
    bank_province       VARCHAR2(40),
    bank_street_addr    VARCHAR2(200),
    bank_zip            VARCHAR2(20),
    aff_contact         VARCHAR2(100),
    affiliate_type_id   NUMBER(6),
    aff_ref             VARCHAR2(40),
    aff_free_set        NUMBER(6),
    nextel_dealer_manager_name  VARCHAR2(100),
    nextel_dealer_manager_phone VARCHAR2(40),
    nextel_dealer_manager_fax   VARCHAR2(40),
    nextel_dealer_manager_email VARCHAR2(100),
    active_ind          NUMBER(1) DEFAULT 1
);
CREATE TABLE tn_affiliate_storeinfo (
    affiliate_id        VARCHAR2(40),
    store_num           VARCHAR2(40),
    nextel_phone_sold   VARCHAR2(40),
    non_nextel_phone_sold VARCHAR2(40),
    promo_channel       VARCHAR2(100),
    client_industry     VARCHAR2(100),
    carriers            VARCHAR2(200),
    authorized_nextel_dealer VARCHAR2(10)
);
CREATE TABLE tn_aff_freecode (
    affiliate_id        VARCHAR2(40),
    prodcode            VARCHAR2(20)
);
CREATE TABLE tn_affiliate_nodes (
    parent              VARCHAR2(40),
    child               VARCHAR2(40)
);
CREATE TABLE tn_shipping_log (
    shipping_id         NUMBER(12),
    user_id             NUMBER(12),
    billing_id          NUMBER(12),
    date_ordered        DATE,
    shipping_address_id NUMBER(12),
    shipping_method     VARCHAR2(40),
    status              VARCHAR2(20),
    tracking_num        VARCHAR2(64),
    comments            VARCHAR2(4000)
);
CREATE SEQUENCE shipping_id_seq;
CREATE TABLE tn_rma (
    rma_id              NUMBER(12),
    user_id             NUMBER(12),
    issued_time         DATE,
    product_id          NUMBER(12),
    quantity            NUMBER(8),
    product_code        VARCHAR2(20),
    issued_by           NUMBER(12),
    return_type         NUMBER(6),
    comments            VARCHAR2(4000),
    received_time       DATE,
    refunded_time       DATE,
    exchanged_time      DATE,
    amount              NUMBER(12,2),
    return_condition    VARCHAR2(200),
    shipping_id         NUMBER(12)
);
CREATE SEQUENCE rma_id_seq;
CREATE TABLE tnp_company_profile (
    company_id          NUMBER(12),
    user_id             NUMBER(12),
    company_name        VARCHAR2(200),
    billcutoff_date     DATE,
    last_billcutoff_date DATE,
    b_address_id        NUMBER(12),
    s_address_id        NUMBER(12),
    create_time         DATE,
    contact_first_name  VARCHAR2(64),
    contact_last_name   VARCHAR2(64),
    contact_email       VARCHAR2(100),
    contact_phone       VARCHAR2(40),
    contact_fax         VARCHAR2(40),
    company_website     VARCHAR2(200),
    notes               VARCHAR2(4000),
    contact_title       VARCHAR2(64),
    contact_prefix      VARCHAR2(20),
    update_time         DATE,
    company_type        VARCHAR2(20),
    billing_party_id    VARCHAR2(40),
    last_billing_id     NUMBER(12),
    balance_pending     NUMBER(12,2),
    invoice_sending_option VARCHAR2(20)
);
CREATE TABLE tn_purchase_order (
    purchase_order_id   NUMBER(12),
    tax_id              VARCHAR2(40),
    company_name        VARCHAR2(200),
    ref_po_number       VARCHAR2(64),
    billing_id          NUMBER(12),
    contact_name        VARCHAR2(200),
    contact_email       VARCHAR2(100),
    contact_phone       VARCHAR2(40),
    contact_fax         VARCHAR2(40),
    company_website     VARCHAR2(200),
    status_type_id      NUMBER(6),
    create_time         DATE,
    update_time         DATE
);
CREATE SEQUENCE purchase_order_id_seq;
CREATE TABLE tnp_company_payment_log (
    payment_log_id      NUMBER(12),
    company_id          NUMBER(12),
    amount              NUMBER(12,2),
    create_time         DATE,
    payment_method      VARCHAR2(40),
    note                VARCHAR2(4000)
);
CREATE TABLE tnt_csr_tickets (
    ticket_id           NUMBER(12),
    user_id             NUMBER(12),
    company_id          NUMBER(12),
    create_time         DATE,
    priority            VARCHAR2(20),
    action_type_id      NUMBER(6),
    status_type_id      NUMBER(6),
    requester           VARCHAR2(100),
    assigned_to         VARCHAR2(100),
    comments            VARCHAR2(4000),
    reason              VARCHAR2(4000)
);
CREATE SEQUENCE ticket_id_seq;
CREATE TABLE tnt_csr_phone_add_del (
    ticket_id           NUMBER(12),
    phone_number        VARCHAR2(40),
    payment_type_id     VARCHAR2(20),
    change_time         DATE,
    plan                VARCHAR2(40)
);
CREATE TABLE tnt_csr_phone_plan_change (
    ticket_id           NUMBER(12),
    phone_number        VARCHAR2(40),
    payment_type_id     VARCHAR2(20),
    change_time         DATE,
    new_plan            VARCHAR2(40),
    old_plan            VARCHAR2(40)
);
CREATE TABLE tnt_csr_phone_number_change (
    ticket_id           NUMBER(12),
    new_phone_number    VARCHAR2(40),
    old_phone_number    VARCHAR2(40)
);
CREATE TABLE tnt_csr_company_name_change (
    ticket_id           NUMBER(12),
    new_company_name    VARCHAR2(200),
    old_company_name    VARCHAR2(200)
);
CREATE TABLE tn_last_nxtl_visit (
    ban                 VARCHAR2(40),
    phone_number        VARCHAR2(40),
    soc_code            VARCHAR2(40),
    ipaddress           VARCHAR2(40),
    direct_connect      VARCHAR2(40),
    product_class       NUMBER(6),
    last_visit_time     DATE,
    create_time         DATE
);
CREATE SCHEMA tncon_admin;
CREATE TABLE tncon_admin.tn_carrier (
    carrier_id          NUMBER(12),
    carrier_code        VARCHAR2(20),
    carrier_name        VARCHAR2(100),
    carrier_desc        VARCHAR2(400),
    logo_img_url        VARCHAR2(400),
    country             VARCHAR2(10),
    address             VARCHAR2(400),
    fax                 VARCHAR2(40),
    tel                 VARCHAR2(40),
    sales_tel           VARCHAR2(40),
    display_seq         NUMBER(6),
    is_valid            NUMBER(1),
    status              NUMBER(6),
    csr_rep_id          NUMBER(12),
    create_time         DATE,
    update_time         DATE,
    sms_gateway         VARCHAR2(100)
);
CREATE TABLE tn_user_tempinfo (
    login_name          VARCHAR2(64),
    affiliate_id        VARCHAR2(40)
);
CREATE TABLE tn_dev_factor_def (
    dev_factor_id       NUMBER(12),
    carr_type_id        NUMBER(6),
    app_type            VARCHAR2(40),
    app_version         VARCHAR2(20),
    app_platform        VARCHAR2(20),
    active_ind          NUMBER(1),
    trip_dev_factor     NUMBER(12)
);
CREATE TABLE tn_usage_log (
    usage_log_id        NUMBER(12),
    user_id             NUMBER(12),
    user_product_id     NUMBER(12),
    tnp_admin_id        NUMBER(12),
    usage_def_id        NUMBER(6),
    log_time            DATE,
    log_details         VARCHAR2(4000),
    dev_factor_id       NUMBER(12)
);
CREATE SEQUENCE usage_log_id_seq;
CREATE TABLE tn_trip_dev_log (
    trip_dev_id         NUMBER(12),
    usage_log_id        NUMBER(12),
    trip_ind            NUMBER(1),
    lat                 NUMBER(12,6),
    lon                 NUMBER(12,6),
    log_time            DATE,
    log_details         VARCHAR2(4000)
);
CREATE SEQUENCE trip_dev_log_id_seq;
-- Address books, billing addresses and re-geocoding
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
-- Billing I: service-user login, accounts, transactions, products, catalogue
CREATE TABLE tn_transaction (
    billing_id            NUMBER(19) PRIMARY KEY,
    amount                NUMBER(12,2),
    user_id               NUMBER(19),
    b_address_id          NUMBER(19),
    s_address_id          NUMBER(19),
    cc_card_holder_name   VARCHAR2(100),
    cc_expiration         VARCHAR2(10),
    cc_last4_digits       VARCHAR2(20),
    create_time           DATE,
    update_time           DATE,
    code_desc             VARCHAR2(400),
    charge_type_id        NUMBER(10),
    billing_type_id       NUMBER(10),
    payment_gateway       VARCHAR2(20),
    order_number          VARCHAR2(60),
    currency_unit         VARCHAR2(10)
);
CREATE TABLE tn_product (
    product_id        NUMBER(19) PRIMARY KEY,
    billing_id        NUMBER(19),
    product_code      VARCHAR2(20),
    referral_notes    VARCHAR2(400),
    affiliate_id      VARCHAR2(40),
    price             NUMBER(12,2),
    refund_fee        NUMBER(12,2),
    ppu_limit         NUMBER(10),
    quantity          NUMBER(10),
    pre_period        NUMBER(10),
    paid_period       NUMBER(10),
    post_period       NUMBER(10),
    product_group     NUMBER(5),
    period_units      NUMBER(5),
    refundable_ind    NUMBER(1),
    is_refunded       NUMBER(1),
    expiration_date   DATE,
    create_time       DATE,
    update_time       DATE
);
CREATE TABLE tn_user_product (
    user_product_id           NUMBER(19) PRIMARY KEY,
    user_id                   NUMBER(19),
    product_id                NUMBER(19),
    product_code              VARCHAR2(20),
    ppu_limit                 NUMBER(10),
    start_date                DATE,
    end_date                  DATE,
    num_trips                 NUMBER(10),
    product_end_date          DATE,
    refill_ind                NUMBER(1),
    share_address_limit       NUMBER(10),
    share_address_num_trips   NUMBER(10)
);
CREATE TABLE tn_product_def (
    product_def        VARCHAR2(40),
    product_code       VARCHAR2(20),
    product_name       VARCHAR2(100),
    product_desc       VARCHAR2(400),
    price              NUMBER(12,2),
    refund_fee         NUMBER(12,2),
    pre_period         NUMBER(10),
    paid_period        NUMBER(10),
    post_period        NUMBER(10),
    period_units       NUMBER(5),
    refundable_ind     NUMBER(1),
    currency_unit      VARCHAR2(10),
    product_group      NUMBER(5),
    product_category   VARCHAR2(40),
    product_type       VARCHAR2(20),
    billing_source     VARCHAR2(20),
    product_family     VARCHAR2(40),
    ppu_limit          NUMBER(10),
    is_valid           NUMBER(1),
    create_time        DATE
);
CREATE TABLE tn_promo_def (
    promo_key      VARCHAR2(40),
    product_code   VARCHAR2(20),
    start_date     DATE,
    end_date       DATE,
    promo_type     NUMBER(5),
    create_time    DATE
);
CREATE SEQUENCE billing_id_seq;
CREATE SEQUENCE product_id_seq;
CREATE SEQUENCE user_product_id_seq;
-- Real-time server data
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
-- messages, handset messages, location permissions, handset preferences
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
-- Traffic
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
    create_time         DATE DEFAULT SYSDATE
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
-- Points of interest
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

-- views, after the tables they read
CREATE VIEW v_phone_model_summary AS
    SELECT p.product_id, p.product_code, p.quantity, p.create_time, p.is_refunded, t.user_id
    FROM tn_product p, tn_transaction t
    WHERE p.billing_id = t.billing_id;
