/*
 * Forwards workflow operations to a remote engine over REST. Each method packs its arguments by
 * position into one of the Muti1Bean to Muti10Bean holders, or sends a single bare value. It
 * builds a URL from the host configured under the key "bpmengine", the shared REST_URL prefix and
 * an operation suffix of the form "/name/v1", then posts it with RestClient. A return code of
 * exactly "200" yields the reply body; any other code becomes an exception carrying the error
 * description, either Exception or BpmException depending on the method. Three transfer operations
 * then notify the injected BpmOperateService, and getBpmButtonListBySelf makes no request at all,
 * delegating to a Spring bean.
 */
package ixrano.platform6.bpmreform.bpmbusiness.service.impl;

import ixrano.platform6.api.bpmbusiness.vo.BpmButtonExt;
import ixrano.platform6.api.bpmbusiness.vo.BpmContent;
import ixrano.platform6.api.bpmbusiness.vo.BpmTabs;
import ixrano.platform6.api.bpmbusiness.vo.BpmTabsExt;
import ixrano.platform6.api.bpmbusiness.vo.ButtonVo;
import ixrano.platform6.api.bpmbusiness.vo.HistoryTaskVo;
import ixrano.platform6.api.bpmbusiness.vo.Idea;
import ixrano.platform6.api.thirdinterface.GetBpmButtonListBySelfInterFace;
import ixrano.platform6.bpmclient.BpmException;
import ixrano.platform6.bpmclient.bpm.domain.BpmIdeaStyle;
import ixrano.platform6.bpmclient.bpm.service.BpmOperateService;
import ixrano.platform6.bpmclient.dto.org.actor.ActorDefinitionImpl;
import ixrano.platform6.bpmclient.dto.org.impl.MembershipImpl;
import ixrano.platform6.bpmclient.dto.org.impl.UserImpl;
import ixrano.platform6.bpmclient.dto.sys.ProcessDefInfoVo;
import ixrano.platform6.bpmclient.dto.sys.TrackVo;
import ixrano.platform6.bpmclient.dto.sys.WorkHandUsers;
import ixrano.platform6.bpmreform.bpmbusiness.dto.AttachmentAuth;
import ixrano.platform6.bpmreform.bpmbusiness.dto.BpmFiles;
import ixrano.platform6.bpmreform.bpmbusiness.dto.FieldAuthGroup;
import ixrano.platform6.bpmreform.bpmbusiness.dto.FormSecurity;
import ixrano.platform6.bpmreform.bpmbusiness.dto.ProcessInfo;
import ixrano.platform6.bpmreform.bpmbusiness.dto.StartResultBean;
import ixrano.platform6.bpmreform.bpmbusiness.dto.SysWord;
import ixrano.platform6.bpmreform.bpmbusiness.service.BusinessService;
import ixrano.platform6.core.dao.Paging;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti10Bean;
import ixrano.platform6.core.rest.msg.Muti1Bean;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.Muti4Bean;
import ixrano.platform6.core.rest.msg.Muti5Bean;
import ixrano.platform6.core.rest.msg.Muti6Bean;
import ixrano.platform6.core.rest.msg.Muti9Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.spring.SpringFactory;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.GenericType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

/**
 * <p>
 *  描述：BusinessService实现类，
 * </p>
 */
@Service
public class BusinessServiceImpl implements BusinessService {
    /**
     * Path prefix shared by every endpoint here; for example getStartResultBean posts to the
     * bpmengine host followed by /api/bpm/bpmengine/reform/getStartResultBean/v1. Changing it
     * moves all remote calls at once.
     */
    private static final String REST_URL = "/api/bpm/bpmengine/reform";
    /**
     * Used only by transmit, taskreader and dosubmitTransmit, and only after the engine has
     * reported success; every other method works without touching it.
     */
    @Autowired
    private BpmOperateService bpmOperateService;

    /**
     * 获取启动信息
     *
     * @param entryId
     * @param formId
     * @param userId
     * @return
     */
    @Override
    public StartResultBean getStartResultBean(String entryId, String formId, String userId) throws Exception {
        // The three values travel as one Muti3Bean whose positions alone tell them apart; since
        // all three are String, passing formId and entryId in swapped order still compiles but
        // sends a different request.
        Muti3Bean<String, String, String> args = new Muti3Bean<>(entryId, formId, userId);
        // The host is fetched from RestClientConfig on every call rather than held in a field,
        // then joined with REST_URL and the operation suffix.
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getStartResultBean/v1";
        // The anonymous GenericType subclass keeps the full generic type
        // ResponseMsg<StartResultBean> at runtime, which a plain class literal cannot, so the body
        // can be read as a StartResultBean.
        ResponseMsg<StartResultBean> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<StartResultBean>>() {
        });
        // Success is a string comparison: only the exact text "200" counts, so a code such as
        // "201" or "500" goes to the else branch and throws.
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            // Failure surfaces as a checked Exception whose message is the engine's error
            // description; no partial body is returned to the caller.
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

