/*
 * Builds a second home screen. It has a title-bar drop-down menu for profile, version check, about
 * and logout, and tiles that open other screens. initViews relaxes StrictMode, caches the current
 * user, sets up the title bar and builds the menu once. onResume refreshes the unread-alarm badge
 * every time the screen returns. The menu handlers, the logout dialog and initViews share the
 * currentUser field. Login is always opened with request 1 and the profile screen with request 2,
 * while onActivityResult reacts only to request 3.
 */
package cc.freetimes.emerman.client.logic.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.TextView;

import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.tasks.AppVersions;
import cc.freetimes.emerman.client.util.ActivityNavigator;
import cc.freetimes.emerman.client.util.DeviceUtil;
import cc.freetimes.emerman.client.logic.emer.RescueCenterActivity;
import cc.freetimes.emerman.client.logic.helpphones.HelpPhonesActivity;
import cc.freetimes.emerman.client.logic.launch.LoginActivity;
import cc.freetimes.emerman.client.logic.more.AboutActivity;
import cc.freetimes.emerman.client.logic.more.UserActivity;
import cc.freetimes.emerman.server.dto.UserElementEntity;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.framework.dto.DataFromServer;
import com.noober.floatmenu.FloatMenu;
import com.noober.floatmenu.MenuItem;

