/*
 * Supplies the rationale step for AndPermission requests. It builds a dialog that names the app
 * and the pending permissions, then passes the user's choice back to the library through the
 * RequestExecutor. The confirm button continues the request and the cancel button abandons it.
 */
package cc.freetimes.emerman.client.permission;

import android.content.Context;
import android.content.DialogInterface;

import cc.freetimes.emerman.client.R;

import com.selsatec.android.AppUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.text.MessageFormat;
import java.util.List;

/**
 *  Asks the user whether to continue or cancel a pending permission request.
 */
public final class PermissionSettingDialog implements Rationale<List<String>> {

    @Override
    public void showRationale(final Context context, List<String> permissions, final RequestExecutor executor) {
        List<String> permissionNames = com.yanzhenjie.permission.runtime.Permission.transformText(context, permissions);
        // Uses the same text as PermissionHelper.showSettingDialog, with AppUtils.getAppName(context) as {0} and
        // the names as {1}.
        String message = MessageFormat.format(context.getResources().getString(R.string.rb_permission_setting_content), AppUtils.getAppName(context), permissionNames);

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        // Not cancelable, so the dialog closes only through a button. The executor therefore
        // always receives execute or cancel, and a back press cannot leave the request pending.
        dialog.setCancelable(false);
        dialog.setTitle(R.string.rb_permission_setting_title);
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.rb_permission_setting_btn_go, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Continues the request the library paused to show this rationale.
                executor.execute();
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Abandons the pending request instead of moving on to the system prompt.
                executor.cancel();
            }
        });
        dialog.show();
    }
}
