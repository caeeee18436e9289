package ixrano.platform6.bpmclient.bpm.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

// The "users" part of the user-selection JSON posted by the select dialog (other keys are ignored).
@JsonIgnoreProperties(ignoreUnknown = true)
public class SelectedResultModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private ArrayList<SelectedResultTaskModel> users;

    public SelectedResultModel() {
    }

    public ArrayList<SelectedResultTaskModel> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<SelectedResultTaskModel> users) {
        this.users = users;
    }
}