import base.android.util.common.BadgeUtil;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class HomeActivity3 extends DataLoadableActivity {
    /**
     * Built once in initViews, so its items show the login state and user name from the moment the
     * screen was created.
     */
    private FloatMenu floatMenu = null;
    UserElementEntity currentUser;
    /**
     * Badge on the alarms tile; refreshAlarmBadge sets its text and visibility on each resume.
     */
    private TextView alarmsBadgeView = null;

    @Override
    protected DataFromServer queryData(String... params) {
        return null;
    }

    @Override
    protected void refreshToView(Object data) {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // On SDK levels above 9, every StrictMode thread check is lifted, so disk or network work
        // on the main thread is not flagged.
        if (android.os.Build.VERSION.SDK_INT > 9) {

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

            StrictMode.setThreadPolicy(policy);

        }
        // Captured once and cleared at logout. The menu handlers for ids 1 and 4 branch on this
        // field, not on the user read inside initFloatMenu.
        currentUser = MyApplication.getInstance(this).getCurrentUser();
        isTopLevel = true;
        customTitleBarResId = R.id.main_home3_title_bar;
        setContentView(R.layout.activity_home3);
        getCustomTitleBar().setLeftBackButtonVisible(false);
        getCustomTitleBar().getRightGeneralButton().setVisibility(View.VISIBLE);
        // The text is cleared and a plus image is set as the background, so the button shows only
        // the icon.
        getCustomTitleBar().getRightGeneralButton().setText("");
        getCustomTitleBar().getRightGeneralButton().setBackgroundResource(R.drawable.head_right_plus_btn);
        setTitle("首页");
        alarmsBadgeView = (TextView) findViewById(R.id.home_goto_alarms_flagNumView);
        initFloatMenu();
    }

    private void initFloatMenu() {
        final ArrayList<MenuItem> items = new ArrayList<>();
        // With version name 1.2 and code 12, the label reads 版本:1.2(12).
        String version = "版本:" + AppVersions.getVersionName() + "(" + AppVersions.getVersionCode() + ")";
        UserElementEntity user = MyApplication.getInstance(this).getCurrentUser();
        // 菜单项: setItem() 设置显示文字, setId() 设置点击时用于区分的 id
        if (user != null) {
            MenuItem profileItem = new MenuItem();
            profileItem.setItem("个人中心\n(" + user.getUser_name() + ")");
            profileItem.setId(1);
            items.add(profileItem);
        }
        MenuItem versionItem = new MenuItem();
        versionItem.setItem(version);
        versionItem.setId(2);
        items.add(versionItem);

        MenuItem aboutItem = new MenuItem();
        aboutItem.setItem("关于我们");
        aboutItem.setId(3);
        items.add(aboutItem);

        MenuItem logoutItem = new MenuItem();
        logoutItem.setItem("退出登录");
        logoutItem.setId(4);
        items.add(logoutItem);
        // Anchoring the menu to the right title-bar button makes it drop down from that corner.
        floatMenu = new FloatMenu(this, getCustomTitleBar().getRightGeneralButton());
        floatMenu.items(items);
        floatMenu.setTextColor(Color.GRAY);
        floatMenu.setOnItemClickListener(new FloatMenu.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // position indexes the list as built, so the entry is looked up here and its id,
                // not its position, picks the action.
                MenuItem item = items.get(position);
                if (item != null) {
                    int id = item.getId();
                    // Cases 1 to 4 match the values passed to setId() when the items were built.
                    switch (id) {
                        case 1:
                            if (currentUser != null) {
                                Intent intent = new Intent(HomeActivity3.this, UserActivity.class);
                                // The profile screen is opened with request 2 and login with
                                // request 1; neither code is handled in onActivityResult beyond
                                // super.
                                startActivityForResult(intent, 2);
                            } else {
                                Intent intent = ActivityNavigator.createLoginIntent(HomeActivity3.this);
                                startActivityForResult(intent, 1);
                            }
                            return;

                        case 2:
                            Observer versionObserver = new Observer() {
                                @Override
                                public void update(final Observable obs, final Object param) {
                                    // param is unboxed to an int. Only 0 shows the "already
                                    // latest" dialog here, and any other value gets no response
                                    // from this observer.
                                    if ((int) param == 0) {
                                        AlertDialog.Builder alert = new AlertDialog.Builder(HomeActivity3.this);
                                        alert.setTitle(R.string.general_prompt);
                                        alert.setMessage(R.string.main_more_version_check_is_latest);
                                        alert.setPositiveButton(R.string.general_ok, null);
                                        alert.show();
                                    }
                                }
                            };
                            // AppVersions performs the check and reports back through
                            // versionObserver.update.
                            new AppVersions(HomeActivity3.this, versionObserver).execute();
                            return;

                        case 3:
                            Intent intent = new Intent(HomeActivity3.this, AboutActivity.class);
                            startActivity(intent);
                            return;

                        case 4:
                            // A logged-in user must confirm in a dialog first; without a user,
                            // login opens at once with no prompt.
                            if (currentUser != null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity3.this);
                                builder.setTitle(getResString(R.string.general_are_u_sure));
                                builder.setMessage(getResString(R.string.main_more_msg_tone_exit_to_login));
                                builder.setPositiveButton(getResString(R.string.general_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The logged-out state is stored first (the logout saves
                                        // the record again off the main thread), then the session
                                        // is cleared, then login opens with request code 1.
                                        DeviceUtil.saveLoginState(HomeActivity3.this, false);
                                        LoginActivity.logout(MyApplication.getInstance(), false);
                                        // The menu is not rebuilt at this point, so its items stay
                                        // as they were built in initViews.
                                        currentUser = null;
                                        Intent intent = ActivityNavigator.createLoginIntent(HomeActivity3.this);
                                        startActivityForResult(intent, 1);
                                    }
                                });
                                builder.setNegativeButton(getResString(R.string.general_cancel), null);

                                builder.show();
                            } else {
                                Intent loginIntent = ActivityNavigator.createLoginIntent(HomeActivity3.this);
                                startActivityForResult(loginIntent, 1);
                            }
                            return;
                    }
                }
            }
        });

    }

    /**
     * Reads the number of unread articles from the application's article cache. It shows that
     * number on the tile badge and passes the same count, zero included, to
     * BadgeUtil.setBadgeCount.
     */
    private void refreshAlarmBadge() {

        int unreadAlarms = MyApplication.getInstance(this).getArticleCache().countUnread(this);
        if (unreadAlarms > 0) {
            alarmsBadgeView.setVisibility(View.VISIBLE);
            alarmsBadgeView.setText(String.valueOf(unreadAlarms));
        } else {
            // INVISIBLE, unlike GONE, keeps the badge's space, so the tile layout does not move
            // when the count reaches 0.
            alarmsBadgeView.setVisibility(View.INVISIBLE);
            alarmsBadgeView.setText("");
        }
        BadgeUtil.setBadgeCount(this, unreadAlarms);
    }

    @Override
    protected void initListeners() {
        getCustomTitleBar().getRightGeneralButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 弹出右上角菜单
                floatMenu.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The count is read again on each resume, so reading alarms on another screen changes the
        // badge once the user comes back.
        refreshAlarmBadge();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            // Only a successful result for request 3 opens the emergency list with argument 2;
            // every other result goes only to super.
            if (requestCode == 3) {
                startActivity(ActivityNavigator.createEmerListIntent(this, 2));
            }

        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Sends each tile to a screen. request stays -1 for a plain start, and only the join tile for
     * a logged-out user sets it, to 1 for login. An id that matches no tile leaves intent null,
     * and nothing starts.
     */
    public void onClick(View v) {
        int request = -1;
        UserElementEntity user = MyApplication.getInstance(this).getCurrentUser();
        Intent intent = null;

        if (v.getId() == R.id.home_goto_rescue_phones_RL) {
            intent = new Intent(this, HelpPhonesActivity.class);
        } else if (v.getId() == R.id.home_goto_study_RL) {
            intent = ActivityNavigator.createArticleListIntent(this, 3);
        } else if (v.getId() == R.id.home_goto_alarms_RL) {
            intent = ActivityNavigator.createArticleListIntent(this, 1);
        } else if (v.getId() == R.id.home_goto_resource_map_RL) {
            intent = ActivityNavigator.createViewLocationIntent(this, null);
        } else if (v.getId() == R.id.home_goto_emers_RL) {
            // The emergencies tile opens the rescue center screen directly rather than an
            // emergency list.
            intent = new Intent(this, RescueCenterActivity.class);
        } else if (v.getId() == R.id.home_goto_join_RL) {
            if (user == null) {
                intent = ActivityNavigator.createLoginIntent(this);
                request = 1;
            } else {
                intent = new Intent(this, JoinActivity.class);
            }
        }


        if (intent != null) {
            if (request == -1) {
                startActivity(intent);

            } else {
                startActivityForResult(intent, request);
            }
        }
    }
}
