-- Seed of the platform data (see schema.sql). Sign in as any of these users with ?loginUserId=<id>.
-- admin holds the administrator role (code ADMIN), the others are plain users.

-- org1 (head office) is the root, org2 (branch) lies under it
insert into sys_org (id, org_name, parent_org_id, order_by) values ('org1', '总公司', '-1', 1);
insert into sys_org (id, org_name, parent_org_id, order_by) values ('org2', '华东分公司', 'org1', 2);

insert into sys_dept (id, parent_dept_id, org_id, org_identity, order_by) values ('dept_office', '-1', 'org1', 'org1', 1);
insert into sys_dept (id, parent_dept_id, org_id, org_identity, order_by) values ('dept_tech', '-1', 'org1', 'org1', 2);
insert into sys_dept (id, parent_dept_id, org_id, org_identity, order_by) values ('dept_dev1', 'dept_tech', 'org1', 'org1', 1);
insert into sys_dept (id, parent_dept_id, org_id, org_identity, order_by) values ('dept_dev2', 'dept_tech', 'org1', 'org1', 2);
insert into sys_dept (id, parent_dept_id, org_id, org_identity, order_by) values ('dept_finance', '-1', 'org1', 'org1', 3);
insert into sys_dept (id, parent_dept_id, org_id, org_identity, order_by) values ('dept_general', '-1', 'org2', 'org2', 1);
insert into sys_dept (id, parent_dept_id, org_id, org_identity, order_by) values ('dept_sales', 'dept_general', 'org2', 'org2', 1);

insert into sys_dept_tl (sys_dept_id, sys_language_code, dept_name) values ('dept_office', 'zh_CN', '总经理办公室');
insert into sys_dept_tl (sys_dept_id, sys_language_code, dept_name) values ('dept_tech', 'zh_CN', '技术部');
insert into sys_dept_tl (sys_dept_id, sys_language_code, dept_name) values ('dept_dev1', 'zh_CN', '研发一组');
insert into sys_dept_tl (sys_dept_id, sys_language_code, dept_name) values ('dept_dev2', 'zh_CN', '研发二组');
insert into sys_dept_tl (sys_dept_id, sys_language_code, dept_name) values ('dept_finance', 'zh_CN', '财务部');
insert into sys_dept_tl (sys_dept_id, sys_language_code, dept_name) values ('dept_general', 'zh_CN', '综合部');
insert into sys_dept_tl (sys_dept_id, sys_language_code, dept_name) values ('dept_sales', 'zh_CN', '销售部');

-- zhengshi has left (status 3)
insert into sys_user (id, login_name, name, email, order_by, user_type, user_status, secret_level, language_code) values ('admin', 'admin', '系统管理员', 'admin@example.com', 1, '0', '1', '4', 'zh_CN');
insert into sys_user (id, login_name, name, email, order_by, user_type, user_status, secret_level, language_code) values ('zhangsan', 'zhangsan', '张三', 'zhangsan@example.com', 2, '0', '1', '4', 'zh_CN');
insert into sys_user (id, login_name, name, email, order_by, user_type, user_status, secret_level, language_code) values ('lisi', 'lisi', '李四', 'lisi@example.com', 3, '0', '1', '3', 'zh_CN');
insert into sys_user (id, login_name, name, email, order_by, user_type, user_status, secret_level, language_code) values ('wangwu', 'wangwu', '王五', 'wangwu@example.com', 4, '0', '1', '2', 'zh_CN');
insert into sys_user (id, login_name, name, email, order_by, user_type, user_status, secret_level, language_code) values ('zhaoliu', 'zhaoliu', '赵六', 'zhaoliu@example.com', 5, '0', '1', '2', 'zh_CN');
insert into sys_user (id, login_name, name, email, order_by, user_type, user_status, secret_level, language_code) values ('sunqi', 'sunqi', '孙七', 'sunqi@example.com', 6, '0', '1', '3', 'zh_CN');
insert into sys_user (id, login_name, name, email, order_by, user_type, user_status, secret_level, language_code) values ('zhouba', 'zhouba', '周八', 'zhouba@example.com', 7, '0', '1', '3', 'zh_CN');
insert into sys_user (id, login_name, name, email, order_by, user_type, user_status, secret_level, language_code) values ('wujiu', 'wujiu', '吴九', 'wujiu@example.com', 8, '0', '1', '1', 'zh_CN');
insert into sys_user (id, login_name, name, email, order_by, user_type, user_status, secret_level, language_code) values ('zhengshi', 'zhengshi', '郑十', 'zhengshi@example.com', 9, '0', '3', '2', 'zh_CN');

