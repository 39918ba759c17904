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

-- Billing II: CSR, affiliates, shipping, TNT company billing, Nextel cache, carriers, provisioning (B6-B13)
-- Owned elsewhere: tn_login (users, issue 5) and tn_transaction, tn_product,
-- tn_product_def, tnp_trackable (billing I, issue 6) are defined here with the columns these jobs
-- read and write, until their owners' sections land.
CREATE TABLE tn_login (
    user_id             NUMBER(12),
    login_name          VARCHAR2(64)
);
CREATE TABLE tn_transaction (
    billing_id          NUMBER(12),
    amount              NUMBER(12,2),
    user_id             NUMBER(12),
    b_address_id        NUMBER(12),
    s_address_id        NUMBER(12),
    cc_card_holder_name VARCHAR2(100),
    cc_expiration       VARCHAR2(20),
    cc_last4_digits     VARCHAR2(40),
    create_time         DATE,
    update_time         DATE,
    code_desc           VARCHAR2(400),
    charge_type_id      NUMBER(6),
    billing_type_id     NUMBER(6),
    payment_gateway     VARCHAR2(40),
    order_number        VARCHAR2(64),
    currency_unit       VARCHAR2(10)
);
CREATE TABLE tn_product (
    product_id          NUMBER(12),
    billing_id          NUMBER(12),
    product_code        VARCHAR2(20),
    referral_notes      VARCHAR2(400),
    affiliate_id        VARCHAR2(40),
    price               NUMBER(12,2),
    refund_fee          NUMBER(12,2),
    quantity            NUMBER(8),
    pre_period          NUMBER(8),
    paid_period         NUMBER(8),
    post_period         NUMBER(8),
    product_group       NUMBER(6),
    period_units        NUMBER(6),
    refundable_ind      NUMBER(1),
    is_refunded         NUMBER(1),
    expiration_date     DATE,
    create_time         DATE,
    update_time         DATE
);
CREATE TABLE tn_product_def (
    product_code        VARCHAR2(20),
    post_period         NUMBER(8)
);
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
CREATE VIEW v_phone_model_summary AS
    SELECT p.product_id, p.product_code, p.quantity, p.create_time, p.is_refunded, t.user_id
    FROM tn_product p, tn_transaction t
    WHERE p.billing_id = t.billing_id;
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
