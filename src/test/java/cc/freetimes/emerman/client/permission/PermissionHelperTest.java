package cc.freetimes.emerman.client.permission;

import static cc.freetimes.emerman.client.AppTestBase.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import com.yanzhenjie.permission.bridge.BridgeActivity;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    @Test
    public void allowedPermissionIsReportedGrantedAndDeniedOneWarns() {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted before the request, so the location request is answered without a bridge screen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AtomicReference<Object> granted = new AtomicReference<>();
        // The callback's second argument is read as a List below.
        PermissionHelper.requestLocationPermission(host, (o, arg) -> granted.set(arg), null);
        waitUntil(() -> granted.get() != null);
        assertFalse(((List<?>) granted.get()).isEmpty());

        // camera is asked on the system's screen, where the user taps Deny
        PermissionHelper.requestCameraPermission(host, (o, arg) -> granted.set("camera"), null);
        // Camera is not granted, so the library starts its BridgeActivity; wait until that start
        // is recorded.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent bridgeIntent = shadowOf(app).getNextStartedActivity();
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, bridgeIntent).setup().get();
        // The denial must carry the request code the bridge used, or it is not matched to the
        // pending request.
        int code = shadowOf(bridge).getLastRequestedPermission().requestCode;
        bridge.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("未获得"));
        // Still the list from the location request: the camera callback never ran.
        assertTrue(granted.get() instanceof List);
    }
}