-- in the branch (org2) wujiu has secret level 2 instead of 1
insert into sys_user_secret (user_id, org_id, secret_level) values ('wujiu', 'org2', '2');

insert into sys_position (id, position_code, position_name, org_identity, order_by) values ('pos_gm', 'GM', '总经理', 'org1', 1);
insert into sys_position (id, position_code, position_name, org_identity, order_by) values ('pos_manager', 'MANAGER', '部门经理', 'org1', 2);
insert into sys_position (id, position_code, position_name, org_identity, order_by) values ('pos_staff', 'STAFF', '职员', 'org1', 3);
insert into sys_position (id, position_code, position_name, org_identity, order_by) values ('pos_branch_manager', 'BRANCH_MANAGER', '分公司经理', 'org2', 4);
insert into sys_position (id, position_code, position_name, org_identity, order_by) values ('pos_branch_staff', 'BRANCH_STAFF', '分公司职员', 'org2', 5);

-- every user has one chief department, zhaoliu also works in dept_dev1
insert into sys_user_dept_position (id, user_id, dept_id, position_id, is_chief, order_by) values ('udp_admin', 'admin', 'dept_office', 'pos_staff', '1', 1);
insert into sys_user_dept_position (id, user_id, dept_id, position_id, is_chief, order_by) values ('udp_zhangsan', 'zhangsan', 'dept_office', 'pos_gm', '1', 2);
insert into sys_user_dept_position (id, user_id, dept_id, position_id, is_chief, order_by) values ('udp_lisi', 'lisi', 'dept_tech', 'pos_manager', '1', 1);
insert into sys_user_dept_position (id, user_id, dept_id, position_id, is_chief, order_by) values ('udp_wangwu', 'wangwu', 'dept_dev1', 'pos_staff', '1', 1);
insert into sys_user_dept_position (id, user_id, dept_id, position_id, is_chief, order_by) values ('udp_zhaoliu', 'zhaoliu', 'dept_dev2', 'pos_staff', '1', 1);
insert into sys_user_dept_position (id, user_id, dept_id, position_id, is_chief, order_by) values ('udp_zhaoliu_dev1', 'zhaoliu', 'dept_dev1', 'pos_staff', '0', 2);
insert into sys_user_dept_position (id, user_id, dept_id, position_id, is_chief, order_by) values ('udp_sunqi', 'sunqi', 'dept_finance', 'pos_manager', '1', 1);
insert into sys_user_dept_position (id, user_id, dept_id, position_id, is_chief, order_by) values ('udp_zhouba', 'zhouba', 'dept_general', 'pos_branch_manager', '1', 1);
insert into sys_user_dept_position (id, user_id, dept_id, position_id, is_chief, order_by) values ('udp_wujiu', 'wujiu', 'dept_sales', 'pos_branch_staff', '1', 1);
insert into sys_user_dept_position (id, user_id, dept_id, position_id, is_chief, order_by) values ('udp_zhengshi', 'zhengshi', 'dept_sales', 'pos_branch_staff', '1', 2);

insert into sys_application (id, app_code, app_name, is_portal) values ('1', 'bpm', '流程平台', '0');

