/*
 * Holds one opinion entry of a process instance: its title and text, the user and department by
 * both name and id, when it was given, and display options. It is a plain serializable bean with
 * no logic. Every field but day is a String.
 */
package ixrano.platform6.api.bpmbusiness.vo;

import java.io.Serializable;

// Handling opinion (idea) recorded on a process instance, as returned by the BPM engine.
public class Idea implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    /**
     * user and dept sit beside userId and deptId; each pair is set separately, so the two can
     * disagree.
     */
    private String user;
    private String userId;
    private String dept;
    private String deptId;
    private String workhand;
    /**
     * Primitive int, so it reads 0 when never set and cannot tell an unset value from a real 0.
     */
    private int day;
    /**
     * Text, not a date; any parsing is left to callers.
     */
    private String time;
    private String idea;
    private String operateType;
    /**
     * Flag held as text; the class gives its values no meaning.
     */
    private String compel;
    /**
     * displayStyle and showSign are options kept as text and passed on unchanged.
     */
    private String displayStyle;
    private String showSign;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getWorkhand() {
        return workhand;
    }

    public void setWorkhand(String workhand) {
        this.workhand = workhand;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIdea() {
        return idea;
    }

    public void setIdea(String idea) {
        this.idea = idea;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public String getCompel() {
        return compel;
    }

    public void setCompel(String compel) {
        this.compel = compel;
    }

    public String getDisplayStyle() {
        return displayStyle;
    }

    public void setDisplayStyle(String displayStyle) {
        this.displayStyle = displayStyle;
    }

    public String getShowSign() {
        return showSign;
    }

    public void setShowSign(String showSign) {
        this.showSign = showSign;
    }
}
