package ixrano.platform6.api.sysmessage;

import ixrano.platform6.api.sysmessage.dto.SysMessage;

import java.util.List;

// Writes messages to users.
public interface SysMessageAPI {

    // inserts the messages without id (giving them one) and updates those with one; userId and deptId are the sender
    void insertOrUpdateSysMessagesJSP(List<SysMessage> sysMessages, String userId, String deptId);
}