insert into sys_role (id, role_code, role_name, role_type, org_identity, app_id, order_by) values ('role_admin', 'ADMIN', '系统管理员', '0', 'org1', '1', 1);
insert into sys_role (id, role_code, role_name, role_type, org_identity, app_id, order_by) values ('role_leader', 'GROUP_LEADER', '公司领导', '1', 'org1', '1', 2);
insert into sys_role (id, role_code, role_name, role_type, org_identity, app_id, order_by) values ('role_manager', 'DEPT_MANAGER', '部门经理', '1', 'org1', '1', 3);
insert into sys_role (id, role_code, role_name, role_type, org_identity, app_id, order_by) values ('role_staff', 'STAFF', '普通员工', '1', 'org1', '1', 4);
insert into sys_role (id, role_code, role_name, role_type, org_identity, app_id, order_by) values ('role_branch_manager', 'BRANCH_MANAGER', '分公司经理', '1', 'org2', '1', 5);
insert into sys_role (id, role_code, role_name, role_type, org_identity, app_id, order_by) values ('role_branch_staff', 'BRANCH_STAFF', '分公司员工', '1', 'org2', '1', 6);

insert into sys_user_role (user_id, role_id) values ('admin', 'role_admin');
insert into sys_user_role (user_id, role_id) values ('zhangsan', 'role_leader');
insert into sys_user_role (user_id, role_id) values ('lisi', 'role_manager');
insert into sys_user_role (user_id, role_id) values ('sunqi', 'role_manager');
insert into sys_user_role (user_id, role_id) values ('wangwu', 'role_staff');
insert into sys_user_role (user_id, role_id) values ('zhaoliu', 'role_staff');
insert into sys_user_role (user_id, role_id) values ('zhouba', 'role_branch_manager');
insert into sys_user_role (user_id, role_id) values ('wujiu', 'role_branch_staff');
insert into sys_user_role (user_id, role_id) values ('zhengshi', 'role_branch_staff');

insert into sys_group (id, group_name, org_identity, order_by) values ('grp_approve', '审批小组', 'org1', 1);
insert into sys_group (id, group_name, org_identity, order_by) values ('grp_project', '项目组', 'org1', 2);
insert into sys_group (id, group_name, org_identity, order_by) values ('grp_branch', '分公司工作组', 'org2', 3);

insert into sys_group_user (group_id, user_id) values ('grp_approve', 'zhangsan');
insert into sys_group_user (group_id, user_id) values ('grp_approve', 'lisi');
insert into sys_group_user (group_id, user_id) values ('grp_approve', 'sunqi');
insert into sys_group_user (group_id, user_id) values ('grp_project', 'lisi');
insert into sys_group_user (group_id, user_id) values ('grp_project', 'wangwu');
insert into sys_group_user (group_id, user_id) values ('grp_project', 'zhaoliu');
insert into sys_group_user (group_id, user_id) values ('grp_branch', 'zhouba');
insert into sys_group_user (group_id, user_id) values ('grp_branch', 'wujiu');

-- the settings the module reads (the space in the first code is how the code asks for it)
insert into sys_profile (app_id, profile_code, profile_value) values ('1', 'PLATFORM_V6_WF_ CFCOMPANYROLES', 'GROUP_LEADER');
insert into sys_profile (app_id, profile_code, profile_value) values ('1', 'PLATFORM_V6_WF_CFSELECTUSER', 'false');
insert into sys_profile (app_id, profile_code, profile_value) values ('1', 'PLATFORM_V6_PIC_SHOWINFO', 'true');
insert into sys_profile (app_id, profile_code, profile_value) values ('1', 'PLATFORM_V6_AUTOCOPYFORMDATA', 'false');
insert into sys_profile (app_id, profile_code, profile_value) values ('1', 'PLATFORM_V6_WF_USERNAMEWITHDEPTNAME', 'false');
insert into sys_profile (app_id, profile_code, profile_value) values ('1', 'PLATFORM_V6_HIDEQUICKDO', 'false');

