package ixrano.platform6.api.syslookup.dto;

import java.io.Serializable;

// Which document secret level a user secret level may handle: the row of sys_secret_relation.
public class SysSecretRelation implements Serializable {
    private static final long serialVersionUID = 1L;

    // cache key of the whole relation list
    public static final String SYSSECRETRELATION_WORD_USER = "SYSSECRETRELATION_WORD_USER";

    private String userSecret;
    private String wordSecret;

    public SysSecretRelation() {
    }

    public String getUserSecret() {
        return userSecret;
    }

    public void setUserSecret(String userSecret) {
        this.userSecret = userSecret;
    }

    public String getWordSecret() {
        return wordSecret;
    }

    public void setWordSecret(String wordSecret) {
        this.wordSecret = wordSecret;
    }
}
