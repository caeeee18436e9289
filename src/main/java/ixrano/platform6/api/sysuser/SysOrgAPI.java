package ixrano.platform6.api.sysuser;

import ixrano.platform6.api.sysuser.dto.SysOrg;

import java.util.List;

// Reads the platform's organisations.
public interface SysOrgAPI {

    // null when there is no such organisation
    SysOrg getSysOrgBySysOrgId(String sysOrgId);

    String getSysOrgNameBySysOrgId(String sysOrgId, String languageCode);

    // the ancestors of the organisation (not itself), nearest first; the list may be changed by the caller
    List<SysOrg> getAllParentSysOrgListBySysOrgId(String sysOrgId);

    // the direct sub-organisations
    List<SysOrg> getSubSysOrgListBySysOrgId(String sysOrgId);

    // all sub-organisations at any depth
    List<SysOrg> getAllSubSysOrgListBySysOrgId(String sysOrgId);
}
