/*
 * Shows SocialWorkerEntity rows in a list, taking them from the list given to the constructor or
 * else from the superclass. getView fills each row with three derived parts. An optional letter
 * header appears on the first row of each name group, found by matching getSectionForPosition
 * against getPositionForSection. The name is masked unless the logged-in user's type and
 * department allow it. The distance comes from the subclass's distanceTo. Clicks reach onItemClick
 * through a listener kept on each row, and every notifyDataSetChanged ends in onDataChanged, so
 * subclasses supply the distance, click and data-change behaviour.
 */
package cc.freetimes.emerman.client.logic.worker;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import cc.freetimes.common.SortAndSearch.PinyinConverter;
import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.logic.more.avatar.AvatarEditor;
import cc.freetimes.emerman.server.dto.UserElementEntity;
import cc.freetimes.emerman.server.logic.safelq.dto.SocialWorkerEntity;

import com.amap.api.maps.model.LatLng;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.widget.AsyncBitmapLoader;

import common.util.text.mask.AssetUtil;

import java.util.ArrayList;
import java.util.Locale;

public abstract class WorkerListAdapter extends com.selsatec.android.widget.ArrayListAdapter<SocialWorkerEntity> implements SectionIndexer {

    /** 是否显示分页的标志字母 */
    boolean showSections = false;

    /**
     * The list given to this adapter's constructor.
     */
    ArrayListObservable<SocialWorkerEntity> sourceWorkers;
    private UserElementEntity currentUser = null;

    public WorkerListAdapter(Activity ac, boolean showSections, ArrayListObservable<SocialWorkerEntity> srcWorkers) {
        super(ac, R.layout.workers_list_item);
        // 以头像缓存目录创建下载器
        new AsyncBitmapLoader(AvatarEditor.getAvatarCacheDir(ac) + "/");
        this.showSections = showSections;
        // A null here makes getListData() fall back to the superclass data.
        sourceWorkers = srcWorkers;
        // Read once here, so a user who logs in or out later is only seen by a new adapter.
        this.currentUser = MyApplication.getInstance(ac).getCurrentUser();
    }

