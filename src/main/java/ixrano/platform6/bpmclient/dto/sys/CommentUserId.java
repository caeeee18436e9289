/*
 * Serializable bean pairing a comment string with the writer's user id and a showSign string, with
 * no logic beyond getters and setters.
 */
package ixrano.platform6.bpmclient.dto.sys;

import java.io.Serializable;

// Rendered handling opinion together with the id of the user who wrote it.
public class CommentUserId implements Serializable {

    private static final long serialVersionUID = 1L;

    private String comment;
    private String userId;
    /**
     * showSign is a string, not a boolean, and has no default, so it is null unless set.
     */
    private String showSign;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getShowSign() {
        return showSign;
    }

    public void setShowSign(String showSign) {
        this.showSign = showSign;
    }
}
