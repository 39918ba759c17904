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

-- Billing I: service-user login, accounts, transactions, products, catalogue (B1-B5)
-- tn_user and tn_login belong to the users area (issue 5), tn_address_info and tn_addrbook to the
-- address area, tn_telenav_user_preferences to the messages area and tnp_trackable to TNT
-- billing: defined here with the columns billing's SQL uses until their owners land them.
CREATE TABLE tn_user (
    user_id             NUMBER(19) PRIMARY KEY,
    user_type_id        NUMBER(5),
    appellation_id      NUMBER(5),
    first_name          VARCHAR2(60),
    last_name           VARCHAR2(60),
    middle_name         VARCHAR2(60),
    suffix              VARCHAR2(20),
    initl               VARCHAR2(10),
    title               VARCHAR2(60),
    active_ind          VARCHAR2(1),
    password_question   VARCHAR2(200),
    password_answer     VARCHAR2(200),
    email               VARCHAR2(200),
    traffic_state       VARCHAR2(20),
    traffic_market      VARCHAR2(60),
    carrier_id          NUMBER(19),
    device_id           NUMBER(19),
    home_address_id     NUMBER(19),
    work_address_id     NUMBER(19),
    create_time         DATE,
    update_time         DATE
);
CREATE TABLE tn_login (
    user_id                   NUMBER(19),
    login_name                VARCHAR2(100),
    password                  VARCHAR2(100),
    eq_password               VARCHAR2(100),
    tln_status                NUMBER(10),
    tln_start_date            DATE,
    tln_expiration_date       DATE,
    tln_curr_expiration_date  DATE,
    tln_msg_read              NUMBER(1),
    tln_user_family           VARCHAR2(60),
    last_login_time           DATE,
    create_time               DATE,
    update_time               DATE
);
CREATE TABLE tn_telenav_user_preferences (
    user_id         NUMBER(19),
    prompt_level    NUMBER(5),
    language        NUMBER(5),
    disp_continue   NUMBER(5),
    units           NUMBER(5)
);
CREATE TABLE tn_address_info (
    address_info_id   NUMBER(19),
    appellation_id    NUMBER(5),
    first_name        VARCHAR2(60),
    last_name         VARCHAR2(60),
    middle_name       VARCHAR2(60),
    title             VARCHAR2(60),
    company           VARCHAR2(100),
    email             VARCHAR2(200),
    email2            VARCHAR2(200),
    url               VARCHAR2(200),
    home_address_id   NUMBER(19),
    work_address_id   NUMBER(19),
    user_id           NUMBER(19),
    category_id       NUMBER(10),
    user_ind          VARCHAR2(1),
    create_time       DATE,
    update_time       DATE
);
CREATE TABLE tn_addrbook (
    addrbook_id         NUMBER(19),
    category_id         NUMBER(10),
    address_type        NUMBER(5),
    appellation_id      NUMBER(5),
    reg_info_user_id    NUMBER(19),
    first_name          VARCHAR2(60),
    last_name           VARCHAR2(60),
    middle_name         VARCHAR2(60),
    title               VARCHAR2(60),
    company             VARCHAR2(100),
    email               VARCHAR2(200),
    url                 VARCHAR2(200),
    lat                 NUMBER,
    lon                 NUMBER,
    geo_coding_source   VARCHAR2(20),
    street              VARCHAR2(200),
    street2             VARCHAR2(200),
    suite               VARCHAR2(40),
    pobox               VARCHAR2(40),
    city                VARCHAR2(100),
    province            VARCHAR2(40),
    postal_code         VARCHAR2(20),
    country             VARCHAR2(40)
);
CREATE TABLE tnp_trackable (
    user_id   NUMBER(19),
    deleted   NUMBER(1)
);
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
