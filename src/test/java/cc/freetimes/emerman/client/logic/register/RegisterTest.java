package cc.freetimes.emerman.client.logic.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import cc.freetimes.emerman.client.AppTestBase;
import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.logic.launch.LoginActivity;
import cc.freetimes.emerman.server.dto.UserElementEntity;
import com.selsatec.android.widget.alert.AlertDialog;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class RegisterTest extends AppTestBase {

    /** J3: 注册 on the login screen, the code sent to the phone, the success screen, back on login with the account. */
    @Test
    public void registerFromLogin() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.login_form_registerBtn).performClick();
        // The login screen starts registration for a result; code 3 is registration and 4, below,
        // the password reset.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(3, request.requestCode);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, request.intent).setup().get();

        String code = sendCode(register, R.id.register_phoneET, R.id.register_sendPinBtn, "13900001111");
        Button send = register.findViewById(R.id.register_sendPinBtn);
        // While the countdown runs the button stays disabled and its text ends with 秒后重发.
        assertFalse(send.isEnabled());
        assertTrue(send.getText().toString().endsWith("秒后重发"));
        type(register, R.id.register_pinET, code);
        type(register, R.id.register_passwordET, "wxh123456");
        type(register, R.id.register_nameET, "王小红");
        register.findViewById(R.id.register_sexFemaleRB).performClick();
        register.findViewById(R.id.register_submitBtn).performClick();
        // Submitting goes to the server; the screen finishes only after it answers.
        waitUntil(register::isFinishing);

        Intent next = shadowOf(register).getNextStartedActivity();
        RegisterSuccessActivity success = Robolectric.buildActivity(RegisterSuccessActivity.class, next).setup().get();
        String info = ((TextView) success.findViewById(R.id.register_success_infoTV)).getText().toString();
        // The text itself is the failure message, so a failed check shows what the screen said.
        assertTrue(info, info.contains("13900001111") && info.contains("王小红"));
        success.findViewById(R.id.register_success_loginBtn).performClick();
        assertTrue(success.isFinishing());

        UserElementEntity user = backToLoginAndLogIn(login, request, register, "13900001111", "wxh123456");
        assertEquals("王小红", user.getUser_name());
        assertEquals(UserElementEntity.SEX_WOMAN, user.getUser_sex());
        assertEquals("0", user.getUserType());
    }

    /** J4: 忘记密码 on the login screen, a new password set with the code, back on login with the account. */
    @Test
    public void resetPasswordFromLogin() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.login_form_forgotPswBtn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(4, request.requestCode);
        ForgetPassWordActivity forget = Robolectric.buildActivity(ForgetPassWordActivity.class, request.intent).setup().get();

        String code = sendCode(forget, R.id.forget_psw_phoneET, R.id.forget_psw_sendPinBtn, "13835201002");
        type(forget, R.id.forget_psw_pinET, code);
        type(forget, R.id.forget_psw_passwordET, "newpass88");
        forget.findViewById(R.id.forget_psw_submitBtn).performClick();
        waitUntil(forget::isFinishing);

        assertEquals("1002", backToLoginAndLogIn(login, request, forget, "13835201002", "newpass88").getUser_uid());
    }

    /** An empty field is refused on the screen, a wrong code by the server; the screen stays open. */
    @Test
    public void emptyFieldAndWrongCodeRefused() {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        Button send = register.findViewById(R.id.register_sendPinBtn);
        send.performClick();
        assertNotNull(((EditText) register.findViewById(R.id.register_phoneET)).getError());
        assertTrue(send.isEnabled());

        String code = sendCode(register, R.id.register_phoneET, R.id.register_sendPinBtn, "13900002222");
        type(register, R.id.register_pinET, code);
        type(register, R.id.register_passwordET, "abc12345");
        register.findViewById(R.id.register_submitBtn).performClick();
        assertNotNull(((EditText) register.findViewById(R.id.register_nameET)).getError());

        type(register, R.id.register_nameET, "周一");
        // Any code but the sent one is wrong; if 000000 happens to be the sent code, 111111 is
        // used.
        type(register, R.id.register_pinET, code.equals("000000") ? "111111" : "000000");
        register.findViewById(R.id.register_submitBtn).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(register.getString(R.string.register_failed),
                ((AlertDialog) ShadowDialog.getLatestDialog()).getMessageView().getText().toString());
        assertFalse(register.isFinishing());
        // A refused submit leaves the code the server sent unchanged.
        assertEquals(code, server.getVerificationCode("13900002222"));

        // the countdown ends after 60 s and the button can send again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(send.isEnabled());
        assertEquals(register.getString(R.string.register_send_pin), send.getText().toString());
    }

    /** Types the phone, taps the send button as a user does and returns the code the server sent. */
    private String sendCode(Activity activity, int phoneId, int buttonId, String phone) {
        // Reset first so the dialog waited for is this send's; reset again after dismissing so
        // later waits do not find this one.
        ShadowDialog.reset();
        type(activity, phoneId, phone);
        activity.findViewById(buttonId).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ShadowDialog.getLatestDialog().dismiss();
        ShadowDialog.reset();
        String code = server.getVerificationCode(phone);
        assertNotNull(code);
        return code;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Hands the screen's result to the login screen, checks the filled account and logs in with the password. */
    private static UserElementEntity backToLoginAndLogIn(LoginActivity login, ShadowActivity.IntentForResult request,
            Activity screen, String account, String password) {
        // The screen must have set RESULT_OK before its result intent is handed to the login
        // screen.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        EditText accountEdit = login.findViewById(R.id.login_form_accountET);
        EditText passwordEdit = login.findViewById(R.id.login_form_passwordET);
        assertEquals(account, accountEdit.getText().toString());
        // Only the account comes back; the password has to be typed.
        assertEquals("", passwordEdit.getText().toString());

        passwordEdit.setText(password);
        login.findViewById(R.id.login_form_submigBtn).performClick();
        waitUntil(() -> MyApplication.getInstance().getCurrentUser() != null);
        return MyApplication.getInstance().getCurrentUser();
    }
}
