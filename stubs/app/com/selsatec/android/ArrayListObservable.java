// Stand-in for the maker's framework (com.selsatec.*), which is not published: written from its callers.
package com.selsatec.android;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * A list model that tells its observers (java.util.Observer) when it changes. getDataList() gives the
 * live backing list; add, clear and setDataList keep that same list object, so whoever holds it sees the
 * new content.
 */
public class ArrayListObservable<T> extends Observable {

    /** What happened to the list; passed to the observers inside an {@link UpdateDataToObserver}. */
    public enum UpdateTypeToObserver {
        add, remove, unknow
    }

    /** The event handed to the observers: the kind of change and the element concerned. */
    public static class UpdateDataToObserver<T> {
        private final UpdateTypeToObserver type;
        private final T data;

        public UpdateDataToObserver(UpdateTypeToObserver type, T data) {
            this.type = type;
            this.data = data;
        }

        @Override
        public String toString() {
            return type + ": " + data;
        }
    }

    private final ArrayList<T> dataList = new ArrayList<T>();

    /** The live backing list. */
    public ArrayList<T> getDataList() {
        return dataList;
    }

    /** Appends an element without notifying. */
    public void add(T item) {
        dataList.add(item);
    }

    /** Removes every element without notifying. */
    public void clear() {
        dataList.clear();
    }

    public T get(int index) {
        return dataList.get(index);
    }

    /** Inserts an element at index and notifies the observers. */
    public void add(int index, T item) {
        dataList.add(index, item);
        notifyObservers(new UpdateDataToObserver<T>(UpdateTypeToObserver.add, item));
    }

    /** Replaces the content with the given list; notifies the observers when notify is true. */
    public void setDataList(ArrayList<T> list, boolean notify) {
        if (list != dataList) {
            dataList.clear();
            if (list != null) {
                dataList.addAll(list);
            }
        }
        if (notify) {
            notifyObservers(new UpdateDataToObserver<T>(UpdateTypeToObserver.unknow, null));
        }
    }

    /** Removes and returns the element at index (null if index is out of range); notifies when notify is true. */
    public T remove(int index, boolean notify) {
        if (index < 0 || index >= dataList.size()) {
            return null;
        }
        T removed = dataList.remove(index);
        if (notify) {
            notifyObservers(new UpdateDataToObserver<T>(UpdateTypeToObserver.remove, removed));
        }
        return removed;
    }

    /** Tells every observer about the change. */
    public void notifyObservers(UpdateDataToObserver<T> event) {
        setChanged();
        super.notifyObservers(event);
    }

    public void registerObserver(Observer observer) {
        addObserver(observer);
    }

    public void unregisterObserver(Observer observer) {
        deleteObserver(observer);
    }
}
