/*
 * Builds the home screen's tile grid and sends each tap to the matching screen. onClick works out
 * an Intent and a request code from the tapped view's id, then starts the Intent. Tiles that need
 * a user send a logged-out user to login with request 1, and the report tile sends a logged-in
 * user to the editor with request 2. onActivityResult answers only request 2. Two choice popups,
 * for rescue phones and official links, are built on first use and kept in fields. The
 * rescue-phone builder is static, so any Activity can build the same popup.
 */
package cc.freetimes.emerman.client.logic.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.ContextCompat;

import common.util.text.mask.AssetUtil;

import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.logic.contacts.RescueContactsActivity;
import cc.freetimes.emerman.client.logic.goods.GoodsMapActivity;
import cc.freetimes.emerman.client.logic.worker.WorkersMapActivity;
import cc.freetimes.emerman.client.util.ActivityNavigator;
import cc.freetimes.emerman.client.util.DisplayUtils;
import cc.freetimes.emerman.server.dto.UserElementEntity;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.ChoicePopupWindow;
import com.selsatec.framework.dto.DataFromServer;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class HomeActivity2 extends DataLoadableActivity {
    /**
     * Null until the rescue-phones tile is first tapped; onClick then builds it once and reuses it
     * on every later tap.
     */
    private ChoicePopupWindow rescuePhonesPopup = null;
    private ChoicePopupWindow linksPopup = null;


    /**
     * titles, phones and colors are parallel arrays read with the same index. Each item's id is
     * that index, and onItemSelected uses the id to pick the number to dial.
     */
    public static ChoicePopupWindow buildRescuePhonesPopup(final Activity activity) {
        ArrayList<ChoicePopupWindow.ChoiceItem> items = new ArrayList<>();
        String[] titles = {
                "县应急局:",
                "事故举报:",
                "火        警:",
                "森林火警:",
                "匪        警:",
                "交通报警:",
                "救        护:",
                "供        电:"
        };
        final String[] phones = {
                "0352-8528710",
                "12350",
                "0352-8651119",
                "12119",
                "0352-8529110",
                "122",
                "0352-8527944",
                "95598"
        };
        int[] colors = {
                Color.WHITE,
                R.color.safelq_red,
                R.color.safelq_yellow,
                R.color.safelq_green,
                R.color.safelq_purple,
                R.color.dark_gray,
                R.color.green_light_for_text,
                R.color.safelq_orange
        };
        // The bound of 8 matches the length of each of the three arrays; a ninth entry would need
        // this bound raised as well.
        for (int i = 0; i < 8; i++) {
            // mutate() gives this item its own drawable state, so tinting it does not recolor the
            // other items loaded from the same resource.
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.badge_phone_nobg_bigger).mutate();
            // The icon is 16dp square with its top edge moved down one pixel; at density 2 that is
            // 32 px wide and 31 px tall.
            drawable.setBounds(0, 1, DisplayUtils.dpToPx(activity, 16), DisplayUtils.dpToPx(activity, 16));
            // Index 0 keeps the drawable's own colors; from index 1 on, colors[i] is resolved as a
            // color resource and used as the tint.
            if (i > 0) {
                drawable.setTint(activity.getResources().getColor(colors[i]));
            }
            items.add(new ChoicePopupWindow.ChoiceItem(titles[i], phones[i], drawable, i));
        }

        return new ChoicePopupWindow(activity, R.layout.choice_popup_window, R.id.choice_popup_LL, R.layout.choice_popup_item, items) {
            @Override
            protected void onItemSelected(int id) {
                this.dismiss();
                // The popup is dismissed before dialing; id is the item index from 0 to 7, so it
                // picks the number at the same position as the chosen title.
                AssetUtil.dial(activity, phones[id]);
            }
        };
    }

    /**
     * Builds linksPopup, which onClick calls only while the field is still null. All four items
     * share one dot drawable, and their ids 1 to 4 are matched again in onItemSelected.
     */
    private void initLinksPopup() {
        Drawable drawable = getDrawable(R.drawable.shape_dot);
        // The dot spans 5 px to 10dp on each axis; at density 2 that is 5 to 20 px, a 15 px
        // square.
        drawable.setBounds(5, 5, DisplayUtils.dpToPx(this, 10), DisplayUtils.dpToPx(this, 10));
        drawable.setTint(getResources().getColor(R.color.safelq_blue));
        ArrayList<ChoicePopupWindow.ChoiceItem> items = new ArrayList<>();
        items.add(new ChoicePopupWindow.ChoiceItem("灵丘县政府", null, drawable, 1));
        items.add(new ChoicePopupWindow.ChoiceItem("大同市应急管理局", null, drawable, 2));
        items.add(new ChoicePopupWindow.ChoiceItem("山西省应急管理厅", null, drawable, 3));
        items.add(new ChoicePopupWindow.ChoiceItem("国家应急管理部", null, drawable, 4));

        linksPopup = new ChoicePopupWindow(this, R.layout.choice_popup_window, R.id.choice_popup_LL, R.layout.choice_popup_item, items) {
            @Override
            protected void onItemSelected(int id) {
                linksPopup.dismiss();
                // Each id opens a web screen with a fixed address and the same title that was
                // shown in the list; any other id only dismisses the popup.
                if (id == 1) {
                    startActivity(ActivityNavigator.createWebIntent(HomeActivity2.this, "http://www.lingqiu.gov.cn/", "灵丘县政府", true));
                }
                else if (id == 2) {
                    startActivity(ActivityNavigator.createWebIntent(HomeActivity2.this, "http://yjj.dt.gov.cn", "大同市应急管理局", true));
                }
                else if (id == 3) {
                    startActivity(ActivityNavigator.createWebIntent(HomeActivity2.this, "http://yjt.shanxi.gov.cn/", "山西省应急管理厅", true));
                }
                else if (id == 4) {
                    startActivity(ActivityNavigator.createWebIntent(HomeActivity2.this, "https://www.mem.gov.cn", "国家应急管理部", true));
                }
            }
        };
    }

    @Override
    protected DataFromServer queryData(String... params) {
        // No data is loaded for this screen, and refreshToView has nothing to apply.
        return null;
    }

    @Override
    protected void refreshToView(Object data) {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The top-level flag and the title bar id are set before setContentView; setTitle and
        // getCustomTitleBar come after the layout is in place.
        isTopLevel = true;
        customTitleBarResId = R.id.main_home2_title_bar;
        setContentView(R.layout.activity_home2);
        getCustomTitleBar().setLeftBackButtonVisible(false);
        setTitle("首页");
    }



    @Override
    protected void initListeners() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful return from request 2, the report editor, opens the emergency list
        // with argument 2. Login results (request 1) and cancellations go straight to super.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                startActivity(ActivityNavigator.createEmerListIntent(this, 2));
            }

        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * request stays -1 when the screen is opened with a plain start; any other value opens it for
     * a result. Popup tiles and Snackbar messages leave intent null, so nothing starts for them.
     */
    public void onClick(View v) {
        int request = -1;
        // The user is read again on each click, so a login that finished since the last tap counts
        // at once.
        UserElementEntity user = MyApplication.getInstance(this).getCurrentUser();
        Intent intent = null;
        if (v.getId() == R.id.home_goto_report_emer_LL) {
            if (user == null) {
                intent = ActivityNavigator.createLoginIntent(this);
                request = 1;
            } else {
                intent = ActivityNavigator.createEmerEditIntent(this, null, true);
                request = 2;
            }
        }
        else if (v.getId() == R.id.home_goto_workers_map_LL) {
            intent = new Intent(this, WorkersMapActivity.class);
        }
        else if (v.getId() == R.id.home_goto_goods_map_LL) {
            intent = new Intent(this, GoodsMapActivity.class);
        }
        else if (v.getId() == R.id.home_goto_join_LL) {
            if (user == null) {
                intent = ActivityNavigator.createLoginIntent(this);
                request = 1;
            } else {
                intent = new Intent(this, JoinActivity.class);
            }
        }

        else if (v.getId() == R.id.home_goto_emers_RL) {
            intent = ActivityNavigator.createEmerListIntent(this, 1);
        }
        else if (v.getId() == R.id.home_goto_alarms_RL) {
            intent = ActivityNavigator.createArticleListIntent(this, 1);
        }
        else if (v.getId() == R.id.home_goto_news_RL) {
            intent = ActivityNavigator.createArticleListIntent(this, 2);
        }
        else if (v.getId() == R.id.home_goto_study_RL) {
            intent = ActivityNavigator.createArticleListIntent(this, 3);
        }
        else if (v.getId() == R.id.home_goto_rescue_phones_RL) {
            if (this.rescuePhonesPopup == null) {
                rescuePhonesPopup = buildRescuePhonesPopup(this);
            }
            this.rescuePhonesPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        else if (v.getId() == R.id.home_goto_rescue_contacts_RL) {
            if (user == null) {
                Snackbar.make(v, "请登录后查看", Snackbar.LENGTH_SHORT).setAction("Action", null).show();
            } else {
                // getUserType is parsed as an integer, and any value of 1 or more opens the
                // contacts screen. For example, "0" shows the admin-only message and "2" opens the
                // screen. A type that is not a number throws NumberFormatException out of this
                // handler.
                if (Integer.parseInt(user.getUserType()) >= 1) {
                    intent = new Intent(this, RescueContactsActivity.class);
                } else {
                    // The Snackbar's "Action" button has a null listener, so tapping it does
                    // nothing.
                    Snackbar.make(v, "限管理员使用", Snackbar.LENGTH_SHORT).setAction("Action", null).show();
                }
            }
        }
        else if (v.getId() == R.id.home_goto_resource_map_RL) {
            intent = ActivityNavigator.createViewLocationIntent(this, null);
        }
        else if (v.getId() == R.id.home_goto_links_RL) {
            if (this.linksPopup == null) {
                initLinksPopup();
            }
            // The popup appears at the bottom of the window holding v, centered across its width.
            this.linksPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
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
