/*
 * Holds social workers in one observable list and offers lookups, edits and reloads on it.
 * loadFromServer fetches synchronously and loadAsync fetches through a background task; both end
 * in replaceAll, which swaps the list and sends at most one observer event. Lookups by id scan the
 * list and return the first match. insertWorker uses those lookups to drop an older entry with the
 * same id before inserting. buildSortIndex and getSkills derive deduplicated labels from the
 * workers.
 */
package cc.freetimes.emerman.client.cache;

import android.content.Context;
import android.util.Log;

import cc.freetimes.common.SortAndSearch.PinyinConverter;
import cc.freetimes.emerman.client.network.remote.EmergencyRemote;
import cc.freetimes.emerman.client.tasks.SocialWorkerListTask;
import cc.freetimes.emerman.server.logic.safelq.dto.SocialWorkerEntity;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.epc.common.util.TextUtil;
import com.selsatec.framework.dto.DataFromServer;

import common.util.text.mask.AssetUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 社工数据的缓存。非单例设计。
 */
public class SocialWorkerCache {

	private static final String TAG = "g";

	// 数据
	private ArrayListObservable<SocialWorkerEntity> workers = new ArrayListObservable<>();

	/**
	 * 构建排序索引，首项为#。
	 */
	public static List<String> buildSortIndex(ArrayList<SocialWorkerEntity> workers){

		List<String> indexList = new ArrayList<>();
		// The "#" entry goes in before any letters, then one sort letter per worker name, and the
		// list is deduplicated afterwards.
		indexList.add("#");

		for(SocialWorkerEntity worker : workers) {
			indexList.add(PinyinConverter.getSortLetter(worker.getName()));
		}
		AssetUtil.removeDuplicates(indexList);

		return indexList;
	}

	public static DataFromServer requestWorkers(Context context) {
		// The context argument is not passed on to the request.
		return EmergencyRemote.querySocialWorkers(1, 10000);
	}

	/**
	 * 查找在数组中id相匹配的。
	 * @return 下标；找不到时返回-1
	 */
	public int indexOfId(String id){

		if(workers != null) {
			for (int i = 0; i < workers.getDataList().size(); i++) {
				// The stored id's equals is called with the argument, so a null id argument never
				// matches.
				if (workers.get(i).getId().equals(id)) {
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * 根据id查找具体的人员缓存数据。
	 * @return 人员数据；若在缓存数据中找不到，返回null
	 */
	public SocialWorkerEntity findById(String id) {

		if(workers == null){
			return null;
		}

		for(SocialWorkerEntity worker: workers.getDataList()){
			if(worker.getId().equals(id)){
				return worker;
			}
		}
		return null;
	}

	/**
	 * 获取技能列表。从现有的人员集合中统计出具有的技能列表。
	 */
	public List<String> getSkills(){

		List<String> skillResult = new ArrayList<>();

		for(SocialWorkerEntity worker : workers.getDataList()){
			String skill = worker.getSkill();
			if(!TextUtil.isEmpty(skill, true)) {
				// 只保留前6个字符。
				if(skill.length() > 6){
					skill = skill.substring(0, 6);
				}
				skillResult.add(skill);
			}
		}

		AssetUtil.removeDuplicates(skillResult);

		return skillResult;
	}

	/**
	 * 得到人员。
	 */
	public ArrayListObservable<SocialWorkerEntity> getWorkers(Context context, boolean fromServer) {
		if(fromServer){
			// The load result is ignored, and the same observable instance is returned whether or
			// not the refresh worked.
			loadFromServer(context);
		}
		return workers;
	}

	/**
	 * 根据手机号码过滤出对应的人员数据。完全匹配才算。可能存在多个。
	 */
	public ArrayList<SocialWorkerEntity> findByPhone(String phone){

		ArrayList<SocialWorkerEntity> rightWorkers = new ArrayList<>();
		if(workers == null){
			return rightWorkers;
		}

		for(SocialWorkerEntity worker: workers.getDataList()){
			if(worker.getPhone() != null && worker.getPhone().equals(phone)){
				rightWorkers.add(worker);
			}
		}
		return rightWorkers;
	}

	/**
	 * 判断指定id的人员是否在缓存中存在。
	 */
	public boolean containsId(String id){
		return (findById(id) != null);
	}

	/**
	 * 将指定的worker插入到集合中指定位置；若已存在相同id的，先删除旧的。
	 */
	public void insertWorker(int insertIndex, SocialWorkerEntity worker) {

		if(containsId(worker.getId())){
			// 已经存在的，那就把旧的给删除，再加入新的。
			int indexOfThis = indexOfId(worker.getId());
			if(indexOfThis != -1){
				removeAt(indexOfThis);
			}
			Log.d(TAG, worker.getId()+"已存在人员列表中，本次将先将老的从数据模型中删除后，再继续正常逻辑。");
		}

		workers.add(
				insertIndex,
				worker
		);
	}

	/**
	 * 将指定的worker添加到缓存的首位。
	 */
	public void addWorker(SocialWorkerEntity worker) {
		insertWorker(0, worker);
	}

	/**
	 * 将缓存中的数据全部更换为指定的目标集合，并通知观察者。
	 */
	public void replaceAll(ArrayList<SocialWorkerEntity> newList){

		workers.setDataList(newList, false);

		// An empty replacement sends no event; otherwise the event carries the last element with
		// the unknow update type.
		if(workers.getDataList().size() > 0) {
			ArrayListObservable.UpdateDataToObserver event = new ArrayListObservable.UpdateDataToObserver(
					ArrayListObservable.UpdateTypeToObserver.unknow,
					workers.get(workers.getDataList().size()-1)
			);
			workers.notifyObservers(event);
		}
	}

	/**
	 * 在后台任务中从服务器加载人员数据，并替换缓存。
	 */
	public void loadAsync(Context context){

		new SocialWorkerListTask(context) {

			@Override
			protected void onSocialWorkersLoaded(ArrayList<SocialWorkerEntity> serverDataList) {
				replaceAll(serverDataList);
			}
		}.execute();
	}

	/**
	 * 从服务器同步加载人员数据到本地缓存。
	 */
	public boolean loadFromServer(Context context) {

		boolean result = false;
		DataFromServer dfs = requestWorkers(context);
		if (dfs != null && dfs.isSuccess()) {
			result = true;
		}

		if (result) {
			replaceAll(EmergencyRemote.parseSocialWorkerList((String)dfs.getReturnValue()));
		}
		return result;
	}

	/**
	 * 根据下标值删除人员。
	 */
	public boolean removeAt(int index) {
		return removeAtWithFlag(index, true);
	}

	public boolean removeAtWithFlag(int index, boolean notify) {
		// Returns true when the removed element is not null; the notify flag is handed to the
		// list's own remove.
		SocialWorkerEntity removed = workers.remove(index, notify);
		return (removed != null);
	}

	/**
	 * 根据传入的worker的id属性，更新对应的数据。这是根据主键进行的更新。
	 */
	public void updateWorker(SocialWorkerEntity worker){
		if(worker != null){
			SocialWorkerEntity result = findById(worker.getId());
			if(result != null){
				// The cached object is changed in place and no observer event is sent from here;
				// ids absent from the cache are ignored.
				result.update(worker);
			}
		}
	}
}
