package ixrano.platform6.api.syslookup;

// Reads the platform's lookups.
public interface SysLookupAPI {

    // true when a user of userSecretLevel may handle a document of wordSecretLevel
    boolean isRelation(String wordSecretLevel, String userSecretLevel);
}
