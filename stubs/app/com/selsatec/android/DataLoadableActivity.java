// Stand-in for the maker's framework (com.selsatec.*), which is not published: written from its callers.
package com.selsatec.android;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.framework.dto.DataFromServer;

/**
 * A screen that builds itself through hooks and then loads its data in the background.
 * onCreate runs initData, initViews and initListeners, then (unless switched off with
 * setLoadDataOnCreate(false)) queryData on a background thread and refreshToView on the main thread with
 * the return value of a successful result; a null result counts as success with no value.
 * Each later onResume loads again while reloadOnResume is true.
 */
public abstract class DataLoadableActivity extends ActivityRoot {

    private static final String TAG = DataLoadableActivity.class.getSimpleName();

    /** Whether the data is loaded again each time the screen comes back to the front. */
    protected boolean reloadOnResume = true;

    private boolean loadDataOnCreate = true;

    private boolean resumedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initViews(savedInstanceState);
        initListeners();
        if (loadDataOnCreate) {
            startLoading();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumedOnce && reloadOnResume) {
            startLoading();
        }
        resumedOnce = true;
    }

    /** Whether onCreate starts loading the data; call it from initData or initViews. */
    protected void setLoadDataOnCreate(boolean loadDataOnCreate) {
        this.loadDataOnCreate = loadDataOnCreate;
    }

    /** Reads what the screen needs before its views are built (for example the intent). */
    protected void initData() {
    }

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void initListeners();

    /** Runs on a background thread. */
    protected abstract DataFromServer queryData(String... params);

    /** Runs on the main thread with the return value of a successful queryData. */
    protected abstract void refreshToView(Object returnValue);

    private void startLoading() {
        new LoadTask().execute();
    }

    private class LoadTask extends AsyncTask<String, Integer, DataFromServer> {

        @Override
        protected DataFromServer doInBackground(String... params) {
            return queryData(params);
        }

        @Override
        protected void onPostExecute(DataFromServer result) {
            if (isDestroyed()) {
                return;
            }
            if (result == null) {
                refreshToView(null);
            } else if (result.isSuccess()) {
                refreshToView(result.getReturnValue());
            } else {
                Log.w(TAG, "queryData did not succeed: " + result.getReturnValue());
            }
        }
    }
}
