package ixrano.platform6.api.sysuser;

import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.api.sysuser.dto.SysUserSecret;

import java.util.List;

// Reads the platform's users.
public interface SysUserAPI {

    // null when there is no such user
    SysUser getSysUserById(String id);

    // null when there is no such user
    String getSysUserNameById(String id);

    // the user's secret level in the given organisation, else the user's own level
    String getUserSecretLevel(String userId, String orgIdentity);

    List<SysUserSecret> getUserSecretLevelByOrgId(String orgId);
}
