/*
 * Caches the full goods list from the server in one shared observable. It follows the same
 * refresh, replace, add, remove and update pattern as the event cache. It also builds index lists
 * for the UI: buildNameIndex makes pinyin sort letters from goods names, headed by "#", and
 * getTypeIndex makes deduplicated type prefixes. Lookups by id or contact phone scan the cached
 * list in order.
 */
package cc.freetimes.emerman.client.cache;

import android.content.Context;
import android.util.Log;

import cc.freetimes.common.SortAndSearch.PinyinConverter;
import cc.freetimes.emerman.client.network.remote.EmergencyRemote;
import cc.freetimes.emerman.client.tasks.GoodsListTask;
import cc.freetimes.emerman.server.logic.safelq.dto.GoodsEntity;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.framework.dto.DataFromServer;

import common.util.text.mask.AssetUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public class SectionLetterHelper {
    private static final String goodsLogTag = "c";
    public static DataFromServer requestGoods(Context context) {
        return EmergencyRemote.queryGoods(1, 10000);
    }

    /**
     * @param curList 物资集合
     * @return 以物资名称转换后的字符串组成index，首位为“#”。
     */
    public static List<String> buildNameIndex(ArrayList<GoodsEntity> curList) {
        // For two goods whose names share a sort letter, the list holds "#" plus two identical
        // letters until removeDuplicates runs.
        ArrayList<String> nameArray = new ArrayList<String>();
        // "#" is added ahead of the keys; after it comes one pinyin key per goods item, duplicates
        // included, until removeDuplicates runs.
        nameArray.add("#");//在index前加入一位“#”号，来表达section
        for (GoodsEntity e : curList) {
            String item = PinyinConverter.getSortLetter(e.getName());
            nameArray.add(item);
        }

        AssetUtil.removeDuplicates(nameArray);

        return nameArray;
    }

    public ArrayListObservable<GoodsEntity> getGoods(Context context, boolean refresh) {
        if (refresh) {
            refreshGoods(context);
        }
        // Returns the shared model itself, so later refreshes and edits show up in it.
        return goods;
    }

    public GoodsEntity findById(String id) {
        if (this.goods != null) {
            for (GoodsEntity e : goods.getDataList()) {
                if (e.getId().equals(id)) {
                    return e;
                }
            }
        }
        return null;
    }

    public ArrayList<GoodsEntity> getByContactPhone(String contactPhone) {
        ArrayList<GoodsEntity> result = new ArrayList<GoodsEntity>();
        if (this.goods != null) {
            for (GoodsEntity e : goods.getDataList()) {
                // Goods with no contact phone are skipped. A null argument therefore matches
                // nothing, and the result is an empty list rather than null.
                if (e.getContact_phone() != null && e.getContact_phone().equals(contactPhone)) {
                    result.add(e);
                }
            }
        }
        return result;
    }

    public List<String> getTypeIndex() {
        ArrayList<String> typeIndex = new ArrayList<String>();
        for (GoodsEntity e : goods.getDataList()) {
            String type = e.getType();
            // Blank types are left out of the index entirely.
            if (com.selsatec.epc.common.util.TextUtil.isEmpty(type, true))
                continue;
            // Types are cut to six characters. For example, two types that share their first six
            // characters become the same entry and merge during deduplication.
            if (type.length() > 6)
                type = type.substring(0, 6);
            typeIndex.add(type);
        }

        AssetUtil.removeDuplicates(typeIndex);

        return typeIndex;
    }

    public int indexOfId(String id) {
        if (this.goods != null) {
            for (int i = 0; i < goods.getDataList().size(); i++) {
                if (goods.get(i).getId().equals(id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public boolean containsId(String id) {
        return findById(id) != null;
    }

    public void addAt(int index, GoodsEntity e) {
        // Keeps ids unique: an existing copy is removed with notification before inserting. The
        // index is applied after that removal.
        if (this.containsId(e.getId())) {
            int oldIndex = indexOfId(e.getId());
            //先删自己
            if (oldIndex != -1) {
                removeAt(oldIndex);
            }
            Log.d(goodsLogTag, e.getId() + "已存在人员列表中，本次将先将老的从数据模型中删除后，再继续正常逻辑。");
        }
        goods.add(index, e);
    }

    public void add(GoodsEntity e) {
        // New goods go to the front of the list.
        addAt(0, e);
    }

    //所有物资数据的数据模型
    private ArrayListObservable<GoodsEntity> goods = new ArrayListObservable<GoodsEntity>();

    public void setGoods(ArrayList<GoodsEntity> newSet) {
        // Replaces the list and notifies observers of the last element, but only when the list is
        // non-empty.
        goods.setDataList(newSet, false);

        //通知观察者最新的是哪条。
        if (goods.getDataList().size() > 0)
            goods.notifyObservers(
                    new ArrayListObservable.UpdateDataToObserver<GoodsEntity>(
                            ArrayListObservable.UpdateTypeToObserver.unknow,
                            goods.get(goods.getDataList().size() - 1)));
    }


    public void loadGoodsAsync(Context context) {
        GoodsListTask task = new GoodsListTask(context) {
            @Override
            protected void onGoodsLoaded(ArrayList<GoodsEntity> instances) {
                setGoods(instances);
            }
        };
        task.execute();
    }

    /**
     * Returns true only on a successful reply; on failure the previous goods stay cached.
     */
    public boolean refreshGoods(Context context) {
        DataFromServer df = requestGoods(context);
        boolean result = false;
        if (df != null && df.isSuccess()) {
            result = true;
        }

        if (result) {//成功
            setGoods(EmergencyRemote.parseGoodsList((String) df.getReturnValue()));
        }
        return result;
    }

    public boolean removeAt(int position) {
        return removeAtOption(position, true);
    }

    public boolean removeAtOption(int position, boolean notifyAction) {
        // notifyAction is passed through to the observable. The result is true when remove
        // returned an element.
        GoodsEntity itemInList = goods.remove(position, notifyAction);
        return itemInList != null;
    }

    /*更新物资列表中的指定物资信息。*/
    public void updateGoods(GoodsEntity g) {
        if (g != null) {
            // Updates the cached instance in place; goods that are not cached are ignored.
            GoodsEntity old = findById(g.getId());
            if (old != null) {
                old.update(g);
            }
        }
    }
}
