/*
 * Keeps a help-phone list in one observable and returns per-category snapshots, filtered on a
 * numeric type code stored as text. A refresh replaces the list and notifies observers of its last
 * entry. This class needs no Context, and it has no background loader.
 */
package cc.freetimes.emerman.client.cache;

import cc.freetimes.emerman.client.network.remote.EmergencyRemote;
import cc.freetimes.emerman.server.logic.safelq.dto.SocialWorkerEntity;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.framework.dto.DataFromServer;

import java.util.ArrayList;

/**
 * Holds the help phones from queryHelpPhones. Each category call builds a new filtered list that
 * does not follow later refreshes.
 */
@SuppressWarnings("all")
public class SocialWorkerCache2 {
    public static DataFromServer requestWorkers() {
        return EmergencyRemote.queryHelpPhones();
    }

    private ArrayListObservable<SocialWorkerEntity> workers = new ArrayListObservable<SocialWorkerEntity>();

    /**
     * Refreshes first when asked, then keeps only entries whose type text equals the number. For
     * example, 3 matches only "3".
     */
    private ArrayListObservable<SocialWorkerEntity> filterByType(int type, boolean refresh) {
        if (refresh) {
            refreshWorkers();
        }

        ArrayList<SocialWorkerEntity> filterItems = new ArrayList<SocialWorkerEntity>();
        for (SocialWorkerEntity e : workers.getDataList()) {
            if (String.valueOf(type).equals(e.getType())) {
                filterItems.add(e);
            }
        }
        ArrayListObservable<SocialWorkerEntity> result = new ArrayListObservable<SocialWorkerEntity>();
        result.setDataList(filterItems, false);
        return result;
    }

    /**
     * Only codes 0 to 3 have getters, and no public method returns the unfiltered list.
     */
    public ArrayListObservable<SocialWorkerEntity> getCategory0Workers(boolean refresh) {
        return filterByType(0, refresh);
    }

    public ArrayListObservable<SocialWorkerEntity> getCategory3Workers(boolean refresh) {
        return filterByType(3, refresh);
    }

    public ArrayListObservable<SocialWorkerEntity> getCategory2Workers(boolean refresh) {
        return filterByType(2, refresh);
    }

    public ArrayListObservable<SocialWorkerEntity> getCategory1Workers(boolean refresh) {
        return filterByType(1, refresh);
    }

    /**
     * Replaces the list. Observers hear of its last element only when it is non-empty.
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

    /**
     * True only for a successful reply, which is parsed with the same social-worker parser the
     * roster uses. A failure leaves the old list in place.
     */
    public boolean refreshWorkers() {
        DataFromServer df = requestWorkers();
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
