package ixrano.platform6.api.sysprofile;

// Reads the settings (profile values) of an application.
public interface SysProfileAPI {

    // null when the application has no such setting
    String getProfileValueByCodeByAppId(String profileCode, String appId);
}
