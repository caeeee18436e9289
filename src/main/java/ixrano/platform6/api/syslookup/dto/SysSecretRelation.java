package ixrano.platform6.api.syslookup.dto;

public class SysSecretRelation {
}
