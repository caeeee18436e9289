-- The platform data: organisations, departments, users and their roles, positions and groups, the
-- application, its settings, messages, users' own settings, lookups and the macro expressions.
-- Read and written by the user/org APIs (ixrano.platform6.api.*.impl).

drop table if exists sys_org;
drop table if exists sys_dept;
drop table if exists sys_dept_tl;
drop table if exists sys_user;
drop table if exists sys_user_secret;
drop table if exists sys_position;
drop table if exists sys_user_dept_position;
drop table if exists sys_application;
drop table if exists sys_role;
drop table if exists sys_user_role;
drop table if exists sys_group;
drop table if exists sys_group_user;
drop table if exists sys_profile;
drop table if exists sys_message;
drop table if exists sys_customed;
drop table if exists sys_lookup;
drop table if exists sys_secret_relation;
drop table if exists sys_expression;

-- root organisations have parent_org_id '-1'
create table sys_org (
    id varchar(64) primary key,
    org_name varchar(200) not null,
    parent_org_id varchar(64) not null,
    order_by bigint default 0 not null
);

-- top-level departments of an organisation have parent_dept_id '-1',
-- org_identity is the organisation whose roles, positions and groups the department's users see
create table sys_dept (
    id varchar(64) primary key,
    parent_dept_id varchar(64) not null,
    org_id varchar(64) not null,
    org_identity varchar(64) not null,
    order_by decimal(10, 2) default 0 not null
);

-- department names by language
create table sys_dept_tl (
    sys_dept_id varchar(64) not null,
    sys_language_code varchar(20) not null,
    dept_name varchar(200) not null,
    primary key (sys_dept_id, sys_language_code)
);

-- user_type '1' is a system user (never offered for selection), user_status '3' has left
create table sys_user (
    id varchar(64) primary key,
    login_name varchar(100) not null,
    name varchar(100) not null,
    email varchar(200),
    order_by bigint default 0 not null,
    user_type varchar(10) default '0' not null,
    user_status varchar(10) default '1' not null,
    secret_level varchar(10),
    language_code varchar(20) default 'zh_CN' not null
);

-- a user's secret level within one organisation, overriding sys_user.secret_level there
create table sys_user_secret (
    user_id varchar(64) not null,
    org_id varchar(64) not null,
    secret_level varchar(10) not null,
    primary key (user_id, org_id)
);

create table sys_position (
    id varchar(64) primary key,
    position_code varchar(100) not null,
    position_name varchar(200) not null,
    org_identity varchar(64),
    order_by bigint default 0 not null
);

-- a user works in a department in a position, is_chief '1' marks the user's chief department (one per user)
create table sys_user_dept_position (
    id varchar(64) primary key,
    user_id varchar(64) not null,
    dept_id varchar(64) not null,
    position_id varchar(64),
    is_chief varchar(1) default '0' not null,
    order_by bigint default 0 not null
);

-- is_portal '1' marks a portal application
create table sys_application (
    id varchar(64) primary key,
    app_code varchar(100) not null,
    app_name varchar(200) not null,
    is_portal varchar(1) default '0' not null
);

-- role_type '0' is a system role (not offered in the role tree), role_code 'ADMIN' makes its holders administrators
create table sys_role (
    id varchar(64) primary key,
    role_code varchar(100) not null,
    role_name varchar(200) not null,
    role_type varchar(10) default '1' not null,
    org_identity varchar(64),
    app_id varchar(64) not null,
    order_by bigint default 0 not null
);

create table sys_user_role (
    user_id varchar(64) not null,
    role_id varchar(64) not null,
    primary key (user_id, role_id)
);

create table sys_group (
    id varchar(64) primary key,
    group_name varchar(200) not null,
    org_identity varchar(64),
    order_by bigint default 0 not null
);

create table sys_group_user (
    group_id varchar(64) not null,
    user_id varchar(64) not null,
    primary key (group_id, user_id)
);

-- the settings of an application
create table sys_profile (
    app_id varchar(64) not null,
    profile_code varchar(100) not null,
    profile_value varchar(1000),
    primary key (app_id, profile_code)
);

-- messages to users, send_user and send_dept are the sender
create table sys_message (
    id varchar(64) primary key,
    title varchar(500),
    content varchar(4000),
    recv_user varchar(64),
    recv_user_name varchar(100),
    recv_date timestamp,
    is_readed varchar(1) default '0',
    sys_application_id varchar(64),
    send_user varchar(64),
    send_dept varchar(64)
);

-- users' own settings (key PLATFORM_LASTDEPTID: the department the user last worked in)
create table sys_customed (
    id varchar(64) primary key,
    user_id varchar(64) not null,
    customed_key varchar(100) not null,
    customed_value varchar(4000),
    org_id varchar(64),
    is_multi varchar(1) default '0',
    is_default varchar(1) default '0',
    sys_app_id varchar(64),
    org_identity varchar(64)
);

-- lookups: code lists by type (SECRET_LEVEL: the secret levels)
create table sys_lookup (
    lookup_type varchar(100) not null,
    lookup_code varchar(100) not null,
    lookup_name varchar(200) not null,
    order_by bigint default 0 not null,
    primary key (lookup_type, lookup_code)
);

-- a user of secret level user_secret may handle documents of secret level word_secret
create table sys_secret_relation (
    id varchar(64) primary key,
    user_secret varchar(10) not null,
    word_secret varchar(10) not null
);

-- macro expressions for the expression editor, in named groups
create table sys_expression (
    id varchar(64) primary key,
    group_name varchar(100) not null,
    group_order bigint default 0 not null,
    marco_name varchar(200) not null,
    marco_exp varchar(500) not null,
    marco_desc varchar(1000),
    order_by bigint default 0 not null
);
