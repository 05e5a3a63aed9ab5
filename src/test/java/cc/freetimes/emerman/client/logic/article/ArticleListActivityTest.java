package cc.freetimes.emerman.client.logic.article;

import static cc.freetimes.emerman.client.logic.home.HomeScreensTest.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import cc.freetimes.emerman.client.*;
import cc.freetimes.emerman.client.logic.more.CommonWebActivity2;
import cc.freetimes.emerman.client.util.ActivityNavigator;
import cc.freetimes.emerman.server.logic.safelq.dto.ArticleEntity;
import com.google.gson.Gson;
import java.net.URL;
import java.util.ArrayList;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ArticleListActivityTest extends AppTestBase {

    /** The list of the type's screen: its rows' headings (or "-"), and the second list's row count for type 3. */
    static String open(Activity from, int type, int listId) {
        ArticleListActivity screen = Robolectric.buildActivity(ArticleListActivity.class, ActivityNavigator.createArticleListIntent(from, type)).setup().get();
        ListView list = screen.findViewById(listId);
        StringBuilder rows = new StringBuilder(screen.getTitle() + ":");
        for (int i = 0; i < list.getCount(); i++) {
            // Rows come from the adapter, so rows off screen count too.
            TextView tag = list.getAdapter().getView(i, null, list).findViewById(R.id.sort_index_tag);
            rows.append(tag.getVisibility() == View.VISIBLE ? tag.getText() : "-").append(' ');
        }
        return rows.toString().trim();
    }

    @Test
    public void groupedListsArticlePageMarksReadLinks() throws Exception {
        // A bare activity serves as the context for building intents.
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        // The article lists need a logged-in user and the loaded lists.
        loginWithLists("13835201001", "zm123456");
        assertEquals("预警信息:气象 - 森林火灾 地质 洪涝 地震 道路", open(app, 1, R.id.article_list_LV));
        assertEquals("应急预案:专项预案 - 部门预案", open(app, 2, R.id.article_list_LV));
        assertEquals("安全知识:自然灾害 事故灾难 安全与生活 自救互救常识 应急避险标识", open(app, 3, R.id.article_list_LV));
        // Type 3's second list has two rows, neither with a heading.
        assertEquals("安全知识:- -", open(app, 3, R.id.article_list_LV2));

        ArticleListActivity warnings = Robolectric.buildActivity(ArticleListActivity.class, ActivityNavigator.createArticleListIntent(app, 1)).setup().get();
        // The link bar is hidden for type 1 and shown for type 3.
        assertEquals(View.GONE, warnings.findViewById(R.id.links_LL).getVisibility());
        assertEquals(6, MyApplication.getInstance().getArticleCache().countUnread(app));
        ListView list = warnings.findViewById(R.id.article_list_LV);
        // Position 1 is the second row, the 气象 group's second article.
        list.getAdapter().getView(1, null, list).performClick();
        CommonWebActivity2 web = Robolectric.buildActivity(CommonWebActivity2.class, shadowOf(warnings).getNextStartedActivity()).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.common_web_view2_webview)).getLastLoadedUrl();
        // Server base URL, the article page, the article id and the user's local id.
        assertEquals(app.getString(R.string.server_base_url) + "/safelq/admin/article-info.html?id=a102&local_uid=1001", url);
        // Fails the test if the replacement server cannot serve the page.
        new URL(url).openStream().close();
        // With the article page opened, one fewer article counts as unread.
        assertEquals(5, MyApplication.getInstance().getArticleCache().countUnread(app));

        ArticleListActivity knowledge = Robolectric.buildActivity(ArticleListActivity.class, ActivityNavigator.createArticleListIntent(app, 3)).setup().get();
        assertEquals(View.VISIBLE, knowledge.findViewById(R.id.links_LL).getVisibility());
        ArrayList<Object> sites = new ArrayList<>();
        for (int id : new int[] {R.id.link_lingqiugov, R.id.link_dtyjj, R.id.link_shanxiyjt, R.id.link_cnyjb}) {
            // Each link gives three extras: URL, title and a flag.
            sites.addAll(ActivityNavigator.getWebExtras(click(knowledge, id)));
        }
        assertEquals("[http://www.lingqiu.gov.cn/, 灵丘县政府, false, http://yjj.dt.gov.cn, 大同市应急管理局, false, "
                + "http://yjt.shanxi.gov.cn/, 山西省应急管理厅, false, https://www.mem.gov.cn, 国家应急管理部, false]", sites.toString());
    }

    /** A warning without a sub-type, or with sub-type 0, is sorted and listed with no heading of its own. */
    @Test
    public void warningsWithoutSubType() {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<ArticleEntity> warnings = new ArrayList<>();
        for (String sub : new String[] {"2", null, "1", "0"}) {
            warnings.add(new Gson().fromJson("{type:'1',level:'1',report_time:'2025-06-01 08:00:00'}", ArticleEntity.class));
            warnings.get(warnings.size() - 1).setSub_type(sub);
        }
        MyApplication.getInstance().getArticleCache().setArticles(warnings);
        // All four are kept, including a null and a "0" sub-type, since the limit of 5 is above
        // the count.
        assertEquals(4, MyApplication.getInstance().getArticleCache().getLimitedArticlesByType(app, 1, false, 5).getDataList().size());

        // With onDataChanged doing nothing, the rows are exactly the list set below.
        ArticleListAdapter adapter = new ArticleListAdapter(app, 1, false) {
            @Override
            protected void onDataChanged() {
            }
        };
        // subList(2, 4) holds the warnings with sub-types "1" and "0". It is copied, so later
        // changes to warnings do not reach the adapter.
        adapter.setDataList(new ArrayList<>(warnings.subList(2, 4)));
        assertEquals("气象", ((TextView) adapter.getView(0, null, null).findViewById(R.id.sort_index_tag)).getText());
        // Sub-type "0" gets no heading of its own.
        assertEquals(View.GONE, adapter.getView(1, null, null).findViewById(R.id.sort_index_tag).getVisibility());
    }
}
