/*
 * Keeps the server configuration as a generic map and derives department lists from its
 * "departments" entry. refreshFromServer fetches the configuration synchronously, and refreshAsync
 * fetches it through a background task. Each replaces the whole map, and refreshFromServer does so
 * only on a successful response. loadDepartments converts the stored entry into DepartmentEntity
 * objects on each call, filterByType narrows them by type, and getDepartmentNames maps them to
 * names. Until a refresh has stored a map, every query yields an empty list.
 */
package cc.freetimes.emerman.client.cache;

import cc.freetimes.emerman.client.network.remote.EmergencyRemote;
import cc.freetimes.emerman.client.tasks.ServerConfigTask;
import cc.freetimes.emerman.server.logic.safelq.dto.DepartmentEntity;

import com.alibaba.fastjson.JSON;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

/**
 * 部门数据的缓存。
 */
public class DepartmentCache {

	/* 全部数据 */
	private Map<String, Object> departmentData;

	/**
	 * 根据部门类型过滤
	 * @param departmentType 小于0表示全部。
	 * @return 过滤出来的部门列表
	 */
	private ArrayList<DepartmentEntity> filterByType(int departmentType, boolean forceReload){

		ArrayList<DepartmentEntity> departmentList = loadDepartments(forceReload);

		// A negative type skips filtering. Otherwise the type field must equal the decimal string
		// of the number, so 3 matches "3" but not "03", and entities with a null type never match.
		if(departmentType < 0){
			return departmentList;
		}
		else{
			ArrayList<DepartmentEntity> filteredDepartments = new ArrayList<>();

			for(DepartmentEntity department : departmentList){
				String type = department.getType();

				if(String.valueOf(departmentType).equals(type)){
					filteredDepartments.add(department);
				}
			}

			return filteredDepartments;
		}
	}

	/**
	 * @return 缓存中的部门列表
	 */
	private ArrayList<DepartmentEntity> loadDepartments(boolean forceReload){
		// The refresh result is ignored, so after a failed forced refresh the previous map, or
		// none, is used.
		if(forceReload) {
			refreshFromServer();
		}

		// Before the first refresh has finished, or while every refresh failed, there are no
		// departments. The "departments" value is written back out to JSON and parsed again so
		// that Gson builds typed DepartmentEntity objects out of the generic map values.
		if (departmentData == null) {
			return new ArrayList<>();
		}
		String jsonString = JSON.toJSONString(departmentData.get("departments"));
		return new Gson().fromJson(jsonString, new TypeToken<ArrayList<DepartmentEntity>>(){}.getType());
	}

	public static DataFromServer fetchDepartments() {

		return EmergencyRemote.queryServerConfig();
	}

	/**
	 * 将json串转换成键值对象。
	 */
	public static Map<String, Object> parseMap(String json) {

		return new Gson().fromJson(json,	new TypeToken<Map<String, Object>>(){}.getType());
	}

	/**
	 * 根据部门类型过滤后，返回部门名称列表。
	 */
	public ArrayList<String> getDepartmentNames(int departmentType, boolean forceReload){

		ArrayList<DepartmentEntity> departmentList = filterByType(departmentType, forceReload);

		ArrayList<String> result = new ArrayList<>();
		for(DepartmentEntity department : departmentList){
			result.add(department.getDepartment());
		}

		return result;
	}

	/**
	 * 从服务器中刷新所有的数据，在后台任务中运行。
	 */
	public void refreshAsync() {
		new ServerConfigTask() {

			@Override
			protected void onConfigLoaded(String result) {
				// Runs when the task delivers the configuration text, and swaps in the whole
				// parsed map at once.
				departmentData = parseMap(result);
			}
		}.execute();
	}

	/**
	 * 从服务器同步加载这个缓存，需在子线程中调用。
	 */
	public boolean refreshFromServer() {

		boolean result = false;

		DataFromServer dfs = fetchDepartments();
		// A null or unsuccessful response leaves the current map untouched and returns false.
		if (dfs != null && dfs.isSuccess()) {
			result = true;
		}

		if (result) {
			departmentData = parseMap( (String) dfs.getReturnValue());
		}
		return result;
	}
}
