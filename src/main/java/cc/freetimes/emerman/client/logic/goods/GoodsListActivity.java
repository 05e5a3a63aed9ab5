/*
 * Lists the cached goods records with an alphabet side bar, a search box, a button to add a record
 * and a button to open the map. queryData fetches the list from the goods cache, and refreshToView
 * swaps it in for the empty placeholder made in initViews, observes it and hands it to the
 * adapter. refreshList sorts the list by name, rebuilds the side bar letters and re-applies the
 * current search, whose TextWatcher fills filteredObservable and points the adapter at it. Tapping
 * a row opens GoodsInfoActivity with that record's id, and touching outside a focused text box
 * hides the keyboard.
 */
package cc.freetimes.emerman.client.logic.goods;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import cc.freetimes.common.SortAndSearch.GoodsNameComparator;
import cc.freetimes.common.SortAndSearch.PinyinConverter;
import cc.freetimes.common.SortAndSearch.SearchEditText;
import cc.freetimes.common.SortAndSearch.WaveSideBarView;
import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.cache.SectionLetterHelper;
import cc.freetimes.emerman.server.dto.UserElementEntity;
import cc.freetimes.emerman.server.logic.safelq.dto.GoodsEntity;

import com.amap.api.maps.model.LatLng;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.framework.dto.DataFromServer;
import com.noober.floatmenu.FloatMenu;
import com.noober.floatmenu.MenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class GoodsListActivity extends DataLoadableActivity {

	/**
	 * initViews always sets this true, so refreshList sorts the list in place every time it runs.
	 */
	private boolean sortEnabled;
	private GoodsNameComparator nameComparator;
	private SearchEditText searchEdit;
	private FloatMenu floatMenu = null;
	private ListView listView;
	private WaveSideBarView sideBar;
	private ViewGroup emptyView = null;
	private GoodsListAdapter adapter;
	/**
	 * The full list; an empty placeholder until refreshToView replaces it.
	 */
	private ArrayListObservable<GoodsEntity> goodsObservable = null;
	/**
	 * Search results, rebuilt from goodsObservable on every text change.
	 */
	private ArrayListObservable<GoodsEntity> filteredObservable = null;
	private Observer dataObserver = null;
	/**
	 * The text box that had focus at the last press; isTouchOutsideEdit sets it and hideKeyboard
	 * reads it.
	 */
	EditText focusedEdit = null;

	//自定义悬浮按钮
	private void setupFloatMenu() {
		final ArrayList<MenuItem> items = new ArrayList<MenuItem>();
		MenuItem addGoodsItem = new MenuItem();
		addGoodsItem.setItem("添加物资");
		addGoodsItem.setItemResId(R.drawable.badge_goods_add);
		// The click listener below picks the action by this id, not by list position.
		addGoodsItem.setId(1);
		items.add(addGoodsItem);

		// The menu is anchored to the right title button. In initListeners(), that button toggles it.
		floatMenu = new FloatMenu(this, getCustomTitleBar().getRightGeneralButton());
		floatMenu.items(items);
		floatMenu.setTextColor(Color.GRAY);
		floatMenu.setOnItemClickListener(new FloatMenu.OnItemClickListener() {
			@Override
			public void onClick(View view, int position) {
				MenuItem item = items.get(position);
				if(item != null){
					// 根据item的游标处理点击事件
					switch(item.getId()){
					case 1: // 添加物资
						Intent newIntent = new Intent(GoodsListActivity.this,
								GoodsInfoActivity.class);
						// No goods id is passed, so GoodsInfoActivity opens in new-record mode.
						startActivity(newIntent);
						break;
					default:
						break;
					}
				}
			}
		});
	}

	//刷新列表
	private void refreshList() {
		if(sortEnabled) {
			// The list is sorted before the letter index is built from it, so the side bar letters
			// follow the sorted order.
			Collections.sort(goodsObservable.getDataList(), nameComparator);
		}
		List<String> letterList = SectionLetterHelper.
				buildNameIndex(goodsObservable.getDataList());
		sideBar.setLetters(letterList);
		sideBar.requestLayout();
		// Runs the search in the box again, which rebuilds filteredObservable from the whole list.
		searchEdit.setText(searchEdit.getText());
		// setText moves the cursor to the start, so it is put back at the end.
		searchEdit.setSelection(searchEdit.length());
	}


	//判断触摸点是否在当前获得焦点的输入框之外
	public boolean isTouchOutsideEdit(View v, MotionEvent event) {

		// Only an EditText counts; any other focused view, or no focus at all, returns false and
		// the keyboard is left alone.
		if (v != null && (v instanceof EditText)) {
			focusedEdit = (EditText) v;
			int[] leftTop = { 0, 0 };
			//获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// Both bounds are strict, so a touch on the edge counts as outside; for a box at
			// window position (20, 100) sized 300 by 50, a touch at (150, 120) is inside and one
			// at (150, 160) is outside.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top
					&& event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	//隐藏软键盘
	public void hideKeyboard() {
		// Relies on focusedEdit having been set by isTouchOutsideEdit during the same press.
		InputMethodManager imm = (InputMethodManager) focusedEdit.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(focusedEdit.getApplicationWindowToken(), 0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		reloadOnResume = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent (MotionEvent ev) {

		// Only a press is checked, so the keyboard check runs once per gesture.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {

			// 获得当前得到焦点的View，一般情况下就是EditText
			View currentFocus = this.getCurrentFocus();
			if (isTouchOutsideEdit(currentFocus, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);  if (imm != null) {
					hideKeyboard();

					if (focusedEdit!=null) {
						focusedEdit.clearFocus();
					}
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Unregisters the observer added in refreshToView(), so the shared list holds no reference to this
		// destroyed activity.
		if(dataObserver != null){
			goodsObservable.unregisterObserver(dataObserver);
		}
	}


	@Override
	protected void onPause() {

		super.onPause();

	}

	@Override
	protected void onResume() {

		super.onResume();

		UserElementEntity currentUser = MyApplication.getInstance(this).getCurrentUser();
		if(currentUser != null
				&& com.selsatec.epc.common.util.TextUtil.getIntValue(
						currentUser.getUserType(), 
						0
						) > 0){

			// The add button is shown only to users above type 0; a click on it opens the float
			// menu.
			getCustomTitleBar().getRightGeneralButton().setVisibility(View.VISIBLE);
			getCustomTitleBar().getRightGeneralButton().setText("");
			getCustomTitleBar().getRightGeneralButton().setBackgroundResource(
					R.drawable.head_right_plus_btn);
		}

		//刷新列表
		refreshList();

		// Each resume re-sorts the list and re-runs the search before the adapter redraws.
		this.adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(
			int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void initListeners() {
		getCustomTitleBar().getRightGeneralButton().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						floatMenu.show();
					}
				});
		getCustomTitleBar().getLeftGeneralButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoodsListActivity.this,
						GoodsMapActivity.class);
				startActivity(intent);
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable editable) {
				// Starts each time from an empty result, so every keystroke rescans the whole
				// list.
				filteredObservable.clear();
				for (GoodsEntity g : goodsObservable.getDataList()) {
					String namePingyin = PinyinConverter.toPinyin(g.getName());
					String typePingyin = PinyinConverter.
							toPinyin(g.getType() != null ? g.getType() : "");
					String addrPingyin = PinyinConverter.
							toPinyin(g.getFormat_addr() != null ? g.getFormat_addr() : "");
					String contactPingyin = PinyinConverter.
							toPinyin(g.getContact_name() != null ? g.getContact_name() : "");
					String townPingyin = PinyinConverter.
							toPinyin(g.getTown() != null ? g.getTown() : "");
					// A record matches if any field's lowercased pinyin contains the lowercased
					// query or its raw text contains the raw query; null fields other than the
					// name count as empty, and an empty query matches every record.
					if (namePingyin.toLowerCase().contains(editable.toString().toLowerCase())
							|| g.getName().contains(editable.toString())
							|| typePingyin.toLowerCase().contains(editable.toString().toLowerCase())
							|| (g.getType() != null && g.getType().contains(editable.toString()))
							|| contactPingyin.toLowerCase().contains(editable.toString().toLowerCase())
							|| (g.getContact_name() != null && g.getContact_name().contains(editable.toString()))
							|| townPingyin.toLowerCase().contains(editable.toString().toLowerCase())
							|| (g.getTown() != null && g.getTown().contains(editable.toString()))
							|| addrPingyin.toLowerCase().contains(editable.toString().toLowerCase())
							|| (g.getFormat_addr() != null && g.getFormat_addr().contains(editable.toString()))) {
						filteredObservable.add(g);
					}
				}
				// From here the adapter shows the filtered list. refreshToView() switches it back to the full
				// list.
				adapter.setDataList(filteredObservable.getDataList());
				adapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}
		});
		sideBar.setOnTouchLetterChangeListener(new WaveSideBarView.OnTouchLetterChangeListener() {
			@Override
			public void onLetterChange(String letter) {
				//该字母首次出现的位置
				int position = adapter.getPositionForSection(letter.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		customTitleBarResId = R.id.goods_list_view_titleBar;
		setContentView(R.layout.goods_list_view);
		this.setTitle(R.string.goods);
		getCustomTitleBar().setLeftBackButtonVisible(true);
		getCustomTitleBar().getLeftGeneralButton().setVisibility(View.VISIBLE);
		getCustomTitleBar().getLeftGeneralButton().setText("");
		getCustomTitleBar().getLeftGeneralButton().setBackgroundResource(R.drawable.
				head_right2_map_btn);
		emptyView = (ViewGroup)findViewById(
				R.id.goods_list_view_nogoodsLL);
		ViewGroup vg = (ViewGroup)findViewById(
				R.id.goods_list_listView_contentMainFL);
		listView = (ListView) findViewById(R.id.goods_list_listView);
		searchEdit = (SearchEditText) findViewById(R.id.main_search);
		sideBar = (WaveSideBarView) findViewById(R.id.side_view);
		sortEnabled = true;
		nameComparator = new GoodsNameComparator();
		// These placeholders keep the adapter and the search working until refreshToView supplies
		// the real list.
		if(filteredObservable == null) {
			filteredObservable = new ArrayListObservable();
		}
		if(goodsObservable == null) {
			goodsObservable = new ArrayListObservable();
		}

		adapter = new GoodsListAdapter(
				this, true, goodsObservable) {
			@Override
			protected float getDistance(LatLng queryLatLng) {
				// 不进行距离处理
				return -1f;
			}

			@Override
			protected void onDataChanged() {
				// 根据数据状态控制界面的显示方式
				if (getDataList().size() <= 0) {
					// The empty view shows only if the whole list is also empty. An empty search
					// result keeps the list visible.
					if (goodsObservable.getDataList().size() <= 0) {
						emptyView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
				} else {
					emptyView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
			}



			@Override
			protected void onItemClick(GoodsEntity goods) {
				Intent intent = new Intent(GoodsListActivity.this,
						GoodsInfoActivity.class);
				// This key matches the one GoodsInfoActivity.readIntent reads.
				intent.putExtra(
						"__goods_id__", goods.getId());
				startActivity(intent);
			}
		};
		listView.setAdapter(adapter);
		setupFloatMenu();
	}

	@Override
	protected DataFromServer queryData(String... params) {
		// 返回查询结果对象
		DataFromServer queryResult = new DataFromServer();
		// The result is always marked successful, whatever getGoods returns.
		queryResult.setSuccess(true); // 默认为成功
		queryResult.setReturnValue(MyApplication.getInstance(this)
				.getGoodsCache().getGoods(this, false));
		return queryResult;
	}

	@Override
	protected void refreshToView(Object param) {
		// Replaces the placeholder list from initViews() with the provider's list, which the observer
		// registered below watches.
		goodsObservable = (ArrayListObservable<GoodsEntity>) param;
		refreshList();
		dataObserver = new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				GoodsListActivity.this.adapter.notifyDataSetChanged();
			}
		};
		// Every change to the list triggers notifyDataSetChanged; onDestroy removes this observer.
		goodsObservable.registerObserver(dataObserver);
		// This runs after refreshList, which had set the adapter to the search results, so the
		// adapter ends on the full list.
		adapter.setDataList(goodsObservable.getDataList());
		this.adapter.notifyDataSetChanged();
	}
}
