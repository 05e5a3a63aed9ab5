/*
 * Acts as the process-wide Application object: it builds one instance of each data cache and
 * service when the process starts and hands them out through getters. UI and task code reach these
 * shared objects through either static getInstance variant. The caches exist only after onCreate
 * has run, and the current user stays null until setCurrentUser is called. onCreate also puts a
 * crash hook ahead of the existing uncaught-exception handler, so a crash clears the login state
 * and then goes through the usual crash path.
 */
package cc.freetimes.emerman.client;

import android.content.Context;
import android.util.Log;

import cc.freetimes.emerman.client.cache.ArticleTypeResources;
import cc.freetimes.emerman.client.cache.DepartmentCache;
import cc.freetimes.emerman.client.cache.EmergencyService;
import cc.freetimes.emerman.client.cache.MessageProvider;
import cc.freetimes.emerman.client.cache.SectionLetterHelper;
import cc.freetimes.emerman.client.cache.SocialWorkerCache;
import cc.freetimes.emerman.client.cache.SocialWorkerCache2;
import cc.freetimes.emerman.client.cache.SocialWorkerContactService;
import cc.freetimes.emerman.client.cache.UnreadCountProvider;
import cc.freetimes.emerman.client.logic.launch.LoginActivity;
import cc.freetimes.emerman.client.service.WorkLocationService;
import cc.freetimes.emerman.server.dto.UserElementEntity;

import com.selsatec.android.ApplicationRoot;
import com.selsatec.android.widget.WidgetUtils;

@SuppressWarnings("all")
public class MyApplication extends ApplicationRoot {
    static {
        WidgetUtils.a = 31;
    }

    /**
     * Resolves the application through any Context, so it does not depend on the static field
     * below having been set. If the application class is not MyApplication, the cast throws
     * ClassCastException.
     */
    public static MyApplication getInstance(Context context) {
        return (MyApplication) context.getApplicationContext();
    }

    /**
     * Stays null until onCreate runs, so the no-argument getInstance returns null before that
     * point.
     */
    private static MyApplication instance = null;

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Null until a caller sets it. ArticleTypeResources.requestArticles sends an empty user id
     * while this is null.
     */
    private UserElementEntity currentUser = null;
    private DepartmentCache departmentCache = null;
    private EmergencyService emergencyCache = null;
    private SocialWorkerCache workerCache = null;
    private SectionLetterHelper goodsCache = null;//物资的缓存

    private ArticleTypeResources articleCache = null;

    private SocialWorkerContactService rosterCache = null;

    private SocialWorkerCache2 socialWorkerCache = null;

    private UnreadCountProvider unreadCountProvider = null;

    private MessageProvider messageProvider = null;

    private WorkLocationService workLocationService = null;

    public ArticleTypeResources getArticleCache() {
        return articleCache;
    }

    public EmergencyService getEmergencyCache() {
        return emergencyCache;
    }

    public SectionLetterHelper getGoodsCache() {
        return goodsCache;
    }


    public SocialWorkerCache2 getSocialWorkerCache() {
        return socialWorkerCache;
    }

    public UserElementEntity getCurrentUser() {
        return currentUser;
    }

    public SocialWorkerContactService getRosterCache() {
        return rosterCache;
    }

    public DepartmentCache getDepartmentCache() {
        return departmentCache;
    }

    public SocialWorkerCache getWorkerCache() {
        return workerCache;
    }

    public UnreadCountProvider getUnreadCountProvider() {
        return unreadCountProvider;
    }

    public MessageProvider getMessageProvider() {
        return messageProvider;
    }

    public WorkLocationService getWorkLocationService() {
        return workLocationService;
    }

    public static int appHearthCheckFlag = -1;

    public void setCurrentUser(UserElementEntity currentUser) {
        this.currentUser = currentUser;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published before the caches are built, so code reached from the constructors below can
        // already get this instance, but its cache getters may still return null.
        instance = this;

        //未捕获异常监听相关设置初始化
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous handler is saved first so the listener can pass the crash on to it.
        Thread.setDefaultUncaughtExceptionHandler(uncaughtListener);

        /*生成缓存数据实例*/
        departmentCache = new DepartmentCache();//部门缓存
        emergencyCache = new EmergencyService();
        workerCache = new SocialWorkerCache();
        goodsCache = new SectionLetterHelper();
        articleCache = new ArticleTypeResources();
        rosterCache = new SocialWorkerContactService();
        socialWorkerCache = new SocialWorkerCache2();
        // Only these three services receive the application as a constructor argument; the caches
        // above are built without one.
        unreadCountProvider = new UnreadCountProvider(this);
        messageProvider = new MessageProvider(this);
        workLocationService = new WorkLocationService(this);
    }

    /**
     * Field initializers run while the object is constructed, before onCreate, so uncaughtListener
     * already exists when onCreate installs it.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = null;

    /* 当非捕获异常出现时记录信息，然后交由默认处理器处理。*/
    private Thread.UncaughtExceptionHandler uncaughtListener = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            if (ex != null) {
                Log.e("_unCaughtExHandler", ex.getMessage(), ex);
            }

            // Clears the login state before handing off, because the handler that follows normally
            // ends the process and no later step would get to run.
            LoginActivity.clearLoginState(MyApplication.this, true);

            // Passes the same thread and throwable on, so the platform's usual crash handling
            // still happens after the log entry and logout.
            defaultHandler.uncaughtException(thread, ex);
        }
    };

}
