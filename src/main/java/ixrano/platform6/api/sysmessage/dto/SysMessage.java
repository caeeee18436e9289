/*
 * Bean for one sys_message row: a title and content addressed to one receiver, with the receiver's
 * id and name, a receive date, a read flag and the application id. It has no logic and no checks.
 */
package ixrano.platform6.api.sysmessage.dto;

import java.io.Serializable;
import java.util.Date;

// A message to a user: the row of sys_message.
public class SysMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String content;
    /**
     * recvUser and recvUserName are set separately and never checked against each other.
     */
    private String recvUser;
    private String recvUserName;
    /**
     * A mutable java.util.Date stored and returned by reference, so changing the returned object
     * changes this message.
     */
    private Date recvDate;
    /**
     * Read flag held as text, not a boolean; callers choose its values.
     */
    private String isReaded;
    private String sysApplicationId;

    public SysMessage() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRecvUser() {
        return recvUser;
    }

    public void setRecvUser(String recvUser) {
        this.recvUser = recvUser;
    }

    public String getRecvUserName() {
        return recvUserName;
    }

    public void setRecvUserName(String recvUserName) {
        this.recvUserName = recvUserName;
    }

    public Date getRecvDate() {
        return recvDate;
    }

    public void setRecvDate(Date recvDate) {
        this.recvDate = recvDate;
    }

    public String getIsReaded() {
        return isReaded;
    }

    public void setIsReaded(String isReaded) {
        this.isReaded = isReaded;
    }

    public String getSysApplicationId() {
        return sysApplicationId;
    }

    public void setSysApplicationId(String sysApplicationId) {
        this.sysApplicationId = sysApplicationId;
    }
}
