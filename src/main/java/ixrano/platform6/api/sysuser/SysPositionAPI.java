/*
 * Lists every position and looks up one position's name by its id.
 */
package ixrano.platform6.api.sysuser;

import ixrano.platform6.api.sysuser.dto.SysPosition;

import java.util.List;

// Reads the platform's positions.
public interface SysPositionAPI {

    List<SysPosition> getAllSysPositionList();

    String getSysPositionNameBySysPositionId(String sysPositionId, String languageCode);
}
