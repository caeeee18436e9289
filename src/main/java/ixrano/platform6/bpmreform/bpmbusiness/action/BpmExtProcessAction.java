/*
 * Web endpoints that link workflow entries in two forms: flat relations stored as
 * BpmExtProcessShip records and parent-child levels stored as BpmExtProcessLevel records. Reads
 * return relation rows or a status flag; writes first check for an existing or conflicting link
 * and answer with a flag such as exist, same or parentOrSub instead of saving. Each save builds a
 * record with a fresh id from ComUtil.getId and passes it to BpmExtProcessService, turning an
 * exception from the service into a failure flag with the error message.
 */
package ixrano.platform6.bpmreform.bpmbusiness.action;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysuser.SysUserAPI;
import ixrano.platform6.bpmreform.bpmbusiness.dto.BpmExtProcessLevel;
import ixrano.platform6.bpmreform.bpmbusiness.dto.BpmExtProcessShip;
import ixrano.platform6.bpmreform.bpmbusiness.service.BpmExtProcessService;
import ixrano.platform6.bpmreform.bpmbusiness.service.BpmdomainService;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.DateUtil;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.rest.msg.QueryRespBean;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/bpm/business/related")
public class BpmExtProcessAction {
    @Autowired
    private BpmExtProcessService service;
    @Autowired
    private BpmdomainService bpmdomainService;
    @Autowired
    private SysUserAPI sysUserAPI;

    static Logger logger = LoggerFactory.getLogger(BpmExtProcessAction.class);

    /**
     * Returns the related-process page view without reading the request.
     */
    @RequestMapping(value = "/relatesManage", method = RequestMethod.GET)
    public ModelAndView workDelegateManage(HttpServletRequest request) throws Exception {
        ModelAndView mv = new ModelAndView();
        mv.setViewName("ixrano/platform6/bpmreform/bpmbusiness/include/relatedBpm");
        return mv;
    }

    /**
     * Loads the relations of entry pid filtered by the data parameter and swaps attribute01, which
     * saving fills with the creator's user id, for that user's name before returning the rows
     * under the key rows.
     */
    @RequestMapping("/relatedData")
    @ResponseBody
    public Map<String,Object> getRelatedData(HttpServletRequest request) throws Exception {
        String key = ServletRequestUtils.getStringParameter(request, "data", "");
        String pid = ServletRequestUtils.getStringParameter(request, "pid", "");
        QueryRespBean<BpmExtProcessShip> result =null;
        HashMap<String, Object> map = new HashMap<String, Object>();
        try {
            result = service.getRelatedData(pid,key);
            for(BpmExtProcessShip dto:result.getResult()){
            	if(dto.getAttribute01() != null && !dto.getAttribute01().equals("")){
            		dto.setAttribute01(sysUserAPI.getSysUserNameById(dto.getAttribute01()));
            	}
            }
            map.put("rows", result.getResult());
            logger.debug("成功获取getRelatedData分页数据");
        }catch (Exception ex) {
            logger.debug(ex.getMessage());
            throw ex;
        }
        return map ;
    }

    @RequestMapping("/relatedSaveData")
    @ResponseBody
    public ModelAndView toSaverelatedData(HttpServletRequest request) throws Exception {
        ModelAndView mav = new ModelAndView();
        //传递过来的参数
        String dbid1  = ServletRequestUtils.getStringParameter(request, "dbid1", "");
        String dbid2  = ServletRequestUtils.getStringParameter(request, "dbid2", "");

        QueryRespBean<BpmExtProcessShip> result = null;
        result = service.findRelated(dbid1,dbid2);
        int count = result.getResult().size();
        if (count != 0){
        	mav.addObject("flag", "exist");
            return mav;
        }
        BpmExtProcessShip dto = new BpmExtProcessShip();
        dto.setEntryId1(dbid1);
        dto.setEntryId2(dbid2);
        dto.setDbId(ComUtil.getId());
        dto.setAttribute01(SessionHelper.getLoginSysUserId(request));
        dto.setAttribute02(DateUtil.format(Calendar.getInstance().getTime(),"yyyy-MM-dd HH:mm:ss"));

        try {
            service.relatedSave(dto);

            mav.addObject("flag", PlatformConstant.OpResult.success);
            return mav;
        }catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            mav.addObject("error", ex.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
            return mav;
        }
    }

