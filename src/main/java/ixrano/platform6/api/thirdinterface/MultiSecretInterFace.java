package ixrano.platform6.api.thirdinterface;

// Extension point: business code may make the final secret-level decision whether a user can be selected; the first bean found is used.
public interface MultiSecretInterFace {

    boolean doSelectUser(String userId, String fileSecretLevel);
}
