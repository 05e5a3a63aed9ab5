/*
 * Renders ArticleEntity rows for a ListView in either a compact or a full layout and turns taps
 * into navigation. getView fills the title, a colour-coded badge and the time. It also adds a
 * sub-type heading where the sub-type changes, and for type 0 a status badge read from the item as
 * an EmergencyEntity. One click listener is created per inflated row, kept in the view's tag and
 * rebound to the current item on every getView, so recycled rows open the right article.
 * notifyDataSetChanged always calls the abstract onDataChanged afterwards, letting the owning
 * screen react to new data.
 */
package cc.freetimes.emerman.client.logic.article;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorRes;

import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.cache.ArticleTypeResources;
import cc.freetimes.emerman.client.util.ActivityNavigator;
import cc.freetimes.emerman.client.util.DisplayUtils;
import cc.freetimes.emerman.client.logic.emer.EmerInfoActivity;
import cc.freetimes.emerman.server.dto.UserElementEntity;
import cc.freetimes.emerman.server.logic.safelq.dto.ArticleEntity;
import cc.freetimes.emerman.server.logic.safelq.dto.EmergencyEntity;

import com.selsatec.android.widget.ArrayListAdapter;
import com.selsatec.epc.common.util.TextUtil;

public abstract class ArticleListAdapter extends ArrayListAdapter {

    private int articleType = -1;
    private boolean compact = false;

    /**
     * Sub-type headings are drawn only for types 1, 2 and 3; types 0 and 4 never show them.
     */
    boolean showBadges = false;
    /**
     * Captured once at construction; when null, opened article pages carry no user id.
     */
    UserElementEntity currentUser = null;

    public ArticleListAdapter(Activity activity, int articleType, boolean compact) {
        // The compact flag picks the row layout for the whole adapter.
        super(activity,compact?R.layout.home_emergency_item:R.layout.article_list_item);
        this.articleType = articleType;
        this.compact = compact;
        this.showBadges = articleType == 1 || articleType == 3 || articleType == 2;
        this.currentUser = MyApplication.getInstance(activity).getCurrentUser();
    }

