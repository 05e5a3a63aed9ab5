/*
 * Wraps AndPermission runtime requests behind java.util.Observer callbacks. requestPermissions
 * drives the whole flow: it uses PermissionSettingDialog as the rationale, then reports the
 * granted or denied permissions to the matching observer through update(null, names). The names
 * are made readable by Permission.transformText. After a denial, it goes on to showSettingDialog
 * only if the caller allows it and the library reports a permission as always denied. That
 * dialog's confirm button calls openAppSettings. The camera, location and storage helpers choose
 * the permission set, and the camera and location helpers also supply a toast-showing default when
 * the denial observer is null.
 */
package cc.freetimes.emerman.client.permission;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import androidx.annotation.NonNull;

import cc.freetimes.emerman.client.R;

import com.selsatec.android.AppUtils;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class PermissionHelper {

    /**
     * Log tag shared by every log line in this class.
     */
    private static final String TAG = "a";

    /**
     * Either observer may be null, and a null one is simply skipped. Each update call passes null
     * as the Observable and a List<String> of readable names as arg, so an observer must cast arg
     * to use it.
     */
    public static void requestPermissions(Activity activity, Observer onGranted, Observer onDenied, boolean showSettingOnDenied, String... permissions) {
        // Computed once before the request starts and used only in the log lines of both
        // callbacks. Those logs therefore show the full requested set, not just what was granted
        // or denied.
        List<String> requested = Permission.transformText(activity, permissions);

        AndPermission.with(activity)
                .runtime()
                .permission(permissions)
                .rationale(new PermissionSettingDialog())
                .onGranted(new com.yanzhenjie.permission.Action<List<String>>() {
            @Override
            public void onAction(List<String> granted) {
                Log.i(TAG,"[动态权限onGranted]权限" + Arrays.toString(requested.toArray()) + "获取成功。");
                // The names passed on come from the granted list the library reports, not from the
                // requested set.
                List<String> namesPermissionsDesc = Permission.transformText(activity, granted);
                if (onGranted != null) {
                    onGranted.update(null, namesPermissionsDesc);
                }
            }
        }).onDenied(new com.yanzhenjie.permission.Action<List<String>>() {
                    @Override
                    public void onAction(@NonNull List<String> denied) {
                        Log.e(TAG, "[动态权限onDenied]权限" + Arrays.toString(requested.toArray()) + "获取失败！");
                        List<String> namesPermissionsDesc = Permission.transformText(activity, denied);
                        // The caller's denial observer runs before any settings dialog, so its
                        // reaction (for the default observers, a toast) comes first.
                        if (onDenied != null) {
                            onDenied.update(null, namesPermissionsDesc);
                        }
                        // The settings prompt is offered only when hasAlwaysDeniedPermission reports true for the
                        // denied list. Otherwise the user stays with the plain denial callback.
                        if (showSettingOnDenied && AndPermission.hasAlwaysDeniedPermission(activity, denied)) {
                            // 权限被拒绝时，弹出是否前往设置界面的对话框
                            showSettingDialog(activity, denied);
                        }
                    }
                })
                .start();
    }

    /**
     * Requests CAMERA alone and always allows the settings prompt after a denial.
     */
    public static void requestCameraPermission(final Activity activity, Observer onGranted, Observer onDenied) {
        String[] permissions = new String[]{
                Manifest.permission.CAMERA
        };
        if (onDenied == null) {
            // Used only when the caller passes no denial observer. It formats the
            // rb_permission_fail_to_cancel text with the denied names and shows the result as a
            // warning toast.
            onDenied = new Observer() {
                @Override
                public void update(Observable observable, Object arg) {
                    // The cast matches what requestPermissions passes, a List<String> of names.
                    final List<String> deniedDesc = (List<String>) arg;
                    // MessageFormat receives the list as one argument, so {0} becomes the list's
                    // toString. Names A and B give [A, B].
                    String errmsg = MessageFormat.format(activity.getResources().getString(R.string.rb_permission_fail_to_cancel), deniedDesc);
                    Log.w(TAG, "[动态权限onDenied]" + errmsg);
                    WidgetUtils.showToast(activity, errmsg, WidgetUtils.ToastType.WARN);
                }
            };
        }
        // true means that a camera denial the library reports as always denied goes on to the
        // settings dialog.
        requestPermissions(activity, onGranted, onDenied, true, permissions);
    }


    public static void requestLocationPermission(final Activity activity, Observer onGranted, Observer onDenied) {
        // Coarse and fine location are asked for in one request, so a single callback covers both.
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        // As with the camera request, a null onDenied is replaced by a default that formats the
        // denied names and shows a warning toast.
        if (onDenied == null) {
            onDenied = new Observer() {
                @Override
                public void update(Observable observable, Object arg) {
                    final List<String> deniedDesc = (List<String>) arg;
                    String errmsg = MessageFormat.format(activity.getResources().getString(R.string.rb_permission_fail_to_cancel), deniedDesc);
                    Log.w(TAG, "[动态权限onDenied]" + errmsg);
                    WidgetUtils.showToast(activity, errmsg, WidgetUtils.ToastType.WARN);
                }
            };
        }
        requestPermissions(activity, onGranted, onDenied, true, permissions);
    }

    /**
     * Unlike the camera and location requests, this one has no default denial observer, so with a
     * null onDenied a denial is silent. showSettingOnDenied decides whether the settings prompt may appear.
     */
    public static void requestStoragePermission(Activity activity, Observer onGranted, Observer onDenied, boolean showSettingOnDenied) {
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        requestPermissions(activity, onGranted, onDenied, showSettingOnDenied, permissions);
    }

    /**
     * 跳转到应用设置界面（以便手动些开启权限运行）
     */
    public static void openAppSettings(Activity activity) {
        // 7001 is passed as the request code for the settings screen, so a caller that matches
        // results when the screen returns must use the same number.
        AndPermission.with(activity)
                .runtime()
                .setting()
                .start(7001);
    }

    /**
     * 显示询问是否要到系统设置开启权限的提示对话框
     * @param permissionsDesc 未获取权限的描述
     */
    public static void showSettingDialog(final Activity activity, List<String> permissionsDesc) {
        // Runs the list through Permission.transformText once more. The callbacks in requestPermissions have already
        // done that once before this is reached.
        List<String> permissionNames = Permission.transformText(activity, permissionsDesc);
        // Formatted with the app name as the first argument and the name list as the second, so
        // names A and B appear as [A, B].
        String message = MessageFormat.format(activity.getResources().getString(R.string.rb_permission_setting_content),
                AppUtils.getAppName(activity), permissionNames);

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(R.string.rb_permission_setting_title);
        dialog.setMessage(message);
        // Confirming sends the user to system settings through openAppSettings. Nothing here
        // requests the permissions again when the user comes back.
        dialog.setPositiveButton(R.string.rb_permission_setting_btn_go, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings(activity);
            }
        });
        // A null listener means cancel just closes the dialog, and the denial already reported to
        // the observer stands.
        dialog.setNegativeButton(R.string.general_cancel, null);
        dialog.show();
    }
}
