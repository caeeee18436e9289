/*
 * Process-wide per-user progress store for batch handling, held in two static maps and guarded by
 * the class lock because every method is static synchronized. add starts a counter triple, reduce
 * bumps it, success flags completion and remove clears both maps for the user.
 */
package ixrano.platform6.bpmreform.bpmbusiness.action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class BatchHandleTempCache{

	private static Map<String, List<Integer>> tempCacheMap = new HashMap<String, List<Integer>>();
	private static Map<String, Boolean> successCache = new HashMap<String, Boolean>();
	
	public static synchronized List<Integer> get(String userId){
		return tempCacheMap.get(userId);
	}
	
	/**
	 * Checks presence only: any stored value counts as success.
	 */
	public static synchronized Boolean isSuccess(String userId){
		return successCache.get(userId) != null;
	}
	
	public static synchronized void success(String userId){
		successCache.put(userId, true);
	}
	
	public static synchronized void remove(String userId){
		tempCacheMap.remove(userId);
		successCache.remove(userId);
	}
	
	/**
	 * Starts tracking a batch: [total, success count, error count].
	 */
	public static synchronized void add(String userId, Integer total){
		List<Integer> list = new ArrayList<Integer>();
		list.add(total);
		list.add(0);
		list.add(0);
		tempCacheMap.put(userId, list);
	}
	
	/**
	 * Does nothing when add was not called for this user; after add(u, 5), two successful calls
	 * and one failed call leave [5, 2, 1].
	 */
	public static synchronized void reduce(String userId, boolean success){
		List<Integer> list = tempCacheMap.get(userId);
		if(list != null && list.size() == 3){
			if(success){
				Integer successInteger = list.get(1) + 1;
				list.set(1, successInteger);
			} else{
				Integer errorInteger = list.get(2) + 1;
				list.set(2, errorInteger);
			}
		}
	}
}
