/*
 * Shows rescue contacts in a list, one row per SocialWorkerEntity, and groups rows under letter
 * headers through SectionIndexer. getSectionForPosition turns a contact's name into the char code
 * of its sort letter. getPositionForSection finds the first row with that letter, and getView
 * shows the header only on that row when showSectionTags is on. Row taps go through a listener
 * kept in each row's view tag and end in the subclass's onItemClicked. Every notifyDataSetChanged
 * also calls onDataUpdated.
 */
package cc.freetimes.emerman.client.logic.contacts;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import cc.freetimes.common.SortAndSearch.PinyinConverter;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.server.logic.safelq.dto.SocialWorkerEntity;

import java.util.Locale;

/**
 * 应急救援联系表的列表Adapter
 */
public abstract class ContactsListAdapter extends com.selsatec.android.widget.ArrayListAdapter<SocialWorkerEntity> implements SectionIndexer {

    /**
     * Set once in the constructor; when false, no row ever shows a letter header.
     */
    boolean showSectionTags = false;

    /**
     * @param ctx
     * @param showSectionTags 是否显示部门分隔符
     */
    public ContactsListAdapter(Activity ctx, boolean showSectionTags) {
        super(ctx, R.layout.contacts_list_item);
        this.showSectionTags = showSectionTags;
    }

    /**
     * One instance lives on each inflated row, and getView rebinds it to the row's current
     * contact, so a recycled row reports the contact it now shows, not the one it was created for.
     */
    private class ContactClickListener implements View.OnClickListener {
        private SocialWorkerEntity entity = null;

        public void setEntity(SocialWorkerEntity socialWorkerEntity) {
            this.entity = socialWorkerEntity;
        }

        @Override
        public void onClick(View v) {
            // A tap before the first setEntity call does nothing.
            if (entity != null) {
                onItemClicked(entity);
            }
        }
    }

    /**
     * 子类必须实现，单击视图时回调的方法
     *
     * @param entity
     */
    protected abstract void onItemClicked(SocialWorkerEntity entity);

    /**
     * 当 notifyDataSetChanged() 方法被调用时将调用此方法；
     * 子类需要实现此方法，Adapter内部没有对此方法提供默认实现。
     */
    protected abstract void onDataUpdated();


    @Override
    public void notifyDataSetChanged() {
        // The base refresh runs first, so onDataUpdated runs after observers have been told of the
        // change.
        super.notifyDataSetChanged();

        onDataUpdated();

    }

    @Override
    public Object[] getSections() {
        // No section labels are returned; the adapter only maps between positions and char codes.
        return null;
    }

    @Override
    public int getPositionForSection(int section) {
        // Section 42 maps straight to the first row without scanning.
        if (section == 42)
            return 0;
        // Scans from the top and returns the first row whose upper-cased sort letter has the
        // section's char code, or -1 when none does; e.g. section 90 returns the index of the
        // first contact whose sort letter is Z.
        for (int i = 0; i < getCount(); i++) {
            SocialWorkerEntity contact = listData.get(i);
            // getSortLetter gives an upper-case letter or '#', as getSectionForPosition sees it.
            String sortStr = PinyinConverter.getSortLetter(contact.getName()).toUpperCase(Locale.CHINESE);
            char firstChar = sortStr.charAt(0);
            if (firstChar == section)    //section为sortKey的第一个字符
                return i;
        }
        return -1;
    }

    //在此方法中，返回的是每个section的item首字母的ASCII码！！！例如，返回的是a就是97，b就是98，A就是65.
    @Override
    public int getSectionForPosition(int position) {
        return PinyinConverter.getSortLetter(listData.get(position).getName()).charAt(0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean createItem = false;
        // A null convertView means a new row must be inflated; otherwise the recycled view and the
        // listener in its tag are reused.
        if (convertView == null) {
            createItem = true;
        }

        SocialWorkerEntity entity = listData.get(position);

        if (createItem) {
            convertView = layoutInflater.inflate(itemResId, null);
        }

        ViewGroup contactsListItem_InfoFL = (ViewGroup) convertView.findViewById(R.id.contacts_list_item_infoFL);
        ImageView contactsListItemAvatarView = (ImageView) convertView.findViewById(R.id.contacts_list_item_avatarView);
        CardView contactsListItemSecretCV = (CardView) convertView.findViewById(R.id.contacts_list_item_secretCV);

        TextView contactsListItemOrgTV = (TextView) convertView.findViewById(R.id.contacts_list_item_orgTV);
        TextView contactsListItemPostTV = (TextView) convertView.findViewById(R.id.contacts_list_item_post);
        TextView contactsListItemSecretTV = (TextView) convertView.findViewById(R.id.contacts_list_item_secretTV);
        TextView contactsListItemNameTV = (TextView) convertView.findViewById(R.id.contacts_list_item_nameTV);
        TextView contactsListItemPhoneTV = (TextView) convertView.findViewById(R.id.contacts_list_item_phone);
        TextView contactsListItemNote = (TextView) convertView.findViewById(R.id.contacts_list_item_note);

        TextView sort_key = (TextView) convertView.findViewById(R.id.sort_index_tag);

        int section = getSectionForPosition(position);
        // The header shows only when this row is the first with its letter, so in a list sorted by
        // sort letter each group gets exactly one header; the lookup scans from the top for every
        // row.
        if (showSectionTags && position == getPositionForSection(section)) {
            sort_key.setVisibility(View.VISIBLE);
            sort_key.setText(PinyinConverter.getSortLetter(entity.getName()));
        } else {
            sort_key.setVisibility(View.GONE);
        }

        if (createItem) {
            // The listener is created only with a new view and stored in its tag, where the
            // binding below reads it back; a recycled view already carries one.
            ContactClickListener contactClickListener = new ContactClickListener();

            contactsListItem_InfoFL.setOnClickListener(contactClickListener);

            contactsListItem_InfoFL.setTag(contactClickListener);
        }

        contactsListItemOrgTV.setText(entity.getAffiliation());
        contactsListItemPostTV.setText(entity.getPost());

        // The badge shows only when skill is exactly "1"; null or any other value hides it.
        contactsListItemSecretTV.setVisibility("1".equals(entity.getSkill()) ? View.VISIBLE : View.GONE);

        contactsListItemNameTV.setText(entity.getName());
        contactsListItemPhoneTV.setText(entity.getPhone());

        // An empty note shows as "-" so the field is never blank.
        contactsListItemNote.setText(com.selsatec.epc.common.util.TextUtil.isEmpty(entity.getNote())?"-":entity.getNote());

        contactsListItemAvatarView.setImageResource(R.drawable.contact_card);
        // The card is hidden on every bind, whatever the contact.
        contactsListItemSecretCV.setVisibility(View.GONE);

        // Rebinding on every call keeps a recycled row's taps pointing at the contact now shown.
        ContactClickListener contactClickListener = (ContactClickListener) contactsListItem_InfoFL.getTag();
        contactClickListener.setEntity(entity);

        return convertView;
    }
}
