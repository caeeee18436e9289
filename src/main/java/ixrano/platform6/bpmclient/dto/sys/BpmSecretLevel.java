package ixrano.platform6.bpmclient.dto.sys;

/**
 * 受控进度Dto
 *
 */
public interface BpmSecretLevel
{
    /**
     * 获取得受控等级
     * @return
     */
    public String getSecretLevel();
}
