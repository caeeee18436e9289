/*
 * Saves a batch of messages as rows of sys_message, taking the sending user and department from
 * the caller rather than from each message. A message with an id is first updated in place. When
 * no row has that id, it is inserted instead. A message without an id gets a random UUID and is
 * inserted. Messages without an id are changed in place, so callers see the new ids after the
 * call.
 */
package ixrano.platform6.api.sysmessage.impl;

import ixrano.platform6.api.sysmessage.SysMessageAPI;
import ixrano.platform6.api.sysmessage.dto.SysMessage;

import java.sql.Timestamp;
import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

// SysMessageAPI over the table sys_message.
@Service("sysMessageAPI")
public class SysMessageAPImpl implements SysMessageAPI {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public void insertOrUpdateSysMessagesJSP(List<SysMessage> sysMessages, String userId, String deptId) {
        if (sysMessages == null) {
            return;
        }
        for (SysMessage message : sysMessages) {
            // Copies the receive date's millisecond value into a Timestamp for the JDBC parameter;
            // a missing date stays null.
            Timestamp recvDate = message.getRecvDate() == null ? null : new Timestamp(message.getRecvDate().getTime());
            int updated = 0;
            if (message.getId() != null) {
                updated = jdbcTemplate.update("update sys_message set title = ?, content = ?, recv_user = ?, recv_user_name = ?,"
                        + " recv_date = ?, is_readed = ?, sys_application_id = ?, send_user = ?, send_dept = ? where id = ?",
                        message.getTitle(), message.getContent(), message.getRecvUser(), message.getRecvUserName(), recvDate,
                        message.getIsReaded(), message.getSysApplicationId(), userId, deptId, message.getId());
            } else {
                message.setId(UUID.randomUUID().toString());
            }
            // updated stays 0 both for new ids and for ids the update matched no row for. A
            // caller-supplied id that is absent from the table is therefore inserted under that
            // same id.
            if (updated == 0) {
                jdbcTemplate.update("insert into sys_message (id, title, content, recv_user, recv_user_name, recv_date,"
                        + " is_readed, sys_application_id, send_user, send_dept) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        message.getId(), message.getTitle(), message.getContent(), message.getRecvUser(),
                        message.getRecvUserName(), recvDate, message.getIsReaded(), message.getSysApplicationId(), userId, deptId);
            }
        }
    }
}
