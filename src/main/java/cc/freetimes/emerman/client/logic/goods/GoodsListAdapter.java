/*
 * Shows goods entities as list rows and supplies first-letter section positions for an
 * alphabetical index. Rows come from the observable passed to the constructor when there is one,
 * and otherwise from the base adapter's list. For each row, getView fills in the name and type,
 * the address with three fixed place names removed, a contact name that may be masked, a distance
 * from the subclass's getDistance, the phone, the amount and a status card. Subclasses supply the
 * distance, data-change and item-click hooks. notifyDataSetChanged runs onDataChanged after the
 * base refresh.
 */
package cc.freetimes.emerman.client.logic.goods;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import cc.freetimes.common.SortAndSearch.PinyinConverter;
import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.logic.more.avatar.AvatarEditor;
import cc.freetimes.emerman.server.dto.UserElementEntity;
import cc.freetimes.emerman.server.logic.safelq.dto.GoodsEntity;

import com.amap.api.maps.model.LatLng;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.widget.ArrayListAdapter;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.epc.common.util.TextUtil;

import common.util.text.mask.AssetUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 物资展示列表
 */
public abstract class GoodsListAdapter extends ArrayListAdapter<GoodsEntity> implements SectionIndexer {

	/**
	 * The list given to this adapter's constructor.
	 */
	ArrayListObservable<GoodsEntity> sourceGoods;
	/**
	 * When false, getView hides the index tag on every row, whatever the section lookup returns.
	 */
	boolean sectionIndexEnabled = false;
	/**
	 * 当前登录用户
	 */
	private UserElementEntity currentUser = null;

	/**
	 * @param context
	 * @param showSectionIndex 是否显示首字母索引
	 * @param goods
	 */
	public GoodsListAdapter(Activity context, boolean showSectionIndex, ArrayListObservable<GoodsEntity> goods) {
		super(context, R.layout.workers_list_item);
		String prefix = AvatarEditor.getAvatarUrlRoot(context) + '/';
		new AsyncBitmapLoader(prefix);
		this.sectionIndexEnabled = showSectionIndex;
		this.sourceGoods = goods;
		// The user is read once, here. Every later getView uses this captured value to decide
		// contact-name masking.
		currentUser = MyApplication.getInstance(context).getCurrentUser();
	}

