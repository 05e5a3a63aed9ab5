/*
 * Map screen that shows goods locations as clustered markers, with category shortcuts, text search
 * and a result list. allGoods comes from the application's goods cache. filterGoods and
 * selectByIds fill searchResults, which the list adapter displays. refreshList rebuilds
 * clusterItems, the list shared with MapMarkerManager, and can fit the camera to the shown goods.
 * initSearchList uses aMap and resultList assigned in initViews, so initViews must have run before
 * onCreate reaches it. Location fixes arrive through the LocationFetcher callback. They move the
 * camera only when the user pressed the locate button before a fix existed.
 */
package cc.freetimes.emerman.client.logic.goods;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.freetimes.common.SortAndSearch.PinyinConverter;
import cc.freetimes.common.SortAndSearch.SearchEditText;
import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.logic.location.impl.LocationFetcher;
import cc.freetimes.emerman.client.permission.PermissionHelper;
import cc.freetimes.emerman.client.map.MapHelper;
import cc.freetimes.emerman.client.map.MarkerInfoWindowAdapter;
import cc.freetimes.emerman.client.util.map.cluster.ClusterClickListener;
import cc.freetimes.emerman.client.util.map.cluster.ClusterItem;
import cc.freetimes.emerman.client.util.map.cluster.MapMarkerManager;
import cc.freetimes.emerman.client.util.map.cluster.MarkerItem;
import cc.freetimes.emerman.server.logic.safelq.dto.GoodsEntity;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.selsatec.android.AppUtils;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.epc.common.util.TextUtil;
import com.selsatec.framework.dto.DataFromServer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class GoodsMapActivity extends DataLoadableActivity {
	private final String TAG = GoodsMapActivity.class.getSimpleName();
	private AMap aMap;
	private MapView mapView;
	private Marker myMarker;
	private LocationFetcher locationHelper = null;

	private LatLng latlng = new LatLng(39.353, 114.226);

	/**
	 * The full goods list. getClusterPoints derives its points once and reuses them.
	 */
	private ArrayListObservable<GoodsEntity> allGoods = null;
	/**
	 * The backing list shared with the adapter. It is cleared and refilled in place, never
	 * reassigned.
	 */
	private ArrayListObservable<GoodsEntity> searchResults = null;
	private GoodsListAdapter adapter;
	/**
	 * Town outlines, shown only while the finished camera zoom is below 12.
	 */
	ArrayList<Polygon> polygons = null;

	// 搜索框布局
	SearchEditText searchEdit = null;
	Button searchButton = null;
	TextView backText = null;

	// 显示搜索结果列表的布局
	private LinearLayout searchResultLayout;
	private ListView resultList;
	// 没有结果时显示的
	private LinearLayout noResultLayout;

	// 快捷游标布局
	FrameLayout shortcutLayout = null;

	/**
	 * Set when the locate button is pressed before any fix exists. It makes the next locateMe move
	 * the camera, and it stops initSearchList from fitting the camera.
	 */
	private boolean locating = false;

	/**
	 * The same list object is passed to MapMarkerManager, so refreshList mutates it in place
	 * rather than replacing it.
	 */
	List<ClusterItem> clusterItems = new ArrayList<ClusterItem>();
	MapMarkerManager markerManager = null;
	private ImageView myLocationButton;
	private ImageView overviewButton;
	/**
	 * Computed on first use from allGoods. The shown code never resets it.
	 */
	List<LatLng> clusterPoints = null;
	/**
	 * Holds the zoom of the last finished camera move. moveCamera uses it directly, and
	 * moveToGoods uses it as a lower bound.
	 */
	private float zoomLevel = 14;

	/**
	 * A goods entry matches when the query is a case-insensitive substring of the pinyin, or a
	 * case-sensitive substring of the raw text, of any of five fields: name, type, address,
	 * contact or town. Missing fields become empty strings, but the name has no fallback. After
	 * filling, the adapter refresh toggles the list or the no-result view, the result panel is
	 * shown, and markers and camera switch to the results.
	 */
	private void filterGoods(String query){
		searchResults.clear();
		for (GoodsEntity g : allGoods.getDataList()) {
			String namePinyin = PinyinConverter.toPinyin(g.getName());
			String type = g.getType() != null ? g.getType() : "";
			String typePinyin = PinyinConverter.toPinyin(type);
			String addr = g.getFormat_addr() != null ? g.getFormat_addr(): "";
			String addrPinyin = PinyinConverter.toPinyin(addr);
			String contactName = g.getContact_name() != null ? g.getContact_name() : "";
			String contactPinyin = PinyinConverter.toPinyin(contactName);
			String town = g.getTown() != null ? g.getTown() : "";
			String townPinyin = PinyinConverter.toPinyin(town);
			if (namePinyin.toLowerCase().contains(query.toString().toLowerCase())
					|| g.getName().contains(query.toString())
					|| typePinyin.toLowerCase().contains(query.toString().toLowerCase())
					|| type.contains(query.toString())
					|| contactPinyin.toLowerCase().contains(query.toString().toLowerCase())
					|| contactName.contains(query.toString())
					|| townPinyin.toLowerCase().contains(query.toString().toLowerCase())
					|| town.contains(query.toString())
					|| addrPinyin.toLowerCase().contains(query.toString().toLowerCase())
					|| addr.contains(query.toString())) {
				searchResults.add(g);
			}
		}
		adapter.notifyDataSetChanged();
		showSearchResult();
		refreshList(false, true);
	}

	/**
	 * Results follow the order of ids, not the cache order. An id given twice adds that goods
	 * twice.
	 */
	private void selectByIds(List<String> ids){
		searchResults.clear();
		for (String id : ids) {
			for (GoodsEntity g : allGoods.getDataList()) {
				if(g.getId().equals(id)){
					searchResults.add(g);
				}
			}
		}
		adapter.notifyDataSetChanged();
		showSearchResult();
		refreshList(false, true);
	}

	/**
	 * The location must already exist. Both callers reach this only after a fix, through the
	 * fetcher callback or the button's non-null check. The adapter refresh redraws row distances
	 * from the new position.
	 */
	private void locateMe(boolean withMapMove) {
		AMapLocation loc = locationHelper.getLocation();
		adapter.notifyDataSetChanged();
		Log.i(TAG, "【查看位置】已成功定位到我的位置：" + loc);
		if (withMapMove) {
			zoomLevel = 14;
			moveCamera(loc.getLatitude(), loc.getLongitude());
		}
		updateMyMarker(loc.getLatitude(), loc.getLongitude());
		locating = false;
	}

	/**
	 * The pin is created lazily on the first fix, anchored at its bottom centre and drawn above
	 * other markers. Later calls only move it.
	 */
	private void updateMyMarker(double lat, double lng) {
		if (myMarker == null) {
			myMarker = aMap.addMarker(new MarkerOptions()
					.position(new LatLng(lat, lng)).anchor(0.5f, 1)
					.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
							.decodeResource(getResources(),
									R.drawable.chatting_location_current_pin_icon)))
					.draggable(true).zIndex(999));
		}
		myMarker.setPosition(new LatLng(lat, lng));
	}

	private void moveCamera(double lat, double lng) {
		if (aMap != null) {
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng),
					zoomLevel));
		}
	}

	/**
	 * Returns null before the first fix. The adapter's getDistance then returns -1, which shows
	 * "-".
	 */
	private LatLng getMyLatLng() {
		AMapLocation loc = locationHelper.getLocation();
		if (loc != null) {
			return new LatLng(loc.getLatitude(), loc.getLongitude());
		}
		return null;
	}

	private List<LatLng> getClusterPoints() {
		if (clusterPoints == null) {
			clusterPoints = MapHelper.toGoodsPoints(allGoods.getDataList());
		}
		return clusterPoints;
	}

	private void initSearchList() {
		polygons = MapHelper.addTownPolygons(this, aMap);

		allGoods = MyApplication.getInstance(this).getGoodsCache().getGoods(this, false);

		searchResults = new ArrayListObservable<>();
		// The adapter reads searchResults directly, both through its constructor argument and
		// through setDataList. onDataChanged therefore swaps between the list and the no-result
		// layout after each filter.
		adapter = new GoodsListAdapter(this, false, searchResults) {
			@Override
			protected float getDistance(LatLng latLng) {
				if (getMyLatLng() != null) {
					return AMapUtils.calculateLineDistance(latLng, getMyLatLng());
				} else
					return -1.0f;
			}

			@Override
			protected void onItemClick(GoodsEntity goods) {
				moveToGoods(goods);
			}

			@Override
			protected void onDataChanged() {
				if (searchResults.getDataList().size() > 0) {
					resultList.setVisibility(View.VISIBLE);
					noResultLayout.setVisibility(View.GONE);
				} else {
					resultList.setVisibility(View.GONE);
					noResultLayout.setVisibility(View.VISIBLE);
				}
			}
		};
		adapter.setDataList(searchResults.getDataList());
		resultList.setAdapter(adapter);
		// Initial markers show all goods. The camera is fitted only if a user-requested locate is
		// not already in progress.
		refreshList( true, !locating);
	}

	private void requestLocationPermission() {
		// If permission is granted, location starts. If it is denied, the second observer receives
		// the list of failed permissions and shows them with the app name in a warning toast.
		PermissionHelper.requestLocationPermission(this, new Observer() {
			@Override
			public void update(Observable observable, Object arg) {
				locationHelper.startLocation();
			}
		}, new Observer() {
			@Override
			public void update(Observable observable, Object arg) {
				@SuppressWarnings("unchecked")
				List<String> failedPermissions = (List<String>) arg;
				String tip = MessageFormat.format(getResString(R.string.rb_permission_setting_content),
						AppUtils.getAppName(GoodsMapActivity.this), failedPermissions);
				Log.w(TAG, "【查看位置】" + tip);
				WidgetUtils.showToast(GoodsMapActivity.this, tip, WidgetUtils.ToastType.WARN);
			}
		});
	}

	private void initShortcuts() {
		// Tapping a shortcut tile runs a search using the tile's title as the query.
		new GoodsFunctionsGrid(this, shortcutLayout) {
			@Override
			protected void onFunctionClicked(int index) {
				String query = getFunctionsData().get(index).getTitle();
				filterGoods(query);
			}
		};
	}

	/**
	 * Nothing is loaded from a server here. Goods come from the application cache, and
	 * setLoadDataOnCreate(false) is set in initViews.
	 */
	@Override
	protected DataFromServer queryData(String... params) {
		return null;
	}

	@Override
	protected void refreshToView(Object requestData) {
	}


	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The permission request is made before the list is built, so a granted fix can arrive
		// while the adapter exists.
		requestLocationPermission();
		initSearchList();
		reloadOnResume = false;
	}

	@Override
	public void onBackPressed() { // 返回按钮操作
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The lifecycle callbacks here and below are forwarded to the MapView, which needs them to
		// run its map.
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Location updates are stopped before the fetcher is destroyed.
		locationHelper.stopLocation();
		mapView.onDestroy();
		locationHelper.destroy();
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initListeners() {
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				// Forwarded so the marker manager can update clustering during camera moves.
				markerManager.onCameraChange(cameraPosition);
			}

			@Override
			public void onCameraChangeFinish(CameraPosition cameraPosition) {
				// Each finished move resets the locate icon to black after the red set on click.
				// It records the zoom and shows town outlines only below zoom 12.
				if (cameraPosition != null) {
					myLocationButton.setImageResource(R.drawable.chatting_location_gps_black);
					zoomLevel = cameraPosition.zoom;
					if (zoomLevel < 12) {
						for (Polygon polygon : polygons) {
							polygon.setVisible(true);
						}
					} else {
						for (Polygon polygon : polygons) {
							polygon.setVisible(false);
						}
					}
				}
				// Forwarded even when the position is null.
				markerManager.onCameraChangeFinish(cameraPosition);
			}
		});

		aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				// Tapping an info window closes it.
				marker.hideInfoWindow();
			}
		});

		aMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter(this));

		markerManager.setOnClusterClickListener(new ClusterClickListener() {
			@Override
			public void onClusterClick(Marker marker, List<ClusterItem> clusterItems) {
				// One item moves the camera to that goods and opens its info window. A cluster of
				// several lists those goods in the result panel.
				if(clusterItems.size() == 1){ // 点击单个物资信息
					ClusterItem clusterItem = clusterItems.get(0);
					String goodsId  = ((MarkerItem)clusterItem).getId();
					GoodsEntity goodsItem = MyApplication.getInstance(GoodsMapActivity.this).getGoodsCache().findById(goodsId);
					moveToGoods(goodsItem);
				} else { // 点击聚合区图标
					List<String> ids  = new ArrayList<>();
					for (ClusterItem item:clusterItems) {
						ids.add(((MarkerItem)item).getId());
					}
					selectByIds(ids);
				}
			}
		});

		myLocationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myLocationButton.setImageResource(R.drawable.chatting_location_gps_red);
				// Without a fix, locating is set, so the callback's locateMe(true) moves the
				// camera once a fix arrives. With a fix, the camera moves immediately.
				if (locationHelper.getLocation() == null) {
					locating = true;
					locationHelper.startLocation();
				} else
					locateMe(true);
			}
		});

		overviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to the overview: shortcuts visible, all goods as markers with the camera
				// fitted, and the search text cleared.
				showShortcuts();
				refreshList( true, true);
				searchEdit.setText(null);
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String query = searchEdit.getText().toString();
				// An empty query is ignored. Otherwise the soft keyboard is hidden if the input
				// method is active.
				if (query.length() > 0) {
					// 如果键盘还未隐藏，则隐藏键盘
					InputMethodManager imm = ( InputMethodManager ) v.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
								0);
					}
					filterGoods(query);
				}
			}
		});

		searchEdit.setOnSearchClickListener(new SearchEditText.OnSearchClickListener() {
			@Override
			public void onSearchClick(View view, String query) {
				if (query.length() > 0) {
					filterGoods(query);
				}
			}
		});

		backText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only while the result panel is visible, and then restores the same overview
				// state as the overview button.
				if (searchResultLayout.getVisibility() == View.VISIBLE) {
					showShortcuts();
					refreshList(true, true);
					searchEdit.setText(null);
				}
			}
		});
	}

	@Override
	protected void initViews(Bundle bundle) {
		customTitleBarResId = R.id.workers_map_activity_titleBar;
		setContentView(R.layout.workers_map_activity);
		setTitle("物资分布");

		getCustomTitleBar().setLeftBackButtonVisible(true);

		mapView = (MapView) findViewById(R.id.workers_map_activity_MV);
		myLocationButton = (ImageView) findViewById(R.id.workers_map_myself_location_IV);
		overviewButton = (ImageView) findViewById(R.id.workers_map_overview_IV);

		searchEdit = (SearchEditText)findViewById(R.id.main_search);
		searchEdit.setHint("搜索:名称|类别|型号|地址|联系人");
		searchButton = (Button) findViewById(R.id.search_btn);
		backText = (TextView) findViewById(R.id.bottom_back_TV);

		shortcutLayout = (FrameLayout) findViewById(R.id.workers_map_shortcuts_FL);
		searchResultLayout = (LinearLayout)findViewById(R.id.workers_map_search_result_LL);
		resultList = (ListView) findViewById(R.id.workers_map_result_listView);
		noResultLayout = (LinearLayout)findViewById(R.id.workers_map_noResultLL);

		locationHelper = new LocationFetcher(this, false) {
			@Override
			protected void onLocationError(String msg) {
				Log.d(TAG, "【查看位置】" + msg);
			}

			@Override
			protected void onLocationReceived() {
				// Passing locating means automatic fixes only update the pin and distances. Only
				// fixes requested from the button move the camera.
				locateMe(locating);
			}
		};

		// The MapView gets its onCreate before getMap is called and before the map is configured.
		mapView.onCreate(bundle);
		aMap = mapView.getMap();
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.getUiSettings().setScaleControlsEnabled(true);
		aMap.setMyLocationEnabled(false);// 设置为true表示启动显示定位蓝点，
		setLoadDataOnCreate(false);
		// The marker manager receives the shared clusterItems list that refreshList later refills.
		markerManager = new MapMarkerManager(aMap, clusterItems, 50, getApplicationContext());

		initShortcuts();
		showShortcuts();
	}

	private void moveToGoods(final GoodsEntity goods) {
		// The coordinate is "longitude,latitude". For example "114.2,39.3" becomes LatLng(39.3,
		// 114.2). A null value or a value without exactly two parts returns without moving.
		String location = goods.getCoordinate();
		LatLng latLng = null;
		if(location != null) {
			String[] locGroup = location.split(",");
			if (locGroup.length == 2) {
				latLng = new LatLng(Double.parseDouble(locGroup[1]), Double.parseDouble(locGroup[0]));
			}
		}

		if (latLng == null) return;
		// The camera zooms in to at least 14, keeping a closer zoom if one is already set.
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,  Math.max(14, zoomLevel)), new AMap.CancelableCallback() {
			@Override
			public void onFinish() {
				// The marker is looked up 300 ms after the animation finishes. If no marker for
				// this id exists then, no info window is shown.
				new Handler().postDelayed(new Runnable() { // 延迟后再显示信息窗口
					@Override
					public void run() {
						Marker marker = markerManager.findMarkerById(goods.getId());
						if (marker == null) return;

						String amount = goods.getAmount();
						String unit = goods.getUnit();
						String addr = goods.getAddr();
						// The snippet is the type, followed by amount plus unit and then the
						// address, each on its own line only when non-empty.
						StringBuilder sb = new StringBuilder();
						sb.append(goods.getType())
								.append(TextUtil.isEmpty(amount) ? "" : "\n" + amount + unit)
								.append(TextUtil.isEmpty(addr) ? "" : "\n" + addr);

						marker.setTitle(goods.getName());
						marker.setSnippet(sb.toString());
						marker.showInfoWindow();
					}
				}, 300);
			}

			@Override
			public void onCancel() {

			}
		});
	}

	/**
	 * The back text is visible only while results are shown. The back handler also checks the
	 * result panel's visibility.
	 */
	private void showSearchResult() {
			shortcutLayout.setVisibility(View.GONE);
			searchResultLayout.setVisibility(View.VISIBLE);
		backText.setVisibility(View.VISIBLE);
	}

	private void showShortcuts() {
			shortcutLayout.setVisibility(View.VISIBLE);
			searchResultLayout.setVisibility(View.GONE);
		backText.setVisibility(View.GONE);
	}

	///////////////////////////////////////////////////////////
	///////// 下面是一些辅助方法

	private void refreshList(boolean fromAll, boolean adjustZoom) {
		// fromAll picks all goods, using the cached cluster points and passing 100, or the current
		// results, using points built fresh and passing 200.
		ArrayList<GoodsEntity> data = fromAll ? allGoods.getDataList() : searchResults.getDataList();
		// The list is cleared and refilled rather than reassigned, because MapMarkerManager holds
		// this same list object.
		clusterItems.clear();
		clusterItems.addAll(MapHelper.toGoodsItems(data));
		if (adjustZoom) {
			MapHelper.moveCameraToFit(aMap, fromAll ? getClusterPoints() : MapHelper.toGoodsPoints(data), null, fromAll ? 100 : 200, true);
		}
	}

}
