package ixrano.platform6.api.syscustomed;

// Reads users' own settings.
public interface SysCustomedAPI {

    // the department the user last worked in, else the user's chief department
    String getLastDeptIdOrChiefId(String userId);

    // the department the user last worked in, else defaultDeptId
    String getLastDeptIdOrDefaultId(String userId, String defaultDeptId);
}