	@Override
	protected ArrayList<GoodsEntity> getListData() {
		// With no observable given, the adapter falls back to whatever list the base class holds.
		if (sourceGoods == null) {
			return super.getListData();
		}
		return sourceGoods.getDataList();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Sections are character codes, so '*' (the code for an asterisk) means "top of list" and
		// maps to row 0.
		if (sectionIndex == '*'){
			return 0;
		}
		// Linear scan for the first row whose upper-cased sort letter has this code. For example,
		// 66 ('B') returns the first row sorted under B. If no row matches, it returns -1.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = listData.get(i).getName();
			String letter = PinyinConverter.getSortLetter(sortStr);
			String upperLetter = letter.toUpperCase(Locale.CHINESE);
			char firstChar = upperLetter.charAt(0);

			if (firstChar == sectionIndex) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the code of the first sort-letter character, for example 'A' gives 65. Unlike
		// getPositionForSection, it does not upper-case the letter first.
		return PinyinConverter.getSortLetter(listData.get(position).getName()).charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * A negative result means the distance is unknown and is shown as "-". Other values are
	 * treated as metres by the formatting in getView.
	 */
	protected abstract float getDistance(LatLng location);

	protected abstract void onDataChanged();

	protected abstract void onItemClick(GoodsEntity goods);


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean newCreate = false;
		// A null convertView means a fresh row. Only fresh rows are inflated and given a click
		// listener; recycled rows keep the listener stored in their tag.
		if (convertView == null) {
			newCreate = true;
		}

		GoodsEntity goods = listData.get(position);

		View v = convertView;
		if (newCreate) {
			v = layoutInflater.inflate(itemResId, null);
		}

		ViewGroup layout = (ViewGroup) v.findViewById(R.id.worker_list_item_infoFL);
		ImageView avatarView = (ImageView) v.findViewById(R.id.worker_list_item_avatarView);

		TextView nameView = (TextView) v.findViewById(R.id.worker_list_item_nameTV);
		TextView typeView = (TextView) v.findViewById(R.id.worker_list_item_type);
		TextView skill = (TextView) v.findViewById(R.id.worker_list_item_skill);
		CardView status = (CardView) v.findViewById(R.id.worker_list_item_statusCV);
		TextView addrView = (TextView) v.findViewById(R.id.worker_list_item_addrTV);
		TextView distanceView = (TextView) v.findViewById(R.id.worker_list_item_distanceTV);
		TextView phone = (TextView) v.findViewById(R.id.worker_list_item_phone);
		TextView note = (TextView) v.findViewById(R.id.worker_list_item_note);

		final TextView tag = (TextView) v.findViewById(R.id.sort_index_tag);

		int section = getSectionForPosition(position);
		// The tag shows only on the first row of its section. For example, with rows sorted A, A,
		// B, rows 0 and 2 show a tag and row 1 does not.
		if (sectionIndexEnabled && position == getPositionForSection(section)) { //显示首字母索引
			tag.setVisibility(View.VISIBLE);
			tag.setText(PinyinConverter.getSortLetter(goods.getName()));
		} else {
			tag.setVisibility(View.GONE);
		}

		if (newCreate) {
			ItemClickListener itemClickListener = new ItemClickListener();
			layout.setOnClickListener(itemClickListener);
			// The listener is stored as the layout's tag so that a recycled row can be rebound to
			// whichever goods it now shows, instead of getting a new listener.
			layout.setTag(itemClickListener);

		}

		nameView.setText(goods.getName());
		typeView.setText(goods.getType());

		// A null address becomes empty, so the replace calls and the concatenation below never see
		// null.
		String formatAddr = goods.getFormat_addr() != null ? goods.getFormat_addr() : "";
		String addr = formatAddr.replace("山西省","").replace("大同市","").replace("灵丘县","");
		String contactName = goods.getContact_name();
		// Masking rule: user type below 1 is always masked. Type 1 is masked unless the user's
		// department equals the goods' town. Types above 1 see the name. No logged-in user also
		// means masked.
		if(currentUser != null){
			// A user type that cannot be read falls back to 0, which counts as masked.
			int userType = TextUtil.getIntValue(currentUser.getUserType(), 0);
			String department = currentUser.getDepartment();
			String goodsTown = goods.getTown();
			// 按用户类型及所属乡镇决定是否隐藏联系人姓名
			if (userType < 1 || userType == 1 && (department == null || !department.equals(goodsTown))) {
				contactName = AssetUtil.maskName(contactName);
			}
		} else {
			contactName = AssetUtil.maskName(contactName);
		}
		
		addrView.setText( addr + " " + contactName);

		String distance = "-";
		float distanceF = getDistance(AssetUtil.parseLatLng(goods.getCoordinate()));
		// Formatting examples: 1534.2 gives "1.53km", 850 gives "850.00m", and -1 gives "-".
		if(distanceF < 0){
			distanceView.setText(distance);
		} else if(distanceF >= 1000){
			distance = String.format("%.2f",distanceF / 1000) + "km";
			distanceView.setText(distance);
		} else {
			distance = String.format("%.2f", distanceF) + "m";
			distanceView.setText(distance);
		}

		phone.setText(goods.getContact_phone());

		// The amount and unit are joined directly, so "20" with unit "kg" shows "20kg". An empty
		// amount shows "-".
		String amount = TextUtil.isEmpty(goods.getAmount()) ? "-" : goods.getAmount() + goods.getUnit();
		note.setText(amount);

		avatarView.setImageResource(R.drawable.home_top_wuzi);

		// The status card shows only when the status is exactly the string "0".
		boolean visible = "0".equals(goods.getStatus());
		status.setVisibility(visible ? View.VISIBLE : View.GONE);

		((ItemClickListener) layout.getTag()).bind(goods);

		return v;
	}

	@Override
	public void notifyDataSetChanged() {
		// The base refresh runs first, so onDataChanged sees the list the views will be drawn
		// from.
		super.notifyDataSetChanged();
		onDataChanged();
	}

	/**
	 * There is one listener per inflated row, rebound to the current goods on every getView. A
	 * click before the first bind does nothing.
	 */
	private class ItemClickListener implements android.view.View.OnClickListener {
		private GoodsEntity goods;

		public ItemClickListener() {
			goods = null;
		}

		public void bind(GoodsEntity goods) {
			this.goods = goods;
		}

		@Override
		public void onClick(View v) {
			if (goods != null) {
				onItemClick(goods);
			}
		}
	}
}
