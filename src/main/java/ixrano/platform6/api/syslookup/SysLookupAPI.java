package ixrano.platform6.api.syslookup;

public interface SysLookupAPI {
}