-- zhaoliu last worked in dept_dev1 (not the chief department dept_dev2)
insert into sys_customed (id, user_id, customed_key, customed_value, org_id, is_multi, is_default, sys_app_id, org_identity) values ('cus_zhaoliu_lastdept', 'zhaoliu', 'PLATFORM_LASTDEPTID', 'dept_dev1', 'org1', '0', '0', '1', 'org1');

insert into sys_lookup (lookup_type, lookup_code, lookup_name, order_by) values ('SECRET_LEVEL', '1', '公开', 1);
insert into sys_lookup (lookup_type, lookup_code, lookup_name, order_by) values ('SECRET_LEVEL', '2', '内部', 2);
insert into sys_lookup (lookup_type, lookup_code, lookup_name, order_by) values ('SECRET_LEVEL', '3', '秘密', 3);
insert into sys_lookup (lookup_type, lookup_code, lookup_name, order_by) values ('SECRET_LEVEL', '4', '机密', 4);

-- a user may handle documents up to the user's own secret level
insert into sys_secret_relation (id, user_secret, word_secret) values ('sr_1_1', '1', '1');
insert into sys_secret_relation (id, user_secret, word_secret) values ('sr_2_1', '2', '1');
insert into sys_secret_relation (id, user_secret, word_secret) values ('sr_2_2', '2', '2');
insert into sys_secret_relation (id, user_secret, word_secret) values ('sr_3_1', '3', '1');
insert into sys_secret_relation (id, user_secret, word_secret) values ('sr_3_2', '3', '2');
insert into sys_secret_relation (id, user_secret, word_secret) values ('sr_3_3', '3', '3');
insert into sys_secret_relation (id, user_secret, word_secret) values ('sr_4_1', '4', '1');
insert into sys_secret_relation (id, user_secret, word_secret) values ('sr_4_2', '4', '2');
insert into sys_secret_relation (id, user_secret, word_secret) values ('sr_4_3', '4', '3');
insert into sys_secret_relation (id, user_secret, word_secret) values ('sr_4_4', '4', '4');

insert into sys_expression (id, group_name, group_order, marco_name, marco_exp, marco_desc, order_by) values ('exp_start_user', '人员表达式', 1, '流程发起人', '#{startUserId}', '发起流程的用户', 1);
insert into sys_expression (id, group_name, group_order, marco_name, marco_exp, marco_desc, order_by) values ('exp_current_user', '人员表达式', 1, '当前处理人', '#{currentUserId}', '处理当前环节的用户', 2);
insert into sys_expression (id, group_name, group_order, marco_name, marco_exp, marco_desc, order_by) values ('exp_dept_manager', '人员表达式', 1, '发起人部门经理', '#{deptManager(startDeptId)}', '发起人所在部门的部门经理', 3);
insert into sys_expression (id, group_name, group_order, marco_name, marco_exp, marco_desc, order_by) values ('exp_start_dept', '部门表达式', 2, '发起人部门', '#{startDeptId}', '发起人发起流程时所在的部门', 1);
insert into sys_expression (id, group_name, group_order, marco_name, marco_exp, marco_desc, order_by) values ('exp_parent_dept', '部门表达式', 2, '发起人上级部门', '#{parentDept(startDeptId)}', '发起人部门的上级部门', 2);
insert into sys_expression (id, group_name, group_order, marco_name, marco_exp, marco_desc, order_by) values ('exp_amount', '条件表达式', 3, '金额超过一万', '#{amount > 10000}', '表单金额大于10000时成立', 1);
insert into sys_expression (id, group_name, group_order, marco_name, marco_exp, marco_desc, order_by) values ('exp_approved', '条件表达式', 3, '审批同意', '#{approved == true}', '上一环节审批同意时成立', 2);
