/*
 * Jackson-bound bean pairing a target activity name with its list of selected users; unknown JSON
 * keys are skipped.
 */
package ixrano.platform6.bpmclient.bpm.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

// The users selected for one target activity in the user-selection JSON.
@JsonIgnoreProperties(ignoreUnknown = true)
public class SelectedResultTaskModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String targetActivityName;
    /**
     * Has no initial value, so it stays null, not empty, when the JSON has no selectedUsers key;
     * callers iterating it must check for that.
     */
    private ArrayList<SelectResultUserModel> selectedUsers;

    public SelectedResultTaskModel() {
    }

    public String getTargetActivityName() {
        return targetActivityName;
    }

    public void setTargetActivityName(String targetActivityName) {
        this.targetActivityName = targetActivityName;
    }

    public ArrayList<SelectResultUserModel> getSelectedUsers() {
        return selectedUsers;
    }

    public void setSelectedUsers(ArrayList<SelectResultUserModel> selectedUsers) {
        this.selectedUsers = selectedUsers;
    }
}
