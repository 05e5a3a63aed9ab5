/*
 * Builds explicit Intents for the app's screens and reads some of their arguments back. Each
 * create method stores its arguments as extras under fixed string keys, and the matching reader
 * must use the same key. The list-returning readers put the values in the order they were written,
 * so callers pick them by index. None of these methods starts an activity; callers launch the
 * returned Intent.
 */
package cc.freetimes.emerman.client.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cc.freetimes.emerman.client.logic.article.ArticleListActivity;
import cc.freetimes.emerman.client.logic.emer.EmerEditActivity;
import cc.freetimes.emerman.client.logic.emer.EmerListActivity;
import cc.freetimes.emerman.client.logic.home.HomeActivity3;
import cc.freetimes.emerman.client.logic.launch.LoginActivity;
import cc.freetimes.emerman.client.logic.launch.PortalActivity;
import cc.freetimes.emerman.client.logic.location.LocationMeta;
import cc.freetimes.emerman.client.logic.location.ViewLocationActivity;
import cc.freetimes.emerman.client.logic.more.CommonWebActivity2;
import cc.freetimes.emerman.client.logic.register.ForgetPassWordActivity;
import cc.freetimes.emerman.client.logic.register.RegisterActivity;
import cc.freetimes.emerman.client.logic.register.RegisterSuccessActivity;
import cc.freetimes.emerman.server.dto.UserRegisterDTO;

import java.util.ArrayList;

/**
 * 用来启动Activity的工具类。
 */
public class ActivityNavigator {


    public static Intent createArticleListIntent(Context context, int forType) {
		Intent intent = new Intent(context, ArticleListActivity.class);
		intent.putExtra("__for_type__", forType);
		return intent;
	}

	public static Intent createWebIntent(Activity act, String url, String title, boolean forSafe) {
		Intent intent = new Intent(act, CommonWebActivity2.class);
		intent.putExtra("__url__", url);
		intent.putExtra("__title__", title);
		intent.putExtra("__for_safe__", forSafe);
		return intent;
	}

	public static Intent createEmerEditIntent(Context context, String emerId, boolean forReport) {
		Intent intent = new Intent(context, EmerEditActivity.class);
		intent.putExtra("__emer_id__", emerId);
		intent.putExtra("__for_report__", forReport);
		return intent;
	}

	public static Intent createEmerListIntent(Context context, int forWhat) {
		Intent intent = new Intent(context, EmerListActivity.class);
		intent.putExtra("__for_what__", forWhat);
		return intent;
	}

	public static Intent createForgetPasswordIntent(Context context) {
		return new Intent(context, ForgetPassWordActivity.class);
	}

	public static Intent createLoginWithCredentialsIntent(Activity act, String uidOrEmail, String passwordPlainText) {
		Intent intent = new Intent(act, LoginActivity.class);
		intent.putExtra("__loginUidOrEmail__", uidOrEmail);
		intent.putExtra("__loginPassword__", passwordPlainText);
		return intent;
	}
	
	
	/**
	 * This Intent carries no extras, so getLoginExtras on it gives two null entries.
	 */
	public static Intent createLoginIntent(Context context) {
		return new Intent(context, LoginActivity.class);
	}

	public static Intent createPortalIntent(Context context) {
		return new Intent(context, PortalActivity.class);
	}
	
	public static Intent createHomeIntent(Context context){
	    Intent intent = new Intent(context, HomeActivity3.class);
	    // setFlags replaces any other flags with FLAG_ACTIVITY_CLEAR_TOP, so if a HomeActivity3 is
	    // already in the task, the activities above it are removed from the task.
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    return intent;
	}

    /**
     * 返回一个注册界面（RegisterActivity）的Intent。
     */
    public static Intent createRegisterIntent(Activity act) {
        return new Intent(act, RegisterActivity.class);
    }

    public static Intent createRegisterSuccessIntent(Activity act, UserRegisterDTO dto) {
        Intent intent = new Intent(act, RegisterSuccessActivity.class);
        // The DTO goes under "__UserRegisterDTO__" and is read back by getRegisterDto through
        // getSerializableExtra and a cast.
        intent.putExtra("__UserRegisterDTO__", dto);
        return intent;
    }

    /**
     * 返回一个查看位置（ViewLocationActivity）的Intent。
     */
    public static Intent createViewLocationIntent(Context context, LocationMeta meta) {
        Intent intent = new Intent(context, ViewLocationActivity.class);
        intent.putExtra("__locationMeta__", meta);
        return intent;
    }

    // 对应于 {@link #createWebIntent(Activity, String, String, boolean)}
    public static ArrayList getWebExtras(Intent intent) {
		// Index 0 holds the url, index 1 the title and index 2 the forSafe flag as a Boolean; an
		// absent extra yields a null entry.
		ArrayList ret = new ArrayList();
		ret.add(intent.getSerializableExtra("__url__"));
		ret.add(intent.getSerializableExtra("__title__"));
		ret.add(intent.getSerializableExtra("__for_safe__"));
		return ret;
	}

    // 对应于 {@link #createLoginWithCredentialsIntent(Activity, String, String)}
    public static ArrayList getLoginExtras(Intent intent) {
        // Index 0 holds the uid or email and index 1 the password, in the order
        // createLoginWithCredentialsIntent wrote them.
        ArrayList ret = new ArrayList();
        ret.add(intent.getSerializableExtra("__loginUidOrEmail__"));
        ret.add(intent.getSerializableExtra("__loginPassword__"));
        return ret;
    }

    public static UserRegisterDTO getRegisterDto(Intent intent) {
        // Returns null when the extra is absent.
        return (UserRegisterDTO) intent.getSerializableExtra("__UserRegisterDTO__");
    }

    public static ArrayList getLocationMetaExtras(Intent intent) {
        ArrayList ret = new ArrayList();
        // The list always has exactly one entry: the LocationMeta stored by
        // createViewLocationIntent, or null if it is missing.
        ret.add(intent.getSerializableExtra("__locationMeta__"));
        return ret;
    }
}
