/*
 * Holds the chain of people in a work handover: a begin user with a department, a middle user
 * without one, and an end user with a department, plus two flags. It only stores values and does
 * not check that the flags agree with which user fields are filled. It implements Serializable
 * without declaring serialVersionUID, so the JVM derives one from the class shape, and a change to
 * the fields makes earlier serialized forms unreadable.
 */
package ixrano.platform6.bpmclient.dto.sys;

import java.io.Serializable;

public class WorkHandUsers implements Serializable
{
    private String beginUserId;
    private String beginUserName;
    private String beginDeptId;
    private String beginDeptName;
    private String middleUserId;
    private String middleUserName;
    private String endUserId;
    private String endUserName;
    private String endDeptId;
    private String endDeptName;
    /**
     * Both flags start as false and are independent, so both can be true at once.
     */
    private boolean isBeginUser;
    private boolean isEndUser;

    public String getBeginUserId()
    {
        return beginUserId;
    }

    public void setBeginUserId(String beginUserId)
    {
        this.beginUserId = beginUserId;
    }

    public String getBeginUserName()
    {
        return beginUserName;
    }

    public void setBeginUserName(String beginUserName)
    {
        this.beginUserName = beginUserName;
    }

    public String getBeginDeptId()
    {
        return beginDeptId;
    }

    public void setBeginDeptId(String beginDeptId)
    {
        this.beginDeptId = beginDeptId;
    }

    public String getBeginDeptName()
    {
        return beginDeptName;
    }

    public void setBeginDeptName(String beginDeptName)
    {
        this.beginDeptName = beginDeptName;
    }

    public String getMiddleUserId()
    {
        return middleUserId;
    }

    public void setMiddleUserId(String middleUserId)
    {
        this.middleUserId = middleUserId;
    }

    public String getMiddleUserName()
    {
        return middleUserName;
    }

    public void setMiddleUserName(String middleUserName)
    {
        this.middleUserName = middleUserName;
    }

    public String getEndUserId()
    {
        return endUserId;
    }

    public void setEndUserId(String endUserId)
    {
        this.endUserId = endUserId;
    }

    public String getEndUserName()
    {
        return endUserName;
    }

    public void setEndUserName(String endUserName)
    {
        this.endUserName = endUserName;
    }

    public String getEndDeptId()
    {
        return endDeptId;
    }

    public void setEndDeptId(String endDeptId)
    {
        this.endDeptId = endDeptId;
    }

    public String getEndDeptName()
    {
        return endDeptName;
    }

    public void setEndDeptName(String endDeptName)
    {
        this.endDeptName = endDeptName;
    }

    /**
     * Because the accessors are named getIsBeginUser and setIsBeginUser, bean introspection sees
     * the property as isBeginUser, not beginUser.
     */
    public boolean getIsBeginUser()
    {
        return isBeginUser;
    }

    public void setIsBeginUser(boolean isBeginUser)
    {
        this.isBeginUser = isBeginUser;
    }

    public boolean getIsEndUser()
    {
        return isEndUser;
    }

    public void setIsEndUser(boolean isEndUser)
    {
        this.isEndUser = isEndUser;
    }
}