    /**
     * 获取流程启动后节点参数信息
     *
     * @param defineId
     * @param userId
     * @return
     */
    @Override
    public Map<String, String> readStartInfoByDefineId(String defineId, String userId) throws Exception {
        // Same request pattern as getStartResultBean, with defineId and userId as the two
        // positions of a Muti2Bean; the body is a string-to-string map passed back without checks.
        Muti2Bean<String, String> args = new Muti2Bean<>(defineId, userId);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/readStartInfoByDefineId/v1";
        ResponseMsg<Map<String, String>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<Map<String, String>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

    /**
     * Posts the entryId alone and returns the body as a map of objects; the engine decides the
     * keys, so callers must cast each value themselves.
     */
    @Override
    public Map<String, Object> doGettracks(String entryId) throws Exception {
        Muti1Bean<String> args = new Muti1Bean<>(entryId);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/doGettracks/v1";
        ResponseMsg<Map<String, Object>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<Map<String, Object>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

    /**
     * Returns the engine's track list for one form and activity name; the body is passed through
     * as received, with no null or empty check.
     */
    @Override
    public List<TrackVo> searchTracksByFormIdAndActName(String formId, String actName) throws Exception {
        Muti2Bean<String, String> args = new Muti2Bean<>(formId, actName);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/searchTracksByFormIdAndActName/v1";
        ResponseMsg<List<TrackVo>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<TrackVo>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

    /**
     * Sends the caller's Paging object, the TrackVo filter and the entryId in one Muti3Bean;
     * callers should read page data from the Paging returned in the reply body.
     */
    @Override
    public Paging<TrackVo> searchTracksByPage(Paging<TrackVo> paging, TrackVo searchTrackVo, String entryId) throws Exception {
        Muti3Bean<Paging<TrackVo>, TrackVo, String> args = new Muti3Bean<>(paging, searchTrackVo, entryId);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/searchTracksByPage/v1";
        ResponseMsg<Paging<TrackVo>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<Paging<TrackVo>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

    /**
     * Fetches a remark for a definition and activity name; the String body is returned as
     * received, so a missing remark reaches the caller as whatever the engine sent.
     */
    @Override
    public String getTaskRemark(String defineId, String activityname) throws Exception {
        Muti2Bean<String, String> args = new Muti2Bean<>(defineId, activityname);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getTaskRemark/v1";
        ResponseMsg<String> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<String>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

    /**
     * Takes only an entryId and returns a plain list, not a Paging; it targets its own
     * doGettracksByPage endpoint, separate from doGettracks.
     */
    @Override
    public List<TrackVo> doGettracksByPage(String entryId) throws Exception {
        Muti1Bean<String> args = new Muti1Bean<>(entryId);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/doGettracksByPage/v1";
        ResponseMsg<List<TrackVo>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<TrackVo>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

    /**
     * The whole BpmFiles object serves as the query, wrapped in a Muti1Bean; unlike
     * getBpmDesignerFiles nothing is checked locally, so a null argument is sent as is.
     */
    @Override
    public List<BpmFiles> getBpmFiles(BpmFiles bpmFiles) throws Exception {
        Muti1Bean<BpmFiles> args = new Muti1Bean<>(bpmFiles);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getBpmFiles/v1";
        ResponseMsg<List<BpmFiles>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<BpmFiles>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

    /**
     * The reply type is ResponseMsg<Void>, so the call yields no data; the return code is the only
     * outcome the caller sees.
     */
    @Override
    public void saveBpmFiles(BpmFiles bpmFiles) throws Exception {
        Muti1Bean<BpmFiles> args = new Muti1Bean<>(bpmFiles);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/saveBpmFiles/v1";
        ResponseMsg<Void> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<Void>>() {
        });
        // A success code needs no further work here, so this branch is empty and only the else
        // branch has effect.
        if (responseMsg.getRetCode().equals("200")) {
        } else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

    /**
     * Deletes by id with the same void pattern; when the engine refuses, its error description
     * becomes the Exception message.
     */
    @Override
    public void deleteBpmFiles(String id) throws Exception {
        Muti1Bean<String> args = new Muti1Bean<>(id);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/deleteBpmFiles/v1";
        ResponseMsg<Void> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<Void>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
        } else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

    /**
     * Returns one BpmFiles by id; the body is passed through without a null check, so an id the
     * engine does not know is reported however the engine chooses.
     */
    @Override
    public BpmFiles getBpmFilesById(String id) throws Exception {
        Muti1Bean<String> args = new Muti1Bean<>(id);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getBpmFilesById/v1";
        ResponseMsg<BpmFiles> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<BpmFiles>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

    /**
     * Maps an entryId to a definition id string; callers holding only an entryId can use it before
     * methods that take a defineId, such as getFormSecuritys.
     */
    @Override
    public String getDefineIdByEntryId(String entryId) throws Exception {
        Muti1Bean<String> args = new Muti1Bean<>(entryId);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getDefineIdByEntryId/v1";
        ResponseMsg<String> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<String>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

    /**
     * Lists the processes the engine offers to this user and organisation identity; both values go
     * as a Muti2Bean in the order userId, orgIdentity.
     */
    @Override
    public List<ProcessInfo> getProcessStartList(String userId, String orgIdentity) throws Exception {
        Muti2Bean<String, String> args = new Muti2Bean<>(userId, orgIdentity);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getProcessStartList/v1";
        ResponseMsg<List<ProcessInfo>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<ProcessInfo>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

    /**
     * The only method that checks arguments locally: Spring's Assert throws
     * IllegalArgumentException before any request is built. The object is checked first because
     * the two getter calls below would otherwise throw NullPointerException on a null argument.
     */
    @Override
    public List<BpmFiles> getBpmDesignerFiles(BpmFiles bpmFiles) throws Exception {
        Assert.notNull(bpmFiles, "参数不能为空");
        // Only null is rejected; an empty string passes these checks and reaches the engine.
        Assert.notNull(bpmFiles.getProcessDefineid(), "definedId参数不能为空");
        Assert.notNull(bpmFiles.getProcessActivityname(), "activityname参数不能为空");
        Muti1Bean<BpmFiles> args = new Muti1Bean<>(bpmFiles);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getBpmDesignerFiles/v1";
        ResponseMsg<List<BpmFiles>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<BpmFiles>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

    /**
     * Returns the form security list for a definition and activity; failures raise plain
     * Exception, like the BpmFiles methods above.
     */
    @Override
    public List<FormSecurity> getFormSecuritys(String defineId, String activityname) throws Exception {
        Muti2Bean<String, String> args = new Muti2Bean<>(defineId, activityname);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getFormSecuritys/v1";
        ResponseMsg<List<FormSecurity>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<FormSecurity>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

    /**
     * The primitive boolean return unboxes the Boolean body, so a "200" reply with a null body
     * throws NullPointerException here instead of returning false.
     */
    @Override
    public boolean getAttachMagic(String defineId, String activityname) throws Exception {
        Muti2Bean<String, String> args = new Muti2Bean<>(defineId, activityname);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getAttachMagic/v1";
        ResponseMsg<Boolean> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<Boolean>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

    /**
     * This overload adds userId and posts to saveGettracksForIdea rather than saveGettracks, so
     * choosing the overload chooses the endpoint.
     */
    @Override
    public void saveGettracks(List<TrackVo> trackVos, String processInstanceId, String userId) throws Exception {
        Muti3Bean<List<TrackVo>, String, String> args = new Muti3Bean<>(trackVos, processInstanceId, userId);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/saveGettracksForIdea/v1";
        ResponseMsg<Void> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<Void>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
        } else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

    /**
     * Overload without a user id, posting to the saveGettracks endpoint; like the three-argument
     * form it returns nothing and throws on any non-"200" code.
     */
    @Override
    public void saveGettracks(List<TrackVo> trackVos, String processInstanceId) throws Exception {
        Muti2Bean<List<TrackVo>, String> args = new Muti2Bean<>(trackVos, processInstanceId);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/saveGettracks/v1";
        ResponseMsg<Void> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<Void>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
        } else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

    /**
     * Four String positions in the order processInstanceId, executionId, type, id; swapping any
     * two still compiles, so the call order must match this line.
     */
    @Override
    public List<SysWord> getWordTempletList(String processInstanceId, String executionId, String type, String id) throws Exception {
        Muti4Bean<String, String, String, String> args = new Muti4Bean<>(processInstanceId, executionId, type, id);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getWordTempletList/v1";
        ResponseMsg<List<SysWord>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<SysWord>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

    /**
     * Failures here throw BpmException rather than plain Exception, so code that catches only
     * BpmException sees this method's errors but not those of getStartResultBean. The result pairs
     * the content with its button list in one Muti2Bean.
     */
    @Override
    public Muti2Bean<BpmContent, List<ButtonVo>> getOperateRights(String processInstanceId, String executionId, String taskId, String userId) throws Exception {
        Muti4Bean<String, String, String, String> args = new Muti4Bean<>(processInstanceId, executionId, taskId, userId);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getOperateRights/v1";
        ResponseMsg<Muti2Bean<BpmContent, List<ButtonVo>>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<Muti2Bean<BpmContent, List<ButtonVo>>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Same arguments and result type as getOperateRights but posted to the separate
     * getOperateRightsNoOpen endpoint; any difference in behaviour lies on the engine side.
     */
    @Override
    public Muti2Bean<BpmContent, List<ButtonVo>> getOperateRightsNoOpen(String processInstanceId, String executionId, String taskId, String userId) throws Exception {
        Muti4Bean<String, String, String, String> args = new Muti4Bean<>(processInstanceId, executionId, taskId, userId);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getOperateRightsNoOpen/v1";
        ResponseMsg<Muti2Bean<BpmContent, List<ButtonVo>>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<Muti2Bean<BpmContent, List<ButtonVo>>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Sends id, manager, taskName and userId as a Muti4Bean and returns the history task list from
     * the body.
     */
    @Override
    public List<HistoryTaskVo> getProcessDetailParameter(String id, String manager, String taskName, String userId) throws Exception {
        Muti4Bean<String, String, String, String> args = new Muti4Bean<>(id, manager, taskName, userId);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getProcessDetailParameter/v1";
        ResponseMsg<List<HistoryTaskVo>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<HistoryTaskVo>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * The recipient map keyed by String, with lists of MembershipImpl, rides in the third of six
     * positions; message comes fourth here, unlike in dosubmitTransmit.
     */
    @Override
    public void transmit(String procinstDbid, String taskId, Map<String, List<MembershipImpl>> to, String message, String userId, String deptId) throws Exception {
        Muti6Bean<String, String, Map<String, List<MembershipImpl>>, String, String, String> args =
                new Muti6Bean<>(procinstDbid, taskId, to, message, userId, deptId);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/transmit/v1";
        ResponseMsg<Void> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<Void>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            // Runs only after the engine reports success, since the throw below skips it on
            // failure. Both trailing arguments are null here, while dosubmitTransmit passes its
            // taskId as the third.
            bpmOperateService.setProcinstAndTaskMessage(procinstDbid, null, null);
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Identical to transmit except for the taskreader endpoint; the same follow-up call to
     * bpmOperateService runs only on success.
     */
    @Override
    public void taskreader(String procinstDbid, String taskId, Map<String, List<MembershipImpl>> to, String message, String userId, String deptId) throws Exception {
        Muti6Bean<String, String, Map<String, List<MembershipImpl>>, String, String, String> args =
                new Muti6Bean<>(procinstDbid, taskId, to, message, userId, deptId);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/taskreader/v1";
        ResponseMsg<Void> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<Void>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            // Same follow-up as in transmit, with only the instance id given and both other
            // arguments null.
            bpmOperateService.setProcinstAndTaskMessage(procinstDbid, null, null);
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Argument order differs from transmit: message is the last of five positions here, after
     * userId and deptId, and no recipient map is sent.
     */
    @Override
    public void dosubmitTransmit(String instanceId, String taskId, String userId, String deptId, String message) throws Exception {
        Muti5Bean<String, String, String, String, String> args = new Muti5Bean<>(instanceId, taskId, userId, deptId, message);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/dosubmitTransmit/v1";
        ResponseMsg<Void> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<Void>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            // Unlike transmit and taskreader, this follow-up passes the taskId as its third
            // argument; it still runs only after a "200" reply.
            bpmOperateService.setProcinstAndTaskMessage(instanceId, null, taskId);
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Returns the engine's Boolean unboxed into a primitive, so a success reply with a null body
     * throws NullPointerException rather than yielding false.
     */
    @Override
    public boolean finishreader(String taskId, String entryId, String doTask) throws Exception {
        Muti3Bean<String, String, String> args = new Muti3Bean<>(taskId, entryId, doTask);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/finishreader/v1";
        ResponseMsg<Boolean> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<Boolean>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Posts the instance id with the deal type string; nothing is returned, and a non-"200" code
     * throws BpmException.
     */
    @Override
    public void doSetUflowDealType(String instanceId, String uflowDealType) throws Exception {
        Muti2Bean<String, String> args = new Muti2Bean<>(instanceId, uflowDealType);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/doSetUflowDealType/v1";
        ResponseMsg<Void> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<Void>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Posts the executionId with the whole variable map; nothing is filtered here, so an empty or
     * null map is sent just as given.
     */
    @Override
    public void setVariables(String executionId, Map<String, Object> variables) throws Exception {
        Muti2Bean<String, Map<String, Object>> args = new Muti2Bean<>(executionId, variables);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/setVariables/v1";
        ResponseMsg<Void> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<Void>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Sends userId, actors, entryId and executionId in that order; the answer is unboxed to a
     * primitive boolean, so a null body throws NullPointerException.
     */
    @Override
    public boolean isPrintUser(String userId, String actors, String entryId, String executionId) throws Exception {
        Muti4Bean<String, String, String, String> args = new Muti4Bean<>(userId, actors, entryId, executionId);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/isPrintUser/v1";
        ResponseMsg<Boolean> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<Boolean>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Returns the BpmIdeaStyle list for one id; failures raise BpmException.
     */
    @Override
    public List<BpmIdeaStyle> getIdeaStyleList(String id) throws Exception {
        Muti1Bean<String> args = new Muti1Bean<>(id);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getIdeaStyleList/v1";
        ResponseMsg<List<BpmIdeaStyle>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<BpmIdeaStyle>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Returns a list of string maps for one formcode, passed through as received.
     */
    @Override
    public List<Map<String, String>> getIdeaStyleFlowList(String formcode) throws Exception {
        Muti1Bean<String> args = new Muti1Bean<>(formcode);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getIdeaStyleFlowList/v1";
        ResponseMsg<List<Map<String, String>>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<Map<String, String>>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Sends entryId, code and userId as a Muti3Bean and returns the Idea list from the body.
     */
    @Override
    public List<Idea> getIdeaStyleData(String entryId, String code, String userId) throws Exception {
        Muti3Bean<String, String, String> args = new Muti3Bean<>(entryId, code, userId);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getIdeaStyleData/v1";
        ResponseMsg<List<Idea>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<Idea>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Returns the String the engine gives for an entry and a subprocess value; a null body is
     * returned unchanged.
     */
    @Override
    public String getSubprocess(String entryId, String subprocess) throws Exception {
        Muti2Bean<String, String> args = new Muti2Bean<>(entryId, subprocess);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getSubprocess/v1";
        ResponseMsg<String> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<String>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Takes only the entryId and returns the engine's String, passed through without checks.
     */
    @Override
    public String getParentprocess(String entryId) throws Exception {
        Muti1Bean<String> args = new Muti1Bean<>(entryId);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getParentprocess/v1";
        ResponseMsg<String> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<String>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * The five rename methods from here on share one form and differ only in which id picks the
     * target and in the endpoint name; each unboxes the engine's Boolean, so a null body throws
     * NullPointerException.
     */
    @Override
    public boolean changeFlowInstanceNameByEntryId(String entryId, String newTitle) throws Exception {
        Muti2Bean<String, String> args = new Muti2Bean<>(entryId, newTitle);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/changeFlowInstanceNameByEntryId/v1";
        ResponseMsg<Boolean> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<Boolean>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Rename keyed by executionId instead of entryId; the rest matches
     * changeFlowInstanceNameByEntryId.
     */
    @Override
    public boolean changeFlowInstanceNameByExecutionId(String executionId, String newTitle) throws Exception {
        Muti2Bean<String, String> args = new Muti2Bean<>(executionId, newTitle);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/changeFlowInstanceNameByExecutionId/v1";
        ResponseMsg<Boolean> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<Boolean>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Rename keyed by formId; the Boolean result is unboxed as in the two methods above.
     */
    @Override
    public boolean changeFlowInstanceNameByFormId(String formId, String newTitle) throws Exception {
        Muti2Bean<String, String> args = new Muti2Bean<>(formId, newTitle);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/changeFlowInstanceNameByFormId/v1";
        ResponseMsg<Boolean> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<Boolean>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Posts to changeTaskTitleByEntryId, a separate endpoint from the flow instance renames, keyed
     * by entryId.
     */
    @Override
    public boolean changeTaskTitleByEntryId(String entryId, String newTitle) throws Exception {
        Muti2Bean<String, String> args = new Muti2Bean<>(entryId, newTitle);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/changeTaskTitleByEntryId/v1";
        ResponseMsg<Boolean> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<Boolean>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Task title rename keyed by formId; failures throw BpmException like the other renames.
     */
    @Override
    public boolean changeTaskTitleByFormId(String formId, String newTitle) throws Exception {
        Muti2Bean<String, String> args = new Muti2Bean<>(formId, newTitle);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/changeTaskTitleByFormId/v1";
        ResponseMsg<Boolean> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<Boolean>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Posts executionId and userId with a void reply; only a non-"200" code has any effect, by
     * throwing.
     */
    @Override
    public void dopresstodo(String executionId, String userId) throws Exception {
        Muti2Bean<String, String> args = new Muti2Bean<>(executionId, userId);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/dopresstodo/v1";
        ResponseMsg<Void> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<Void>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Takes only an executionId and returns a string map; it changes nothing locally and does not
     * call dopresstodo.
     */
    @Override
    public Map<String, String> beforepresstodo(String executionId) throws Exception {
        Muti1Bean<String> args = new Muti1Bean<>(executionId);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/beforepresstodo/v1";
        ResponseMsg<Map<String,String>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<Map<String,String>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }

    }

    /**
     * Returns one HistoryTaskVo selected by process instance and task id; the body is passed
     * through without a null check.
     */
    @Override
    public HistoryTaskVo getHistTask(String procInstId, String taskId) throws Exception {
        Muti2Bean<String,String> args = new Muti2Bean<>(procInstId, taskId);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getHistTask/v1";
        ResponseMsg<HistoryTaskVo> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<HistoryTaskVo>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Returns every history task the engine reports for one process instance, as a list passed
     * through unchanged.
     */
    @Override
    public List<HistoryTaskVo> getHistTaskListByProcInstId(String procInstId) throws Exception {
        Muti1Bean<String> args = new Muti1Bean<>(procInstId);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getHistTaskListByProcInstId/v1";
        ResponseMsg<List<HistoryTaskVo>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<HistoryTaskVo>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Returns the actor definitions for a task name within one process definition.
     */
    @Override
    public List<ActorDefinitionImpl> getTaskActors(String procDefId, String taskName) throws Exception {
        Muti2Bean<String,String> args = new Muti2Bean<>(procDefId, taskName);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getTaskActors/v1";
        ResponseMsg<List<ActorDefinitionImpl>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<ActorDefinitionImpl>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * The only remote call that sends its argument bare, without a Muti1Bean wrapper, so the
     * request body is the procDefId itself rather than a positional holder.
     */
    @Override
    public ProcessDefInfoVo getProcessDefInfoByProcDefId(String procDefId) throws Exception {
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getProcessDefInfoByProcDefId/v1";
        ResponseMsg<ProcessDefInfoVo> responseMsg = RestClient.doPost(url, procDefId, new GenericType<ResponseMsg<ProcessDefInfoVo>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Sends procinstDbid and executionId and returns a list of string maps as the engine sends it.
     */
    @Override
    public List<Map<String, String>> getSubPdId(String procinstDbid, String executionId) throws Exception {
        Muti2Bean<String,String> args = new Muti2Bean<>(procinstDbid, executionId);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getSubPdId/v1";
        ResponseMsg<List<Map<String, String>>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<Map<String, String>>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Nine positional arguments posted to startsubprocess; the body is a list of strings returned
     * as received.
     */
    @Override
    public List<String> startsubprocess(String procinstDbid, String executionId, Map<String, List<MembershipImpl>> to, List<WorkHandUsers> workHandUsers, String userId, String deptId, String id, boolean isNewFormId, Map<String, Map<String, Object>> variables) throws Exception {
        // isNewFormId is a primitive boolean autoboxed into the Boolean slot, so it can never be
        // null; the nine positions must keep this exact order.
        Muti9Bean<String,String,Map<String, List<MembershipImpl>>,List<WorkHandUsers>,String,String,String,Boolean,Map<String, Map<String, Object>>> args = new Muti9Bean<>(procinstDbid, executionId, to, workHandUsers, userId, deptId, id, isNewFormId,variables);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/startsubprocess/v1";
        ResponseMsg<List<String>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<String>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Overload that adds a trailing message and posts to startsubprocessByMessage, so choosing the
     * overload chooses the endpoint.
     */
    @Override
    public List<String> startsubprocess(String procinstDbid, String executionId, Map<String, List<MembershipImpl>> to, List<WorkHandUsers> workHandUsers, String userId, String deptId, String id, boolean isNewFormId, Map<String, Map<String, Object>> variables, String message) throws Exception {
        // Same nine positions as the other overload with message appended as the tenth, held in a
        // Muti10Bean.
        Muti10Bean<String,String,Map<String, List<MembershipImpl>>,List<WorkHandUsers>,String,String,String,Boolean,Map<String, Map<String, Object>>,String> args = new Muti10Bean<>(procinstDbid, executionId, to, workHandUsers, userId, deptId, id, isNewFormId,variables,message);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/startsubprocessByMessage/v1";
        ResponseMsg<List<String>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<String>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Returns a map from String keys to lists of string maps for one entryId, passed through
     * unchanged.
     */
    @Override
    public Map<String, List<Map<String, String>>> getSubProcessListByActivity(String entryId) throws Exception {
        Muti1Bean<String> args = new Muti1Bean<>(entryId);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getSubProcessListByActivity/v1";
        ResponseMsg<Map<String,List<Map<String, String>>>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<Map<String,List<Map<String, String>>>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Returns the wrapper Boolean, not a primitive, so a null body reaches the caller as null
     * instead of throwing here.
     */
    @Override
    public Boolean isrelationprocess(String entryId, String userId) throws Exception {
        Muti2Bean<String,String> args = new Muti2Bean<>(entryId, userId);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/isrelationprocess/v1";
        ResponseMsg<Boolean> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<Boolean>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Returns a string map for one entryId from the getProcessAssignee endpoint.
     */
    @Override
    public Map<String, String> getProcessAssignee(String entryId) throws Exception {
        Muti1Bean<String> args = new Muti1Bean<>(entryId);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getProcessAssignee/v1";
        ResponseMsg<Map<String, String>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<Map<String, String>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Declares no throws clause yet throws BpmException, which compiles only because BpmException
     * is an unchecked exception; callers are not forced to catch it.
     */
    @Override
    public List<UserImpl> getBpmStepPerson(String entryId,String activityName) {
        Muti2Bean<String,String> args = new Muti2Bean<>(entryId, activityName);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getBpmStepPerson/v1";
        ResponseMsg<List<UserImpl>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<UserImpl>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Like getBpmStepPerson, this method has no throws clause and relies on BpmException being
     * unchecked for its failure path.
     */
    @Override
    public String getIconType(String entryId, String deploymentId) {
        Muti2Bean<String,String> args = new Muti2Bean<>(entryId,deploymentId );
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getIconType/v1";
        ResponseMsg<String> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<String>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Takes no parameters and always sends the fixed pair "1","1" as its Muti2Bean, so every call
     * posts the same request.
     */
    @Override
    public List<BpmButtonExt> getBpmButtonList() throws Exception {
        Muti2Bean<String,String> args = new Muti2Bean<>("1","1");
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getBpmButtonList/v1";
        ResponseMsg<List<BpmButtonExt>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<BpmButtonExt>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Failures here revert to plain Exception rather than BpmException, matching the earlier form
     * security methods.
     */
    @Override
    public List<AttachmentAuth> getAttachmentAuths(String defineId, String activityname) throws Exception {
        Muti2Bean<String,String> args = new Muti2Bean<>(defineId,activityname );
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getAttachmentAuths/v1";
        ResponseMsg<List<AttachmentAuth>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<AttachmentAuth>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

    /**
     * Returns the tab list for one user; a non-"200" reply throws plain Exception.
     */
    @Override
    public List<BpmTabs> getBpmTabs(String userId) throws Exception {
        Muti1Bean<String> args = new Muti1Bean<>(userId);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getBpmTabs/v1";
        ResponseMsg<List<BpmTabs>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<BpmTabs>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

    /**
     * Posts the whole BpmTabsExt list with the userId; the reply is void, so success is known only
     * by the absence of an exception.
     */
    @Override
    public void updateBpmTabsExts(List<BpmTabsExt> list, String userId) throws Exception {
        Muti2Bean<List<BpmTabsExt>,String> args = new Muti2Bean<>(list,userId );
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/updateBpmTabsExts/v1";
        ResponseMsg<Void> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<Void>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
        } else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

    /**
     * The attribute map goes in the third position; the Boolean body is unboxed to a primitive, so
     * a null body throws NullPointerException.
     */
    @Override
    public boolean UpdateHistoryTask(String entryId, String taskId,Map<String,Object> attrValues) throws Exception {
        Muti3Bean<String,String,Map<String,Object> > args = new Muti3Bean<>(entryId, taskId,attrValues);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/UpdateHistoryTask/v1";
        ResponseMsg<Boolean> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<Boolean>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Makes no remote call: it looks for a Spring bean implementing
     * GetBpmButtonListBySelfInterFace and lets it rewrite the button list, passing through all six
     * arguments unchanged.
     */
    @Override
    public List<BpmButtonExt> getBpmButtonListBySelf(List<BpmButtonExt> bpmButtonExts, String bpm_entryId, String bpm_executionId, String bpm_taskId, String bpm_formId, String userId) {
        // Every bean of the interface type is collected, but the loop below returns on its first
        // pass, so at most one of them is ever used, whichever the collection yields first.
        Collection<GetBpmButtonListBySelfInterFace> getBpmButtonListBySelfInterFaces = SpringFactory.getApplicationContext().getBeansOfType(GetBpmButtonListBySelfInterFace.class).values();
        for (GetBpmButtonListBySelfInterFace getBpmButtonListBySelfInterFace : getBpmButtonListBySelfInterFaces) {
            // 只使用第一个扩展实现
            return getBpmButtonListBySelfInterFace.execute(bpmButtonExts, bpm_entryId, bpm_executionId, bpm_taskId, bpm_formId, userId);
        }
        // Reached only when no such bean exists, in which case the input list is returned
        // unchanged, null included.
        return bpmButtonExts;
    }

    /**
     * Returns field authority groups for a definition and activity; failures throw plain
     * Exception.
     */
    @Override
    public List<FieldAuthGroup> getFieldRelationAuthList(String defineId, String activityname) throws Exception {
        Muti2Bean<String,String> args = new Muti2Bean<>(defineId,activityname);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getFieldRelationAuthList/v1";
        ResponseMsg<List<FieldAuthGroup>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<FieldAuthGroup>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

    /**
     * Returns an object map for a process instance and execution; callers must cast the values.
     */
    @Override
    public Map<String, Object> getDocRightDefinitionByExecutionId(String processInstanceId, String executionId) throws Exception {
        Muti2Bean<String,String> args = new Muti2Bean<>(processInstanceId,executionId);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getDocRightDefinitionByExecutionId/v1";
        ResponseMsg<Map<String, Object>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<Map<String, Object>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

    /**
     * Returns the engine's state string for one formId, passed through without interpretation.
     */
    @Override
    public String getProcessStateByFormId(String formId) throws Exception {
        Muti1Bean<String> args = new Muti1Bean<>(formId);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getProcessStateByFormId/v1";
        ResponseMsg<String> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<String>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

    /**
     * Resolves an execution id from a formId and activity name; the String body is returned as
     * received.
     */
    @Override
    public String getExecutionIdByFormIdAndActName(String formId, String activityName) throws Exception {
        Muti2Bean<String,String> args = new Muti2Bean<>(formId,activityName);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getExecutionIdByFormIdAndActName/v1";
        ResponseMsg<String> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<String>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

    /**
     * limitCount is an Integer wrapper sent as is, so null may be passed and reaches the engine
     * unchanged.
     */
    @Override
    public String getProcessCurrentAssigneeNames(String entryId, Integer limitCount) throws Exception {
        Muti2Bean<String,Integer> args = new Muti2Bean<>(entryId,limitCount);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/getProcessCurrentAssigneeNames/v1";
        ResponseMsg<String> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<String>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }

    /**
     * Posts one TrackVo together with its entryId and returns the String body the engine sends
     * back; failures throw plain Exception.
     */
    @Override
    public String addTrack(String entryId, TrackVo trackVo) throws Exception {
        Muti2Bean<String,TrackVo> args = new Muti2Bean<>(entryId,trackVo);
        String url = RestClientConfig.getRestHost("bpmengine") + REST_URL + "/addTrack/v1";
        ResponseMsg<String> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<String>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new Exception(responseMsg.getErrorDesc());
        }
    }
}