    /**
     * Supplies the rows the base adapter shows: the list given to the constructor when there is one,
     * otherwise the superclass default.
     */
    @Override
    protected ArrayList<SocialWorkerEntity> getListData() {
        return (sourceWorkers == null) ? super.getListData() : sourceWorkers.getDataList();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Section index 42 maps straight to the first row without scanning.
        if (sectionIndex == 42) return 0;
        // Linear scan that returns the first row whose upper-cased first sort character equals the
        // section index, or -1 when no row matches; e.g. index 90 matches the first row whose sort
        // letter starts with 'Z' or 'z'.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = PinyinConverter.getSortLetter(listData.get(i).getName());
            char firstChar = sortStr.toUpperCase(Locale.CHINESE).charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        String sortStr = PinyinConverter.getSortLetter(listData.get(position).getName());
        // Returns the char value of the first character of the sort letter, without upper-casing
        // it; a sort letter starting with 'Z' gives 90.
        return sortStr.charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        boolean newView = convertView == null;
        final SocialWorkerEntity worker = listData.get(position);

        // Recycled rows keep their inflated layout; only a null convertView inflates a new one.
        if (newView) {
            convertView = layoutInflater.inflate(
                    itemResId, null);
        }
        ViewGroup infoFL = (ViewGroup) convertView.findViewById(R.id.worker_list_item_infoFL);
        ImageView avatarIV = (ImageView) convertView.findViewById(R.id.worker_list_item_avatarView);
        TextView nameTV = (TextView) convertView.findViewById(R.id.worker_list_item_nameTV);
        TextView type = (TextView) convertView.findViewById(R.id.worker_list_item_type);
        TextView skill = (TextView) convertView.findViewById(R.id.worker_list_item_skill);
        CardView statusCV = (CardView) convertView.findViewById(R.id.worker_list_item_statusCV);
        TextView addrTV = (TextView) convertView.findViewById(R.id.worker_list_item_addrTV);
        TextView distanceTV = (TextView) convertView.findViewById(R.id.worker_list_item_distanceTV);
        TextView phone = (TextView) convertView.findViewById(R.id.worker_list_item_phone);
        TextView note = (TextView) convertView.findViewById(R.id.worker_list_item_note);

        // 姓名排序首字母的字符值，作为分组依据
        int section = getSectionForPosition(position);
        // 是否是当前首字母第一次出现
        TextView tvAlpha = (TextView) convertView.findViewById(R.id.sort_index_tag);
        if (showSections) {
            // The header shows only on the row that getPositionForSection reports as the first of
            // its section; e.g. with sort letters A, A, B the header appears on rows 0 and 2.
            if (position == getPositionForSection(section)) {
                tvAlpha.setVisibility(View.VISIBLE);
                tvAlpha.setText(PinyinConverter.getSortLetter(worker.getName()));
            } else {
                tvAlpha.setVisibility(View.GONE);
            }
        } else {
            tvAlpha.setVisibility(View.GONE);
        }

        // A listener is made once per inflated row and kept as the row's tag. Because recycled
        // rows reuse it, setWorker is called on every bind below, so a click always reports the
        // worker now shown.
        if (newView) {
            ItemClickListener listener = new ItemClickListener();
            infoFL.setOnClickListener(listener);
            infoFL.setTag(listener);
        }

        String workerName = worker.getName();
        // With no logged-in user the name always goes through AssetUtil.maskName.
        if (currentUser == null){
            workerName = AssetUtil.maskName(workerName);
        }else{
            int userType = com.selsatec.epc.common.util.TextUtil.getIntValue(currentUser.getUserType(),0);
            String userDepart = currentUser.getDepartment();
            String workerTown = worker.getTown();
            // A user type above 1 sees the plain name; type 1 sees it only when the department
            // equals the worker's town; every other case, including an unparsable type that reads
            // as 0, goes through AssetUtil.maskName.
            if (userType > 1){
                workerName = worker.getName();
            }else if (userType == 1 && userDepart != null && userDepart.equals(workerTown)){
                workerName = worker.getName();
            }else{
                workerName = AssetUtil.maskName(workerName);
            }
        }

        nameTV.setText(workerName);
        // An empty type shows "-"; otherwise every occurrence of 人员 is removed from it.
        type.setText(com.selsatec.epc.common.util.TextUtil.isEmpty(worker.getType()) ? "-" : worker.getType().replace("人员", ""));
        skill.setText(worker.getSkill());
        // Strips these place-name prefixes so only the local part of the address remains.
        addrTV.setText((worker.getFormat_addr() != null ? worker.getFormat_addr() : "").replace("山西省","").replace("大同市","").replace("灵丘县", ""));

        // The worker's coordinate string is parsed to a LatLng and measured by the subclass.
        float distance = distanceTo(AssetUtil.parseLatLng(worker.getCoordinate()));
        if (distance < 0){  //距离无效时不显示
            distanceTV.setVisibility(View.GONE);
        }else if (distance >= 1000){
            distanceTV.setVisibility(View.VISIBLE);
            distanceTV.setText(String.format("%.2f",distance/1000)+"km");
        }else{
            distanceTV.setVisibility(View.VISIBLE);
            distanceTV.setText(String.format("%.2f",distance)+"m");
        }
        phone.setText(worker.getPhone());
        note.setText(com.selsatec.epc.common.util.TextUtil.isEmpty(worker.getNote()) ? "-" : worker.getNote());
        avatarIV.setImageResource(R.drawable.home_top_renyuan);
        // The icon is always the same drawable; only its tint changes, blue when sex is "1" and
        // pink for any other value, null included.
        avatarIV.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, "1".equals(worker.getSex()) ? R.color.lightest_blue : R.color.lightest_pink)));

        // The status card shows only when status is exactly "0"; null or any other value hides it.
        statusCV.setVisibility("0".equals(worker.getStatus()) ? View.VISIBLE : View.GONE);
        ((ItemClickListener) infoFL.getTag()).setWorker(worker);

        return convertView;
    }

    /**
     * Distance in meters to the given worker location; a negative value means it is unknown.
     * @param workerCenterPoint LatLng
     * @return float
     */
    protected abstract float distanceTo(LatLng workerCenterPoint);

    @Override
    public void notifyDataSetChanged() {
        // The base adapter refreshes first, then the subclass hook runs.
        super.notifyDataSetChanged();
        onDataChanged();
    }

    /**
     * Holds the worker last bound to its row; clicks before any binding do nothing.
     */
    private class ItemClickListener implements View.OnClickListener {
        private SocialWorkerEntity worker = null;
        public void setWorker(SocialWorkerEntity worker) {
            this.worker = worker;
        }
        @Override
        public void onClick(View v) {
            if (worker != null)
                onItemClick(worker);
        }
    }

    // 用于本类的各派生类实现单击行为
    protected abstract void onItemClick(SocialWorkerEntity worker);

    // 数据项发生改变时执行的处理
    protected abstract void onDataChanged();

}
