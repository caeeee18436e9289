package ixrano.platform6.api.application;

public interface SysApplicationAPI {
}
