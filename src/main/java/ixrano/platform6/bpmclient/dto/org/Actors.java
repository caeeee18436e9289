package ixrano.platform6.bpmclient.dto.org;

public class Actors {
}
