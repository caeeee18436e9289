package ixrano.platform6.api.sysshirolog.utils;

public class SecurityUtil {
}
