/*
 * Forwards reads, saves and deletes of related and sub process records to the bpmengine REST
 * service. Each method builds its URL from the host configured for "bpmengine", the shared prefix
 * and an action segment, then posts its argument, wrapped in a Muti2Bean pair or sent bare. It
 * returns the response body or throws Exception with the server's error description. The only
 * state is the constant prefix, so the methods can be called in any order.
 */
package ixrano.platform6.bpmreform.bpmbusiness.service.impl;

import ixrano.platform6.bpmreform.bpmbusiness.dto.BpmExtProcessLevel;
import ixrano.platform6.bpmreform.bpmbusiness.dto.BpmExtProcessShip;
import ixrano.platform6.bpmreform.bpmbusiness.service.BpmExtProcessService;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import javax.ws.rs.core.GenericType;

import org.springframework.stereotype.Service;

@Service
public class BpmExtProcessServiceImpl implements BpmExtProcessService {

	/**
	 * Shared path prefix for every endpoint in this class; each method appends its own action and
	 * version segment, such as "/getRelated/v1".
	 */
	private static final String REST_URL = "/api/bpm/bpmengine/bpmExtProcess";

	@Override
	public QueryRespBean<BpmExtProcessShip> getRelatedData(String pid,String key) throws Exception {
		// The pair is sent in this order, pid first; swapping the arguments changes
		// what the endpoint receives.
		Muti2Bean<String,String> args = new Muti2Bean<String,String>(pid,key);
		String url = RestClientConfig.getRestHost("bpmengine")+REST_URL+"/getRelated/v1";
		// The empty braces create an anonymous GenericType subclass, which keeps the full nested
		// generic type at runtime so the response can be read as ResponseMsg of QueryRespBean of
		// BpmExtProcessShip.
		ResponseMsg<QueryRespBean<BpmExtProcessShip>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<QueryRespBean<BpmExtProcessShip>>>() {});
		// Only the exact string "200" counts as success; any other code, such as "500", becomes an
		// Exception whose message is the server's error description.
		if(responseMsg.getRetCode().equals("200")){
			return  responseMsg.getResponseBody();
		}else {
			throw new Exception(responseMsg.getErrorDesc());
		}
	}

	@Override
	public void relatedSave(BpmExtProcessShip bpmExtProcess) throws Exception {
		String url = RestClientConfig.getRestHost("bpmengine")+ REST_URL +"/saveRelated/v1";
		// The object is posted as the body itself with no wrapper bean; the typed response is
		// checked only for its code and its body is discarded.
		ResponseMsg<QueryRespBean<BpmExtProcessShip>> responseMsg = RestClient.doPost(url, bpmExtProcess, new GenericType<ResponseMsg<QueryRespBean<BpmExtProcessShip>>>() {});
		if(responseMsg.getRetCode().equals("200")){
			return;
		}else {
			throw new Exception(responseMsg.getErrorDesc());
		}
	}

	@Override
	public void deleteByIds(String[] ids) throws Exception {
		String url = RestClientConfig.getRestHost("bpmengine")+ REST_URL +"/delRelated/v1";
		// The whole id array goes out in one request, so all ids reach the endpoint together
		// rather than one call per id.
		ResponseMsg<QueryRespBean<BpmExtProcessShip>> responseMsg = RestClient.doPost(url, ids, new GenericType<ResponseMsg<QueryRespBean<BpmExtProcessShip>>>() {});
		if(responseMsg.getRetCode().equals("200")){
			return;
		}else {
			throw new Exception(responseMsg.getErrorDesc());
		}
	}

	@Override
	public void subSave(BpmExtProcessLevel bpmExtProcess) throws Exception {
		String url = RestClientConfig.getRestHost("bpmengine")+ REST_URL +"/saveSub/v1";
		ResponseMsg<QueryRespBean<BpmExtProcessLevel>> responseMsg = RestClient.doPost(url, bpmExtProcess, new GenericType<ResponseMsg<QueryRespBean<BpmExtProcessLevel>>>() {});
		if(responseMsg.getRetCode().equals("200")){
			return;
		}else {
			throw new Exception(responseMsg.getErrorDesc());
		}
	}

	@Override
	public void subDeleteByIds(String ids) throws Exception {
		String url = RestClientConfig.getRestHost("bpmengine")+ REST_URL +"/delSub/v1";
		// Unlike deleteByIds, the body here is a single String rather than an array.
		ResponseMsg<QueryRespBean<BpmExtProcessLevel>> responseMsg = RestClient.doPost(url, ids, new GenericType<ResponseMsg<QueryRespBean<BpmExtProcessLevel>>>() {});
		if(responseMsg.getRetCode().equals("200")){
			return;
		}else {
			throw new Exception(responseMsg.getErrorDesc());
		}
	}

	@Override
	public QueryRespBean<BpmExtProcessLevel> findSub(String entryId,String key) throws Exception {
		// entryId takes the first slot and key the second, the same order getRelatedData and
		// findRelated use for pid and key.
		Muti2Bean<String,String> args = new Muti2Bean<String,String>(entryId,key);
		String url = RestClientConfig.getRestHost("bpmengine")+REST_URL+"/findSub/v1";
		ResponseMsg<QueryRespBean<BpmExtProcessLevel>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<QueryRespBean<BpmExtProcessLevel>>>() {});
		if(responseMsg.getRetCode().equals("200")){
			return  responseMsg.getResponseBody();
		}else {
			throw new Exception(responseMsg.getErrorDesc());
		}
	}

	@Override
	public QueryRespBean<BpmExtProcessShip> findRelated(String pid,String key) throws Exception {
		Muti2Bean<String,String> args = new Muti2Bean<String,String>(pid,key);
		// Posts to findRelated rather than getRelated; both take the same pid and key pair and
		// return the same result type.
		String url = RestClientConfig.getRestHost("bpmengine")+REST_URL+"/findRelated/v1";
		ResponseMsg<QueryRespBean<BpmExtProcessShip>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<QueryRespBean<BpmExtProcessShip>>>() {});
		if(responseMsg.getRetCode().equals("200")){
			return  responseMsg.getResponseBody();
		}else {
			throw new Exception(responseMsg.getErrorDesc());
		}
	}

	@Override
	public QueryRespBean<BpmExtProcessLevel> findSubProcessById(String id) throws Exception {
		String url = RestClientConfig.getRestHost("bpmengine")+REST_URL+"/findId/v1";
		// The id is posted bare, not wrapped in a Muti2Bean like the other finders in this class.
		ResponseMsg<QueryRespBean<BpmExtProcessLevel>> responseMsg = RestClient.doPost(url, id, new GenericType<ResponseMsg<QueryRespBean<BpmExtProcessLevel>>>() {});
		if(responseMsg.getRetCode().equals("200")){
			return  responseMsg.getResponseBody();
		}else {
			throw new Exception(responseMsg.getErrorDesc());
		}

	}
}
