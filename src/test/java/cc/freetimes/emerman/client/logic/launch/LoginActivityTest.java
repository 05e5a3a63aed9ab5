package cc.freetimes.emerman.client.logic.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import cc.freetimes.emerman.client.AppTestBase;
import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.logic.launch.loginimpl.LoginInfoToSave;
import cc.freetimes.emerman.client.util.DeviceUtil;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void rightPasswordOpensPortalAndSavesTheAccount() {
        LoginActivity login = loginAs("13835201001", "zm123456");
        assertEquals("张明", MyApplication.getInstance().getCurrentUser().getUser_name());
        assertEquals(PortalActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A successful login saves both the phone and the password on the device.
        LoginInfoToSave saved = DeviceUtil.loadLoginInfo(login);
        assertEquals("13835201001", saved.getLoginName());
        assertEquals("zm123456", saved.getLoginPsw());
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText account = login.findViewById(R.id.login_form_accountET);
        EditText password = login.findViewById(R.id.login_form_passwordET);
        // With both fields empty, only the account gets an error. The password is checked once an
        // account is typed.
        login.findViewById(R.id.login_form_submigBtn).performClick();
        assertNotNull(account.getError());

        account.setText("13835201001");
        login.findViewById(R.id.login_form_submigBtn).performClick();
        assertNotNull(password.getError());

        password.setText("wrong");
        login.findViewById(R.id.login_form_submigBtn).performClick();
        // The wrong password is refused by the server in the background, so the test waits for the
        // failure dialog.
        waitUntil(() -> findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "登录失败") != null);
        assertNull(MyApplication.getInstance().getCurrentUser());
        // A failed login sets no user and starts no screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
