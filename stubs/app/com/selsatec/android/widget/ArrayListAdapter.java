// Stand-in for the maker's framework (com.selsatec.*), which is not published: written from its callers.
package com.selsatec.android.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list adapter over an ArrayList whose rows are inflated from one item layout; subclasses write
 * getView. The rows are the list given to setDataList; until one is given, the list that getListData()
 * supplies (by default none, so an empty list).
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected LayoutInflater layoutInflater;
    protected int itemResId;
    protected ArrayList<T> listData;

    public ArrayListAdapter(Activity activity, int itemResId) {
        this.context = activity;
        this.layoutInflater = LayoutInflater.from(activity);
        this.itemResId = itemResId;
    }

    /** Shows the given list from now on. */
    public void setDataList(ArrayList<T> dataList) {
        this.listData = dataList;
    }

    /** The list shown now. */
    public ArrayList<T> getDataList() {
        if (listData == null) {
            ArrayList<T> source = getListData();
            listData = (source != null) ? source : new ArrayList<T>();
        }
        return listData;
    }

    /** The data source used while no list was set with setDataList. */
    protected ArrayList<T> getListData() {
        return listData;
    }

    @Override
    public int getCount() {
        return getDataList().size();
    }

    @Override
    public Object getItem(int position) {
        return getDataList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
