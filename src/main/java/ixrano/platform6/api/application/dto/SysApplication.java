package ixrano.platform6.api.application.dto;

public class SysApplication {
}
