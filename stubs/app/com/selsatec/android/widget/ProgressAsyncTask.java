// Stand-in for the maker's framework (com.selsatec.*), which is not published: written from its callers.
package com.selsatec.android.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.selsatec.framework.dto.DataFromServer;

/**
 * An AsyncTask that shows a progress dialog with a message while it runs (when its context is an
 * Activity) and then reports the result: a successful DataFromServer gives onSuccess with its return
 * value, a failed one onFailure with its return value, null gives onFailure(null), and any other result
 * is handed to onSuccess as it is.
 */
public abstract class ProgressAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected Context context;

    private final String progressMessage;

    private ProgressDialog progressDialog;

    public ProgressAsyncTask(Context context, String progressMessage) {
        this.context = context;
        this.progressMessage = progressMessage;
    }

    /** The context when it is an Activity, otherwise null. */
    protected Activity getActivity() {
        return (context instanceof Activity) ? (Activity) context : null;
    }

    @Override
    protected void onPreExecute() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            progressDialog = ProgressDialog.show(activity, null, progressMessage, true, false);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        dismissProgress();
        if (result instanceof DataFromServer) {
            DataFromServer data = (DataFromServer) result;
            if (data.isSuccess()) {
                onSuccess(data.getReturnValue());
            } else {
                onFailure(data.getReturnValue());
            }
        } else if (result == null) {
            onFailure(null);
        } else {
            onSuccess(result);
        }
    }

    @Override
    protected void onCancelled() {
        dismissProgress();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /** The task ended well; returnValue is the server's return value (or the task's own result). */
    protected abstract void onSuccess(Object returnValue);

    /** The task failed; returnValue is what the server returned with the failure, or null. */
    protected void onFailure(Object returnValue) {
    }
}
