/*
 * Shows keyword search results as PoiItem rows, highlighting the first match of the keyword in
 * each row's title and address. Results and keyword arrive together through updateResults, which
 * swaps in the caller's list and redraws. Rows have no selection state: the checkbox is hidden and
 * a tap only reports the row position to the listener.
 */
package cc.freetimes.emerman.client.logic.location.impl;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.logic.location.util.OnLocationSelectListener;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class SearchLocationListAdapter extends RecyclerView.Adapter<SearchLocationListAdapter.PoiViewHolder> {
    private static final String TAG = SearchLocationListAdapter.class.getSimpleName();

    private Context context;
    private List<PoiItem> items;
    private OnLocationSelectListener listener;
    /**
     * Starts empty so rows bound before any updateResults call show plain titles.
     */
    private String keyword = "";

    public SearchLocationListAdapter(Context context, List<PoiItem> items) {
        super();
        this.context = context;
        this.items = items;
    }

    /**
     * 高亮显示查询结果中的关键字
     *
     * @param target  显示内容
     * @param keyword 关键字信息
     * @return 高亮显示后的内容
     */
    private static CharSequence highlightKeyword(String target, String keyword) {
        // Returns the input unchanged when target is null or lacks the keyword. Otherwise it
        // HTML-encodes the text before, at and after the first match and wraps the match in a red
        // font tag. For example, target 北京站 with keyword 京 gives pos 1 and 北<font
        // color=#c1342d>京</font>站. Encoding each piece keeps characters such as < in place names
        // from being read as markup.
        CharSequence result = target;
        try {
            if (target != null && target.contains(keyword)) {
                int pos = target.indexOf(keyword);
                String html = TextUtils.htmlEncode(target.substring(0, pos))
                        + "<font color=#c1342d>"
                        + TextUtils.htmlEncode(target.substring(pos, pos + keyword.length()))
                        + "</font>"
                        + TextUtils.htmlEncode(target.substring(pos + keyword.length(),
                        target.length()));
                result = Html.fromHtml(html);
            }
        } catch (Exception e) {
            // A null keyword makes contains throw. The exception is logged here and the plain text
            // is returned.
            Log.w(TAG, e);
        }
        return result;
    }

    @Override
    public void onBindViewHolder(@NonNull PoiViewHolder holder, final int position) {
        holder.itemView.setTag(position);
        PoiItem item = items.get(position);
        // Hidden on every bind because this list has no selection to show.
        holder.checkBox.setVisibility(View.GONE);
        // The title skips highlighting for a null or empty keyword. The address always goes
        // through highlightKeyword, whose own checks handle those cases.
        holder.titleView.setText(TextUtils.isEmpty(keyword) ? item.getTitle() : highlightKeyword(item.getTitle(), keyword));
        // Joins province, city, district name and snippet with no separator.
        String content = item.getProvinceName() + item.getCityName() + item.getAdName() + item.getSnippet();

        holder.messageView.setText(highlightKeyword(content, keyword));
        //点击选中行
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the position at bind time, and the listener receives that index
                // into the current items list.
                int selectedPosition = (int) v.getTag();
                if (listener != null) {
                    listener.onLocationSelected(selectedPosition);
                }
            }
        });
    }

    @NonNull
    @Override
    public PoiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.chatting_get_location_pio_item, parent, false);
        return new PoiViewHolder(view);
    }

    /**
     * 更新查询结果数据
     *
     * @param items   新的数据列表
     * @param keyword 要查询的关键字
     */
    public void updateResults(List<PoiItem> items, String keyword) {
        // The list is stored by reference, not copied, and the whole list is redrawn.
        this.keyword = keyword;
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * 设置选中事件的监听器
     */
    public void setOnItemSelectedListener(OnLocationSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class PoiViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, messageView;
        CheckBox checkBox;

        public PoiViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.chatting_get_location_pio_item_tv_title);
            messageView = itemView.findViewById(R.id.chatting_get_location_pio_item_tv_message);
            checkBox = itemView.findViewById(R.id.chatting_get_location_pio_item_checkBox);
        }
    }
}
