/*
 * Caches the roster from the server in one shared observable. getAllWorkers hands out that list
 * itself, and the category getters for codes 0 to 2 build new filtered snapshots. The roster is
 * filled either by a blocking refreshRoster or by loadRosterAsync, and both paths go through
 * setWorkers.
 */
package cc.freetimes.emerman.client.cache;

import cc.freetimes.emerman.client.network.remote.EmergencyRemote;
import cc.freetimes.emerman.client.tasks.SocialWorkerContactTask;
import cc.freetimes.emerman.server.logic.safelq.dto.SocialWorkerEntity;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.framework.dto.DataFromServer;

import java.util.ArrayList;

@SuppressWarnings("all")
public class SocialWorkerContactService {
    public static DataFromServer requestRoster() {
        return EmergencyRemote.queryRoster();
    }

    private ArrayListObservable<SocialWorkerEntity> workers = new ArrayListObservable<SocialWorkerEntity>();

    /**
     * Returns the shared model, so the caller sees later roster replacements and their
     * notifications.
     */
    public ArrayListObservable<SocialWorkerEntity> getAllWorkers(boolean refresh) {
        if (refresh) {
            refreshRoster();
        }
        return workers;
    }

    private ArrayListObservable<SocialWorkerEntity> filterByType(int type, boolean refresh) {
        if (refresh) {
            refreshRoster();
        }

        // Type codes are matched as text, and the result is a new observable that later refreshes
        // do not update.
        ArrayList<SocialWorkerEntity> all = new ArrayList<SocialWorkerEntity>();
        for (SocialWorkerEntity e : workers.getDataList()) {
            if (String.valueOf(type).equals(e.getType())) {
                all.add(e);
            }
        }
        ArrayListObservable<SocialWorkerEntity> result = new ArrayListObservable<SocialWorkerEntity>();
        result.setDataList(all, false);
        return result;
    }

    /**
     * Only categories 0, 1 and 2 are exposed here.
     */
    public ArrayListObservable<SocialWorkerEntity> getCategory2Workers(boolean refresh) {
        return filterByType(2, refresh);
    }

    public ArrayListObservable<SocialWorkerEntity> getCategory1Workers(boolean refresh) {
        return filterByType(1, refresh);
    }

    public ArrayListObservable<SocialWorkerEntity> getCategory0Workers(boolean refresh) {
        return filterByType(0, refresh);
    }

    /**
     * Replaces the roster and notifies observers of the last entry when it is not empty.
     */
    public void setWorkers(ArrayList<SocialWorkerEntity> newSet) {
        workers.setDataList(newSet, false);

        //通知观察者最新的是哪条。
        if (workers.getDataList().size() > 0)
            workers.notifyObservers(
                    new ArrayListObservable.UpdateDataToObserver<SocialWorkerEntity>(
                            ArrayListObservable.UpdateTypeToObserver.unknow,
                            workers.get(workers.getDataList().size() - 1)));
    }

    public void loadRosterAsync() {
        // Each call starts a new task; its callback installs the loaded list through setWorkers.
        SocialWorkerContactTask task = new SocialWorkerContactTask() {
            @Override
            protected void onContactsLoaded(ArrayList<SocialWorkerEntity> result) {
                setWorkers(result);
            }
        };
        task.execute();
    }

    /**
     * Returns true only on a successful reply. Otherwise the cached roster is kept as it was.
     */
    public boolean refreshRoster() {
        DataFromServer df = requestRoster();
        boolean result = false;
        if (df != null && df.isSuccess()) {
            result = true;
        }

        if (result) {//成功
            setWorkers(EmergencyRemote.parseSocialWorkerList((String) df.getReturnValue()));
        }
        return result;
    }

}
