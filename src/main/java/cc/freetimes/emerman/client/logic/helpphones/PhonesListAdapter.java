/*
 * Turns a list of social workers into rows showing the name on a button and the phone number as
 * text, with optional headers grouped by the pinyin of each name. The SectionIndexer methods map
 * between a row and the first character of its name's pinyin; when section tags are on, getView
 * uses them to show a header only on the first row of each group. notifyDataSetChanged forwards
 * every refresh to the subclass hook onDataChanged.
 */
package cc.freetimes.emerman.client.logic.helpphones;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cc.freetimes.common.SortAndSearch.PinyinConverter;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.server.logic.safelq.dto.SocialWorkerEntity;

import java.util.Locale;

/**
 * 求救电话清单适配器类。
 */
public abstract class PhonesListAdapter extends com.selsatec.android.widget.ArrayListAdapter<SocialWorkerEntity> implements SectionIndexer {
    /**
     * Set only by the constructor; when false no row shows its header.
     */
    boolean showSectionTags = false;

    public PhonesListAdapter(Activity activity, boolean showSectionTags) {
        super(activity, R.layout.phones_list_item);
        this.showSectionTags = showSectionTags;
    }

    protected abstract void onDataChanged();

    /**
     * 根据首字母，查询其所在位置。
     *
     * @param sectionIndex 首字母
     * @return 所在位置
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        // '*' 对应第一项
        if (sectionIndex != '*') {
            // A linear scan that converts each name again, so a call costs one pinyin conversion
            // per row until a match; the first matching row wins and -1 means no row starts with
            // that character.
            for (int i = 0; i < getCount(); i++) {
                String sortStr = PinyinConverter.toPinyin(listData.get(i).getName());
                char firstChar = sortStr.toUpperCase(Locale.CHINESE).charAt(0);
                if (firstChar == sectionIndex) {
                    return i;
                }
            }

            return -1;
        }

        return 0;
    }

    /**
     * 根据位置找到首字母。
     *
     * @param position 位置
     * @return 首字母
     */
    @Override
    public int getSectionForPosition(int position) {
        String sortStr = PinyinConverter.toPinyin(listData.get(position).getName());
        // Returns the first pinyin character as it is, with no upper-casing, unlike the comparison
        // in getPositionForSection.
        return sortStr.charAt(0);
    }

    /**
     * 首字母数据。
     *
     * @return Object[]
     */
    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean createNew = (null == convertView);

        final SocialWorkerEntity item = listData.get(position);
        if (createNew) {
            // A reused row keeps its inflated views, so only a null convertView costs an
            // inflation.
            convertView = layoutInflater.inflate(itemResId, null);
        }

        Button contactsPhoneBtn = (Button) convertView.findViewById(R.id.phone_btn);
        TextView contactsInfo = (TextView) convertView.findViewById(R.id.phone_text);
        TextView titleTV = (TextView) convertView.findViewById(R.id.sort_index_tag);

        int section = getSectionForPosition(position);
        // The header shows only when this row is the one getPositionForSection returns for its own
        // character, that is the first row of its group; the full pinyin of the name becomes the
        // header text.
        if (showSectionTags && position == getPositionForSection(section)) {
            titleTV.setVisibility(View.VISIBLE);

            String sortStr = PinyinConverter.toPinyin(item.getName());
            titleTV.setText(sortStr);
        } else {
            titleTV.setVisibility(View.GONE);
        }

        contactsPhoneBtn.setText(item.getName());
        contactsInfo.setText(item.getPhone());

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The hook runs after the base refresh, so subclasses see the updated list.
        onDataChanged();
    }
}