    /**
     * 获取颜色资源对应的颜色值
     * @param colorResId 颜色资源Id
     * @return 返回对应colorResId的颜色值
     */
    private int resolveColor(@ColorRes int colorResId) {
        return context.getResources().getColor(colorResId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means a fresh row must be inflated; otherwise the recycled row, along
        // with its tagged listener, is reused.
        boolean isCreated = convertView==null;
        Object object = listData.get(position);

        View rootView = isCreated?layoutInflater.inflate(itemResId,null):convertView;
        TextView badgeBeforeView = (TextView) rootView.findViewById(R.id.article_item_badge_before);
        TextView badgeAfterView = (TextView) rootView.findViewById(R.id.article_item_badge_after);
        TextView titleView = (TextView) rootView.findViewById(R.id.article_item_title);
        TextView timeView = (TextView) rootView.findViewById(R.id.article_item_time);
        TextView sortIndexTag = (TextView) rootView.findViewById(R.id.sort_index_tag);

        ArticleEntity info = (ArticleEntity)object;

        int nType = TextUtil.getIntValue(info.getSub_type(), 0);
        // Row 0 compares against 0, so the first row gets a heading whenever its own sub-type is 1
        // or more.
        int nPrevType = position>0?TextUtil.getIntValue(((ArticleEntity)listData.get(position-1)).getSub_type(), 0):0;
        // A heading shows only where the sub-type differs from the row above, so this assumes the
        // list is grouped by sub-type. For example, sub-types 1,1,2 give headings on rows 0 and 2.
        // Sub-type 0 has no name, so its rows get no heading.
        if(!showBadges || nPrevType==nType || nType < 1) {
            sortIndexTag.setVisibility(View.GONE);
        }else{
            sortIndexTag.setVisibility(View.VISIBLE);
            if (articleType == 1) {
                // Sub-types are 1-based, so nType - 1 indexes the name arrays.
                sortIndexTag.setText(ArticleTypeResources.disasterTypeNames[nType - 1]);
                Drawable leftDrawable = context.getDrawable(ArticleTypeResources.badgeResIds[nType - 1]);
                // setCompoundDrawables draws with the drawable's existing bounds, so a 15dp square
                // is set first.
                leftDrawable.setBounds(0, 0, DisplayUtils.dpToPx(context,15.0F), DisplayUtils.dpToPx(context,15.0F));
                sortIndexTag.setCompoundDrawables(leftDrawable, null, null, null);
            } else if (articleType == 3) {
                sortIndexTag.setText(ArticleTypeResources.categoryNames[nType - 1]);
            } else if (articleType == 2) {
                sortIndexTag.setText(ArticleTypeResources.planTypeNames[nType - 1]);
            }
        }

        // The listener is attached only when a row is inflated; recycled rows keep theirs, and the
        // bind call before returning points it at this position's item.
        if(isCreated){
            ArticleItemClickListener clickListener = new ArticleItemClickListener();
            rootView.setOnClickListener(clickListener);
            rootView.setTag(clickListener);
        }

        titleView.setText(info.getTitle());
        // For types 0 and 1, level 1 gives red, 2 orange, 3 yellow and any other number blue. A
        // level that is not an integer string makes parseInt throw NumberFormatException.
        if(articleType == 1 || articleType == 0){
            titleView.setMaxEms(compact?20:15);
            int color = Integer.parseInt(info.getLevel())==1?resolveColor(R.color.safelq_red):
                    Integer.parseInt(info.getLevel())==2?resolveColor(R.color.safelq_orange):
                            Integer.parseInt(info.getLevel())==3?resolveColor(R.color.safelq_yellow):resolveColor(R.color.safelq_blue);
            badgeBeforeView.setTextColor(color);
            // Drops the first five characters of the report time; the other branch keeps only
            // characters 5 to 9, so a string shorter than 10 characters throws there.
            timeView.setText(info.getReport_time().substring(5));
        }else{
            titleView.setMaxEms(compact?10:15);
            badgeBeforeView.setTextColor(resolveColor(articleType==2?R.color.safelq_green:R.color.safelq_blue));
            timeView.setText(info.getReport_time().substring(5,10));
            // Only this branch sets the time view's visibility, hiding it in compact rows.
            timeView.setVisibility(compact?View.GONE:View.VISIBLE);
        }

        // Type-0 items are cast to EmergencyEntity. Status 0 to 4 each map to a label and
        // background colour, and any other integer falls to the last branch.
        if(articleType == 0){
            String statusTip;
            EmergencyEntity emergency = ((EmergencyEntity)object);
            if(Integer.parseInt(emergency.getStatus())==0) {
                statusTip = "待确认";
                badgeAfterView.setBackgroundColor(resolveColor(R.color.safelq_purple));
            }else if(Integer.parseInt(emergency.getStatus())==1) {
                statusTip = "发生中";
                badgeAfterView.setBackgroundColor(resolveColor(R.color.safelq_red));
            }else if(Integer.parseInt(emergency.getStatus())==2) {
                statusTip = "救援中";
                badgeAfterView.setBackgroundColor(resolveColor(R.color.yellow_title));
            }else if(Integer.parseInt(emergency.getStatus())==3) {
                statusTip = "善后中";
                badgeAfterView.setBackgroundColor(resolveColor(R.color.text_bluesky1));
            }else if(Integer.parseInt(emergency.getStatus())==4) {
                statusTip = "已结束";
                badgeAfterView.setBackgroundColor(resolveColor(R.color.safelq_green));
            }else{
                statusTip = "无效";
                badgeAfterView.setBackgroundColor(resolveColor(R.color.dark_gray));
            }
            badgeAfterView.setText(statusTip);
        }else{
            // Every type other than 0 hides the status badge.
            badgeAfterView.setVisibility(View.GONE);
        }

        ((ArticleItemClickListener)rootView.getTag()).bind(object);
        return rootView;
    }

    /**
     * Called after each data refresh; implementations run after the base adapter has already been
     * notified.
     */
    protected abstract void onDataChanged();

    @Override
    public void notifyDataSetChanged() {
        // Calling super first means onDataChanged observes the state after the list view has been
        // told of the change.
        super.notifyDataSetChanged();
        onDataChanged();
    }

    private class ArticleItemClickListener implements View.OnClickListener{

        private ArticleEntity article = null;

        /**
         * The cast means each bound row item must be an ArticleEntity.
         */
        public void bind(Object entity) {
            article = (ArticleEntity) entity;
        }

        @Override
        public void onClick(View view) {
            // Taps are ignored until an item has been bound.
            if(article != null){
                System.out.println("articleType="+articleType);
                Intent intent = null;
                // Compact rows open a whole list: type 0 opens the emergency list with argument 1,
                // and other types open the article list for the same type.
                if(compact) {
                    if(articleType==0)
                        intent = ActivityNavigator.createEmerListIntent(ArticleListAdapter.this.context,1);
                    else
                        intent = ActivityNavigator.createArticleListIntent(ArticleListAdapter.this.context,articleType);
                }else{
                    // Full rows open a single item: type 0 opens the emergency detail screen keyed
                    // by "__emer_id__", and other types open the server's article page for that
                    // id.
                    if(articleType==0){
                        intent = new Intent(ArticleListAdapter.this.context,EmerInfoActivity.class);
                        intent.putExtra("__emer_id__",article.getId());
                    }else {
                        String url = ArticleListAdapter.this.context.getString(R.string.server_base_url) + "/safelq/admin/article-info.html?id="+article.getId();
                        if (currentUser != null) {
                            url += "&local_uid=" + currentUser.getUser_uid();
                        }
                        // The cast holds because the constructor only accepts an Activity as the
                        // context.
                        intent = ActivityNavigator.createWebIntent((Activity) ArticleListAdapter.this.context, url, "文章内容", true);
                    }
                }
                ArticleListAdapter.this.context.startActivity(intent);
            }
        }
    }

}