    @RequestMapping("/relatedDelData")
    @ResponseBody
    public ModelAndView delData(@RequestBody String[] ids, HttpServletRequest request) {

    	ModelAndView mav = new ModelAndView();
        try {
        	service.deleteByIds(ids);

        	mav.addObject("flag", PlatformConstant.OpResult.success);
            return mav;
        } catch (Exception ex) {
        	logger.error(ex.getMessage(), ex);
        	mav.addObject("error", ex.getMessage());
        	mav.addObject("flag", PlatformConstant.OpResult.failure);
            return mav;
        }
    }

    @RequestMapping("/findSubProcessById")
    @ResponseBody
    public ModelAndView findSubProcessById(HttpServletRequest request) {
    	ModelAndView mav = new ModelAndView();
    	String pid  = ServletRequestUtils.getStringParameter(request, "data", "");
    	QueryRespBean<BpmExtProcessLevel> result = null;
        try {
        	result = service.findSubProcessById(pid);
        	int count = result.getResult().size();
            if (count != 0){
            	if(result.getResult().get(0).getActivityName() != null && !result.getResult().get(0).getActivityName().equals("")){
            		mav.addObject("flag", "existAndNoEdit");
            	}else{
            		mav.addObject("flag", "exist");
            	}
                return mav;
            }


            mav.addObject("flag", PlatformConstant.OpResult.success);
            return mav;
        } catch (Exception ex) {
        	logger.error(ex.getMessage(), ex);
        	mav.addObject("flag", PlatformConstant.OpResult.failure);
            return mav;
        }
    }

    @RequestMapping("/subProcessSaveData")
    @ResponseBody
    public ModelAndView toSavesubProcessData(HttpServletRequest request) throws Exception {
        ModelAndView mav = new ModelAndView();

        //传递过来的参数
        String dbid1  = ServletRequestUtils.getStringParameter(request, "dbid1", "");
        String dbid2  = ServletRequestUtils.getStringParameter(request, "dbid2", "");
        String task  = ServletRequestUtils.getStringParameter(request, "task", "");
        
        if(dbid1.equals(dbid2)){
        	mav.addObject("flag", "same");
            return mav;
        }
        
        //附件作为父级，父级下面的正在审批的其它作为子级，禁止使用
        BpmExtProcessLevel bpmExtProcessLevel = bpmdomainService.getProcessLevelTree(dbid1);
        // With no tree for dbid1 the check is skipped and the link is saved.
        boolean flag = bpmExtProcessLevel != null && isParentOrSub(bpmExtProcessLevel,dbid2);
        if(flag){
        	mav.addObject("flag", "parentOrSub");
        	return mav;
        }
        
        BpmExtProcessLevel dto = new BpmExtProcessLevel();
        dto.setParentEntryId(dbid2);
        dto.setEntryId(dbid1);
        dto.setDbId(ComUtil.getId());
        dto.setActivityName(task);
        try {
            service.subSave(dto);

            mav.addObject("flag", PlatformConstant.OpResult.success);
            return mav;
        }catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            mav.addObject("error", ex.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
            return mav;
        }
    }
    
    /**
     * 附件作为父级，父级下面的正在审批的其它作为子级，禁止使用
     * @param bpmExtProcessLevel
     * @param id
     * @return
     */
    private boolean isParentOrSub(BpmExtProcessLevel bpmExtProcessLevel,String id){
    	// Depth-first search that is true when this node or any descendant has the given entry id;
    	// for A with child B and grandchild C, searching C visits A, then B, then matches C.
    	if(bpmExtProcessLevel.getEntryId().equals(id)){
    		return true;
    	}else{
    		 for(BpmExtProcessLevel subBpmExtProcessLevel:bpmExtProcessLevel.getChildren()){
    			 if(isParentOrSub(subBpmExtProcessLevel,id)){
    				 return true;
    			 }
    		 }
    		 return false;
    	}
    }

    @RequestMapping("/subDelData")
    @ResponseBody
    public ModelAndView subDelData(String id, HttpServletRequest request) {

    	ModelAndView mav = new ModelAndView();
        try {
        	service.subDeleteByIds(id);

        	mav.addObject("flag", PlatformConstant.OpResult.success);
            return mav;
        } catch (Exception ex) {
        	logger.error(ex.getMessage(), ex);
        	mav.addObject("flag", PlatformConstant.OpResult.failure);
            return mav;
        }
    }
}
