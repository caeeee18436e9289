package ixrano.platform6.api.sysmessage.dto;

public class SysMessage {
}
