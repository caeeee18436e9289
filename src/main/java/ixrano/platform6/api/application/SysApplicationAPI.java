package ixrano.platform6.api.application;

import ixrano.platform6.api.application.dto.SysApplication;

// Reads the platform's applications.
public interface SysApplicationAPI {

    // the application of the session, else the default (first) application
    SysApplication getCurrentApplication();
}
