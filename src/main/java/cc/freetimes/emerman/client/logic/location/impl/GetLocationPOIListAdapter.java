/*
 * Backs a RecyclerView of PoiItem rows with single selection. The adapter holds the caller's list
 * by reference, so changes its owner makes appear after a notify. Tapping a row stores its
 * position through setSelectedPosition. That redraws every row so only that row's checkbox is
 * ticked, runs the onSelectionChanged hook, and then tells the listener. getSelectedLocationMeta
 * turns the selected row into a LocationMeta, or the first row when none is chosen.
 */
package cc.freetimes.emerman.client.logic.location.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.logic.location.LocationMeta;
import cc.freetimes.emerman.client.logic.location.util.OnLocationSelectListener;

import com.amap.api.services.core.PoiItem;
import com.selsatec.epc.common.util.TextUtil;

import java.util.List;

public class GetLocationPOIListAdapter extends RecyclerView.Adapter<GetLocationPOIListAdapter.PoiViewHolder> {
    private Context context;
    private List<PoiItem> items;
    private OnLocationSelectListener listener;
    /**
     * -1 means no row is chosen. The value is not checked against the list size here;
     * getSelectedLocationMeta clamps it when reading.
     */
    private int selectedPosition = -1;

    public GetLocationPOIListAdapter(Context context, List<PoiItem> items) {
        super();
        this.context = context;
        this.items = items;
    }

    /**
     * 当前选择项发生了改变
     */
    protected void onSelectionChanged() {
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * 返回当前选中的Poi信息的摘要文本信息
     */
    public LocationMeta getSelectedLocationMeta() {
        // Stays null when the list is null or empty, so callers get null rather than an exception.
        LocationMeta locationMeta = null;
        if (items != null && items.size() > 0) {
            // Clamps the stored position into range: with 3 items, -1 gives index 0 and 5 gives
            // index 2.
            int selectedPos = getSelectedPosition();
            //当前未选择，则取第一条结果
            if (selectedPos < 0) {
                selectedPos = 0;
                //加入一个上界检查
            } else if (selectedPos >= items.size()) {
                selectedPos = items.size() - 1;
            }

            PoiItem selectedItem = items.get(selectedPos);
            locationMeta = new LocationMeta();
            locationMeta.setLocationTitle(selectedItem.getTitle());
            locationMeta.setLatitude(selectedItem.getLatLonPoint().getLatitude());
            locationMeta.setLongitude(selectedItem.getLatLonPoint().getLongitude());
            // A GetLocationPOIEntity supplies its own content, which may be null and gets no
            // fallback here. Any other item gets province, city, district name and snippet joined
            // with no separator.
            locationMeta.setLocationContent(selectedItem instanceof GetLocationPOIEntity ? ((GetLocationPOIEntity) selectedItem).getLocationContent() :
                    (selectedItem.getProvinceName() + selectedItem.getCityName() + selectedItem.getAdName() + selectedItem.getSnippet())
            );
        }
        return locationMeta;
    }

    /**
     * Resets to no selection, which also fires onSelectionChanged through setSelectedPosition.
     */
    public void clearSelection() {
        this.setSelectedPosition(-1);
        super.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull PoiViewHolder holder, final int position) {
        // The bound position is kept as the tag so the click handler below can read which row was
        // tapped. It reflects the position at bind time.
        holder.itemView.setTag(position);
        PoiItem item = items.get(position);
        // Both branches set the state explicitly because a recycled holder keeps the checked state
        // of the row it showed before.
        if (position == getSelectedPosition()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        holder.titleView.setText(item.getTitle());
        String showContent = (item instanceof GetLocationPOIEntity) ? ((GetLocationPOIEntity) item).getLocationContent() :
                item.getProvinceName() + item.getCityName() + item.getAdName() + item.getSnippet();
        // When the content is empty by TextUtil's check, including a null from the entity, the row
        // shows longitude and latitude instead.
        if (TextUtil.isEmpty(showContent, true)){
            showContent = "经度：" + item.getLatLonPoint().getLongitude() + " 纬度：" + item.getLatLonPoint().getLatitude();
        }

        holder.messageView.setText(showContent);
        //点击选中行
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is stored before the listener runs, so a listener that calls
                // getSelectedLocationMeta sees the newly tapped row.
                int selectedPosition = (int) v.getTag();
                setSelectedPosition(selectedPosition);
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

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * 设置选中事件的监听器
     */
    public void setOnItemSelectedListener(OnLocationSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 设置当前选中的行
     *
     * @param selectedPosition 选中的行号
     */
    public void setSelectedPosition(int selectedPosition) {
        // notifyDataSetChanged redraws all rows so the old row unchecks and the new one checks.
        // The hook then runs after the views are marked for refresh.
        this.selectedPosition = selectedPosition;
        //刷新数据
        super.notifyDataSetChanged();
        //发出选择改变事件
        this.onSelectionChanged();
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
