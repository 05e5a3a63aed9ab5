/*
 * Caches emergency events from the server in one shared observable list. The list can be replaced
 * wholesale by a refresh or edited item by item through add, remove and update. getEmergencies
 * returns the shared list itself, while getPending, getHandled, getByReporterPhone and
 * getTopEmergencies return new snapshots filtered by reporter phone or by the numeric status
 * field. addAt keeps event ids unique by first removing any existing entry with the same id.
 */
package cc.freetimes.emerman.client.cache;

import android.content.Context;
import android.util.Log;

import cc.freetimes.emerman.client.network.remote.EmergencyRemote;
import cc.freetimes.emerman.client.tasks.EmergencyListTask;
import cc.freetimes.emerman.server.logic.safelq.dto.EmergencyEntity;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.framework.dto.DataFromServer;

import java.util.ArrayList;

/**
 * 事件缓存，向服务器请求事件数据供界面显示。
 */
@SuppressWarnings("all")
public class EmergencyService {
    private static final String logTag = "b";
    public static DataFromServer requestEmergencies(Context context) {
        return EmergencyRemote.queryEmergencies();
    }

    /**
     * Linear scan that returns the first event whose id equals the argument, or null when there is
     * no match.
     */
    public EmergencyEntity findById(String id) {
        if (this.emergencies != null) {
            for (EmergencyEntity e : emergencies.getDataList()) {
                if (e.getId().equals(id)) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * Returns the shared model itself, so the caller sees later refreshes and edits and receives
     * their notifications.
     */
    public ArrayListObservable<EmergencyEntity> getEmergencies(Context context, boolean refresh) {
        if (refresh) {
            refreshEmergencies(context);
        }
        return this.emergencies;
    }

    /*
     * 根据上报人手机号查询事件。
     */
    public ArrayListObservable<EmergencyEntity> getByReporterPhone(Context context, String phone, boolean refresh) {
        if (refresh) {
            refreshEmergencies(context);
        }

        ArrayListObservable<EmergencyEntity> some = new ArrayListObservable<EmergencyEntity>();
        for (EmergencyEntity e : emergencies.getDataList()) {
            // Calls equals on phone, so phone must not be null. Events with a null reporter phone
            // never match.
            if (phone.equals(e.getReporter_phone()))
                some.add(e);
        }
        return some;
    }

    public ArrayListObservable<EmergencyEntity> getPending(Context context, boolean refresh) {
        if (refresh) {
            refreshEmergencies(context);
        }
        ArrayListObservable<EmergencyEntity> some = new ArrayListObservable<EmergencyEntity>();
        for (EmergencyEntity e : emergencies.getDataList()) {
            // Status is parsed as an integer, and only 0 counts as pending. A non-numeric status
            // throws NumberFormatException and aborts the whole filter.
            if (Integer.parseInt(e.getStatus()) == 0)
                some.add(e);
        }
        return some;
    }

    public ArrayListObservable<EmergencyEntity> getTopEmergencies(Context context, int i, boolean refresh) {
        ArrayList<EmergencyEntity> handled = getHandled(context, refresh).getDataList();
        ArrayListObservable<EmergencyEntity> some = new ArrayListObservable<EmergencyEntity>();
        // Takes the first i handled events in list order. For example, i=3 with 2 handled events
        // yields 2, and i of 0 or less yields an empty list.
        for (int j = 0, max = Math.min(i, handled.size()); j < max; j++) {
            some.add(handled.get(j));
        }
        return some;
    }

    public ArrayListObservable<EmergencyEntity> getHandled(Context context, boolean refresh) {
        if (refresh) {
            refreshEmergencies(context);
        }
        ArrayListObservable<EmergencyEntity> some = new ArrayListObservable<EmergencyEntity>();
        for (EmergencyEntity e : emergencies.getDataList()) {
            // Any status above 0 counts as handled. Negative statuses appear in neither getPending
            // nor getHandled.
            if (Integer.parseInt(e.getStatus()) > 0)
                some.add(e);
        }
        return some;
    }

    /**
     * Returns the position of the first event with the given id, or -1 when none matches.
     */
    public int indexOfId(String id) {
        if (this.emergencies != null) {
            for (int i = 0; i < emergencies.getDataList().size(); i++) {
                if (emergencies.get(i).getId().equals(id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public boolean containsId(String id) {
        return findById(id) != null;
    }

    public void addAt(int index, EmergencyEntity e) {
        // An event with an existing id is removed first, with notification, and then inserted. The
        // index applies to the list after removal, so it must not exceed the shrunken size. For
        // example, with 5 items and the old copy at position 1, the list has 4 items when the
        // insert happens.
        if (this.containsId(e.getId())) {
            int oldIndex = indexOfId(e.getId());
            //先删自己
            if (oldIndex != -1) {
                removeAt(oldIndex);
            }
            Log.d(logTag, e.getId() + "已存在事件列表中，本次将先将老的从数据模型中删除后，再继续正常逻辑。");
        }
        emergencies.add(index, e);
    }

    public void add(EmergencyEntity e) {
        // New events go to the front of the list.
        addAt(0, e);
    }

    /*所有事件的数据模型*/
    private ArrayListObservable<EmergencyEntity> emergencies = new ArrayListObservable<EmergencyEntity>();

    public void setEmergencies(ArrayList<EmergencyEntity> newSet) {
        // Replaces the list. Observers are told the last element, and only when the list is
        // non-empty.
        emergencies.setDataList(newSet, false);

        //通知观察者最新的是哪条。
        if (emergencies.getDataList().size() > 0)
            emergencies.notifyObservers(
                    new ArrayListObservable.UpdateDataToObserver<EmergencyEntity>(
                            ArrayListObservable.UpdateTypeToObserver.unknow,
                            emergencies.get(emergencies.getDataList().size() - 1)));
    }

    public void loadEmergenciesAsync(Context context) {
        EmergencyListTask task = new EmergencyListTask(context) {
            @Override
            protected void onEmergencyLoaded(ArrayList<EmergencyEntity> instances) {
                setEmergencies(instances);
            }
        };
        task.execute();
    }

    /**
     * Returns true only on a successful reply. The reply's return value is treated as a String and
     * parsed into the new list; on failure the cache is left untouched.
     */
    public boolean refreshEmergencies(Context context) {
        DataFromServer df = requestEmergencies(context);
        boolean result = false;
        if (df != null && df.isSuccess()) {
            result = true;
        }

        if (result) {//成功
            setEmergencies(EmergencyRemote.parseEmergencyList((String) df.getReturnValue()));
        }
        return result;
    }

    public boolean removeAt(int position) {
        return removeAtOption(position, true);
    }

    public boolean removeAtOption(int position, boolean notifyAction) {
        // notifyAction is forwarded to the observable's remove. The result reports whether an
        // element came back from it.
        EmergencyEntity itemInList = emergencies.remove(position, notifyAction);
        return itemInList != null;
    }

    /* 更新事件列表中的指定事件的信息。*/
    public void updateEmergency(EmergencyEntity emergency) {
        if (emergency != null) {
            // Copies the new data onto the cached object rather than replacing it, so every holder
            // of that instance sees the change. An event that is not cached is ignored, not added.
            EmergencyEntity old = findById(emergency.getId());
            if (old != null) {
                old.update(emergency);
            }
        }
    }
}
