/*
 * Shows an AMap map of social workers and goods around an event position or, when none is passed
 * in, around the user, with a two-tab keyword search, a distance limit and clustered markers.
 * onCreate reads the current user before super.onCreate, asks for location permission and then
 * calls initSearchData. initSearchData loads both datasets, builds the result adapters and picks
 * the starting tab. The field mode decides which dataset every handler works on. Searches refill
 * filteredWorkers or filteredGoods, and refreshWorkerMarkers or refreshGoodsMarkers copy the
 * chosen list into overlayItems, the list given to MapMarkerManager, before fitting the camera or
 * redrawing clusters.
 */
package cc.freetimes.emerman.client.logic.location;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cc.freetimes.common.SortAndSearch.PinyinConverter;
import cc.freetimes.common.SortAndSearch.SearchEditText;
import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.map.MapHelper;
import cc.freetimes.emerman.client.map.MarkerInfoWindowAdapter;
import cc.freetimes.emerman.client.util.map.cluster.ClusterClickListener;
import cc.freetimes.emerman.client.util.map.cluster.ClusterItem;
import cc.freetimes.emerman.client.util.map.cluster.MapMarkerManager;
import cc.freetimes.emerman.client.util.map.cluster.MarkerItem;
import cc.freetimes.emerman.client.logic.contacts.RescueContactsActivity;
import cc.freetimes.emerman.client.logic.goods.GoodsFunctionsGrid;
import cc.freetimes.emerman.client.logic.goods.GoodsListActivity;
import cc.freetimes.emerman.client.logic.goods.GoodsListAdapter;
import cc.freetimes.emerman.client.logic.location.impl.LocationFetcher;
import cc.freetimes.emerman.client.logic.worker.FunctionMenu;
import cc.freetimes.emerman.client.logic.worker.WorkerListAdapter;
import cc.freetimes.emerman.client.logic.worker.WorkersListActivity;
import cc.freetimes.emerman.client.util.ActivityNavigator;
import cc.freetimes.emerman.client.permission.PermissionHelper;
import cc.freetimes.emerman.server.dto.UserElementEntity;
import cc.freetimes.emerman.server.logic.safelq.dto.GoodsEntity;
import cc.freetimes.emerman.server.logic.safelq.dto.SocialWorkerEntity;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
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
import com.noober.floatmenu.FloatMenu;
import com.noober.floatmenu.MenuItem;
import common.util.text.mask.AssetUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 查看位置主界面。
 */
public class ViewLocationActivity extends DataLoadableActivity {
	
	/**
	 * Log tag used for the location, location-error and permission-denied messages.
	 */
	private final String tag = ViewLocationActivity.class.getSimpleName();

	/** ========================== UI组件 =============================*/
	/** Top操作栏按钮 */
	private Button rightButton = null;
	/** 浮动菜单组件 */
	private FloatMenu floatMenu = null;
	/** 底层地图组件 */
	private MapView mapView;
	/** 地图的主要管理部件 */
	private AMap map;
	/** 底层地图的视图的显示级别 */
	private float zoomLevel = 14;
	/** 返回到我的位置按钮 */
	private ImageView myLocationButton;
	/** 一览视图按钮
	 * 返回到人员或物资的总览视图。*/
	private ImageView overviewButton;
	/** 目标地点信息框 */
	private LinearLayout destinationInfoLayout;
	/** 目标地点标题 */
	private TextView destinationTitleView;
	/** 目标地点内容 */
	private TextView destinationContentView;
	/** 用于返回功能导航并清空结果的按钮。*/
	TextView bottomBackView;
	
	/** 人员Tab导航标签 */
	TextView searchWorkerTab;
	/** 物资Tab导航标签*/
	TextView searchGoodsTab;
	/** 距离限制区域 */
	Spinner distanceSpinner;
	/** 提供搜索内容输入的组件 */
	SearchEditText searchEditText;
	/** 基于搜索内容进行搜索的搜索按钮 */
	Button searchButton;
	
	/** ==== 人员分区域 ====*/
	/** 人员区域 */
	LinearLayout workersLayout;
	/** 人员区域的一览功能视图 */
	FrameLayout workerShortcutsLayout;
	/** 人员结果 */
	ListView workersListView;
	
	/** ==== 物资分区域 ====*/
	/** 物资区域 */
	LinearLayout goodsLayout;
	/** 人员结果一览 */
	LinearLayout workersResultLayout;
	/** 属于人员：没结果 */
	LinearLayout workerNoResultLayout;
	/** 物资区域的一览功能视图 */
	FrameLayout goodsShortcutsLayout;
	/** 物资结果一览 */
	LinearLayout goodsResultLayout;
	/** 物资结果 */
	ListView goodsListView;
	/** 属于物资：没结果 */
	LinearLayout goodsNoResultLayout;
	
	/** ======================= 数据 ======================== */
	/** 模式, 为1代表人员的搜索条件; 为2代表物资搜索条件。 */
	private int mode    = 0;
	/** 事件坐标信息 */
	private LocationMeta  locationMeta ;
	/** 用户当前登录信息*/
	UserElementEntity currentUser;
	/** 事件位置的标记 */
	private Marker eventMarker   ;
	/** 当前位置的标记 */
	private Marker currentMarker;
	
	/** 定位帮助对象 */
	private LocationFetcher locationHelper;
	
	/** 正在显示的人员的选择适配器*/
	private WorkerListAdapter workerAdapter;
	
	/** 正在显示的物资的选择适配器*/
	private GoodsListAdapter goodsAdapter;
	
	/** true表示Intent中传入了事件位置。*/
	private boolean hasDestination = false;
	
	/** 所有人员的数据表 */
	private ArrayListObservable<SocialWorkerEntity> allWorkers  = null;
	/** 过滤之后应该显示的人员的数据表*/
	private ArrayListObservable<SocialWorkerEntity> filteredWorkers = null;
	/** 所有物资的数据表 */
	private ArrayListObservable<GoodsEntity> allGoods  = null;
	/** 过滤之后应该显示的物资的数据表 */
	private ArrayListObservable<GoodsEntity> filteredGoods = null;
	/** 所有的区域的边界信息 */
	ArrayList<Polygon> polygons = null;
	/** 显示的位置结果的数据项 */
	List<ClusterItem> overlayItems = new ArrayList<ClusterItem>();
	/** 自定义标记管理对象*/
	MapMarkerManager  markerManager = null;
	/** 所有备选人员的位置信息数据表 */
	List<LatLng> allWorkerLatLngs = null;
	/** 所有备选物资的位置信息数据表 */
	List<LatLng> allGoodsLatLngs = null;


	@Override
	protected void initData() {
		// 从获取事件源中定位的位置
		Intent locationIntent = this.getIntent();
		// Only the first location meta is used. A non-null entry marks the screen as showing an
		// event, which changes the title, shows the destination panel, makes the event the focus
		// point for distances and changes which list the marker refreshes use.
		List locationMetas = ActivityNavigator.getLocationMetaExtras(locationIntent);
		locationMeta = (LocationMeta) locationMetas.get(0) ;
		if (locationMeta != null) {
			hasDestination = true;
		}
	}

	/**
	 * Left empty. The data comes from the application's worker and goods caches in initSearchData,
	 * and queryData returns null.
	 */
	@Override
	protected void refreshToView(Object application) {
		
	}

	@Override
	protected void initListeners() {
		
		// Opens the float menu built by setupFloatMenu. The button carrying this listener is
		// hidden in initViews when there is no user or the user type is not above 0.
		getCustomTitleBar().getRightGeneralButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				floatMenu.show();
			} 
		});
		
		map.setOnCameraChangeListener(new AMap.OnCameraChangeListener(){
			@Override
			public void onCameraChangeFinish(CameraPosition position) {
				// A null position changes nothing. Otherwise the my-location icon turns back to
				// black, clearing the red state that its click handler set.
				if (position == null) {
					return;
				}
				
				// 已完成对地图状态的改变
				myLocationButton.setImageResource(R.drawable.chatting_location_gps_black);
				// The saved zoom is reused by moveCamera, and moveToWorker and moveToGoods zoom in
				// only when it is below 14.
				zoomLevel = position.zoom;

				// Town boundary polygons from initSearchData show only when zoomed out below 12.
				// For example, zoom 11.5 shows them and zoom 12 hides them.
				if (zoomLevel < 12) { // 显示区域分界限定和区域名称
					for (Polygon p : polygons) {
						p.setVisible(true);
					}
				} else {
					for (Polygon p : polygons) {
						p.setVisible(false);
					}
				}
                markerManager.refreshClusters(position);
			}
			@Override
			public void onCameraChange(CameraPosition position) {
				// Clusters are also recomputed for every intermediate camera position, so markers
				// regroup while the user pans or zooms, not only when the move ends.
				markerManager.refreshClusters(position);
			}
		});
		
		map.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				// Clicking an info window only closes it. The window content comes from the
				// MarkerInfoWindowAdapter set on the next line.
				marker.hideInfoWindow();
			}
		});
		
		map.setInfoWindowAdapter(new MarkerInfoWindowAdapter(ViewLocationActivity.this));
		
		// A cluster click is routed by mode. A single item moves the camera to that entity, found
		// by id in the application cache. Several items replace the result list with exactly those
		// entities through showWorkersByIds or showGoodsByIds. Every item is cast to MarkerItem.
		// With mode 0 the click does nothing.
		markerManager.setOnClusterClickListener(new ClusterClickListener() {
			@Override
			public void onClusterClick(Marker clickedMarker, List<ClusterItem> items) {
				if (mode == 1) {
					if (items.size() == 1) {
						String workerId = ((MarkerItem) items.get(0)).getId();
						SocialWorkerEntity worker = MyApplication.getInstance(ViewLocationActivity.this).getWorkerCache().findById(workerId);
						moveToWorker(worker);
					} else {
						List<String> workerIds = new ArrayList<String>();
						for (ClusterItem item : items) {
							workerIds.add(((MarkerItem) item).getId());
						}
						showWorkersByIds(workerIds);
					}
				} else if (mode == 2) {
					if (items.size() == 1) {
						String goodsId = ((MarkerItem) items.get(0)).getId();
						GoodsEntity goods = MyApplication.getInstance(ViewLocationActivity.this).getGoodsCache().findById(goodsId);
						moveToGoods(goods);
					} else {
						List<String> goodsIds = new ArrayList<String>();
						for (ClusterItem item : items) {
							goodsIds.add(((MarkerItem) item).getId());
						}
						showGoodsByIds(goodsIds);
					}
				}
			}
		});
		
		
		overviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 显示总览视图
				if (mode == 1) { 
					// With filtered results, only those are shown. With none, all entities are
					// shown unless an event is set; in that case the empty filtered list gives no
					// entity markers and the camera fits only the event and the user's position.
					// Own positions are included either way, and afterwards the search box is
					// cleared.
					refreshWorkerMarkers(filteredWorkers.getDataList().size()>0? false: !hasDestination, true, true);
				} else if (mode == 2) {
					refreshGoodsMarkers(filteredGoods.getDataList().size()>0? false : !hasDestination, true, true);
				}
				searchEditText.setText(null);
			}
		});
		
		myLocationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 定位到用户自己的位置
				myLocationButton.setImageResource(R.drawable.chatting_location_gps_red);
				// Without a fix the fetcher is started, and its onLocationReceived later calls
				// locateMe(false), which places the marker without moving the camera. With a fix,
				// locateMe(true) also animates the camera there.
				if (locationHelper.getLocation() == null) { // 当前还没有取得过自己的位置
					locationHelper.startLocation();
				} else {
					locateMe(true);
				}
			}
		});

		searchWorkerTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchMode(1, true);
			}
		});
		
		searchGoodsTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchMode(2, true);
			}
		});
		
		destinationInfoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recenters on the event and re-places its marker. This is reachable only when
				// locationMeta is set, because initViews hides the panel otherwise.
				moveCamera(locationMeta.getLatitude(), locationMeta.getLongitude());
				showEventMarker(locationMeta.getLatitude(), locationMeta.getLongitude());				
			}
		});
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = searchEditText.getText().toString();
				// An empty keyword does nothing. The soft keyboard is hidden only while the input
				// method is active, then the search runs.
				if (keyword.length() > 0) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				    if (imm.isActive()) {
				        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				    }
					searchByKeyword(keyword);
				}
			}
		});
		
		distanceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String keyword = searchEditText.getText().toString();
				// A new distance limit reruns the current search only for non-blank text. With
				// blank text the limit applies to the next search.
				if ( ! TextUtil.isEmpty(keyword, true)) {
					searchByKeyword(keyword);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// 空过程，不处理
			}
		});
			
		bottomBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the result panel is showing, it is swapped back to the shortcuts and both the
				// filtered list and the map items are cleared. With an event, the clusters are
				// redrawn from the emptied list and the method stops, leaving only the event and
				// user markers. Without one, control falls through to the full redraw at the end.
				// If the shortcuts are already visible, or mode is neither 1 nor 2, nothing
				// changes.
				if (mode == 1) {
					// 显示 功能导航模块，并清空结果
					if (workerShortcutsLayout.getVisibility() != View.VISIBLE) {
						workersResultLayout.setVisibility(View.GONE);
						workerShortcutsLayout.setVisibility(View.VISIBLE);
						filteredWorkers.clear();
						overlayItems.clear();
						if (hasDestination) {
							markerManager.refreshClusters(null);
							return;
						}
					} else {
						return;
					}					
				} else if (mode == 2) {
					// 显示 功能导航模块，并清空结果
					if (goodsShortcutsLayout.getVisibility() != View.VISIBLE) {
						goodsResultLayout.setVisibility(View.GONE);
						goodsShortcutsLayout.setVisibility(View.VISIBLE);
						filteredGoods.clear();
						overlayItems.clear();
						if (hasDestination) {
							markerManager.refreshClusters(null);
							return;
						}
					} else {
						return;
					}
				} else {
					return;
				}
				
				// 显示当前模块的全部标记
				if (mode == 2) {
					refreshGoodsMarkers(true, true, true);
				} else {
					refreshWorkerMarkers(true, true, true);
				}
			}
		});		
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
		// 设置首部的标题栏
		customTitleBarResId = R.id.rescue_map_activity_titleBar;
		this.setContentView(R.layout.activity_rescue_map);
	    
		// The title depends on hasDestination, so initData has to run before initViews.
		this.setTitle(hasDestination ? "应急救援图" : "资源分布");

	    // 设置右按钮及相关事件
		rightButton = getCustomTitleBar().getRightGeneralButton();
		rightButton.setText("");
		rightButton.setBackgroundResource(R.drawable.head_right_plus_btn);
		if (currentUser != null && TextUtil.getIntValue(currentUser.getUserType(), 0) > 0) { // 用户类型大于0时才显示右按钮
			rightButton.setVisibility(View.VISIBLE);
		} else {
			rightButton.setVisibility(View.GONE);
		}
		getCustomTitleBar().getLeftGeneralButton().setVisibility(View.GONE);
		
		mapView = (MapView) findViewById(R.id.chatting_view_location_activity_map);
		myLocationButton = (ImageView) findViewById(R.id.chatting_view_location_activity_iv_back_myself_location);
		overviewButton= (ImageView) findViewById(R.id.res_map_overview_IV);
		destinationInfoLayout= (LinearLayout) findViewById(R.id.res_map_dest_loc_info_LL);
		destinationTitleView = (TextView) findViewById(R.id.res_map_dest_location_title_TV);
		destinationContentView  = (TextView) findViewById(R.id.res_map_dest_loc_content_TV);
		searchWorkerTab = (TextView) findViewById(R.id.res_map_tool_search_worker_TV);
		searchGoodsTab = (TextView) findViewById(R.id.res_map_tool_search_goods_TV);
		distanceSpinner = (Spinner) findViewById(R.id.res_map_tool_search_distance_limit_Spinner);
		bottomBackView = (TextView) findViewById(R.id.bottom_back_TV);
		searchEditText= (SearchEditText) findViewById(R.id.main_search);
		searchButton = (Button) findViewById(R.id.search_btn);
		workersLayout = (LinearLayout) findViewById(R.id.res_map_workers_LL);
		workerShortcutsLayout = (FrameLayout) findViewById(R.id.res_map_worker_shortcuts_FL);
		workersResultLayout = (LinearLayout) findViewById(R.id.res_map_workers_result_LL);
		workersListView = (ListView) findViewById(R.id.res_map_workers_result_listView);
		workerNoResultLayout = (LinearLayout) findViewById(R.id.res_map_search_worker_noResultLL);
		goodsLayout = (LinearLayout) findViewById(R.id.res_map_goods_LL);
		goodsShortcutsLayout = (FrameLayout) findViewById(R.id.res_map_goods_shortcuts_FL);
		goodsResultLayout = (LinearLayout) findViewById(R.id.res_map_goods_result_LL);
		goodsListView = (ListView) findViewById(R.id.res_map_goods_result_listView);
		goodsNoResultLayout = (LinearLayout) findViewById(R.id.res_map_search_goods_noResultLL);
		
		// 初始化距离选择器Spinner
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, 
				R.layout.spinner_dropdown_item_sparse);
		// The order of these entries must match the positions read by getDistanceLimit. Position 0
		// means no limit, and positions 1 to 4 mean 5, 10, 20 and 50 km.
		adapter.addAll(new String[] { "不限制", "5公里", "10公里", "20公里", "50公里" });
		distanceSpinner.setAdapter(adapter);
		
		// 处理搜索标签的图标背景
		int colorSelected = this.getResources().getColor(R.color.safelq_orange);
		int colorUnselected = this.getResources().getColor(R.color.gray);
		// The minus sign negates state_activated, so the first row matches tabs that are not
		// activated. The colors are index-aligned: gray for inactive, orange for active.
		// switchMode calls setActivated to switch between them.
		int[][] state = new int[][] {new int[] { -android.R.attr.state_activated }, // unchecked
                new int[] { android.R.attr.state_activated } // checked
        };
	    int[] colors = new int[] {colorUnselected, colorSelected};
	    ColorStateList colorStateList = new ColorStateList(state, colors);
	    searchWorkerTab.setBackgroundTintList(colorStateList);
	    searchGoodsTab.setBackgroundTintList(colorStateList);
	    
		// 创建定位帮助对象
		locationHelper = new LocationFetcher(ViewLocationActivity.this, false) {
			@Override
			protected void onLocationError(String errorInfo) {
				Log.d(tag, "【查看位置】" + errorInfo);
			}
			@Override
			protected void onLocationReceived() {
				locateMe(false);
			}	
		};
				
		// 加载地图
		mapView.onCreate(savedInstanceState);
	     // 初始化AMap对象
		map = mapView.getMap();
		// 取消定位到我的位置
		map.setMyLocationEnabled(false);
		// The built-in my-location layer and button are off. The user's position is drawn by
		// showCurrentMarker and recentered through myLocationButton instead.
		map.getUiSettings().setMyLocationButtonEnabled(false);
		map.getUiSettings().setZoomControlsEnabled(false);
		map.getUiSettings().setScaleControlsEnabled (true);
		
		// 显示人员一览功能
		new FunctionMenu(this, workerShortcutsLayout) {
			@Override
			protected void onFunctionClicked(int position) {
				// Tapping a shortcut copies its title into the search box and searches with it,
				// the same as typing the title and pressing search, except that the keyboard is
				// not touched.
				String keyword = this.getFunctionsData().get(position).getTitle();
				searchEditText.setText(keyword);
				searchByKeyword(keyword);
			}
		};
		
		// 显示物资一览功能
		new GoodsFunctionsGrid(this, goodsShortcutsLayout) {
			@Override
			protected void onFunctionClicked(int position) {
				// Goods shortcuts behave like the worker ones; searchByKeyword uses the current
				// mode to choose the dataset.
				String keyword = this.getFunctionsData().get(position).getTitle();
				searchEditText.setText(keyword);
				searchByKeyword(keyword);
			}
		};
				
		// The destination panel exists only for an event. Its texts are filled later in
		// initSearchData.
		if (locationMeta != null) {
			destinationInfoLayout.setVisibility(View.VISIBLE);
		} else {
			destinationInfoLayout.setVisibility(View.GONE);
		}
		
		// overlayItems is the input of the marker manager. refreshWorkerMarkers,
		// refreshGoodsMarkers and the bottom back handler change this list and then redraw.
		markerManager = new MapMarkerManager(map, overlayItems, 50, getApplicationContext());
		
		// setupFloatMenu reads currentUser, which onCreate assigns before super.onCreate.
		setupFloatMenu();
	}
	
	/**
	 * 根据搜索的关键字显示相关的内容
	 * @param keyword 用户填写的搜索关键字
	 */
	private void searchByKeyword(String keyword) {
		// Each worker field is tested twice. Its pinyin form, lowercased, is checked for the
		// lowercased keyword, and its raw text is checked case-sensitively for the keyword. So
		// Latin input can match Chinese text through pinyin, while Chinese input matches directly.
		// A null skill, town or address counts as an empty string. The raw gender must equal the
		// keyword exactly (男 or 女), while its pinyin form only has to contain it.
		if (mode == 1) {
			filteredWorkers.clear();
			for (SocialWorkerEntity worker : allWorkers.getDataList()) {
				String name = PinyinConverter.toPinyin(worker.getName());
				String keyType = PinyinConverter.toPinyin(worker.getType());
				String keySkill = PinyinConverter.toPinyin(worker.getSkill() == null? "": worker.getSkill());
				// A sex code of "1" is treated as 男 and any other value as 女. getName and getType
				// are not null-checked here, so they must be non-null for every worker.
				String keyGender = PinyinConverter.toPinyin("1".equals(worker.getSex()) ? "男" : "女");
				String keyTown = PinyinConverter.toPinyin(worker.getTown() == null? "": worker.getTown());
				String keyAddr = PinyinConverter.toPinyin(worker.getFormat_addr() == null? "": worker.getFormat_addr());
				if (name.toLowerCase().contains(keyword.toLowerCase())
						|| worker.getName().contains(keyword)
						|| keyType.toLowerCase().contains(keyword.toLowerCase())
						|| worker.getType().contains(keyword)
						|| keySkill.toLowerCase().contains(keyword.toLowerCase())
						|| (worker.getSkill() == null? "": worker.getSkill()).contains(keyword)
						|| keyGender.toLowerCase().contains(keyword.toLowerCase())
						|| ("1".equals(worker.getSex()) ? "男" : "女").equals(keyword)
						|| keyTown.toLowerCase().contains(keyword.toLowerCase())
						|| (worker.getTown() == null? "": worker.getTown()).contains(keyword)
						|| keyAddr.toLowerCase().contains(keyword.toLowerCase())
						|| (worker.getFormat_addr() == null? "": worker.getFormat_addr()).contains(keyword)) {
					// A text match must also pass the distance test. If AssetUtil.parseLatLng
					// returns null for the coordinate, isWithinDistance rejects the worker.
					if (isWithinDistance(AssetUtil.parseLatLng(worker.getCoordinate()))) {
						filteredWorkers.add(worker);
					}
				}
			}
			// Notifying the adapter triggers its onDataChanged, which chooses between the list and
			// the no-result view. refreshWorkerMarkers(false, true, false) then shows only the
			// matches and fits the camera to them, without adding the event or user position.
			workerAdapter.notifyDataSetChanged(); // 强制显示人员结果
			showWorkerResult(); // 强制显示人员结果
			refreshWorkerMarkers(false, true, false); // 强制显示人员
		} else if (mode == 2) {
			// Same matching scheme for goods, over name, type, contact, town and address. Only the
			// name has no null fallback, and there is no gender field.
			filteredGoods.clear();
			for (GoodsEntity goods : allGoods.getDataList()) {
				String name = PinyinConverter.toPinyin(goods.getName());
				String keyType = PinyinConverter.toPinyin((goods.getType() != null? goods.getType(): ""));
				String keyAddr = PinyinConverter.toPinyin((goods.getFormat_addr() != null? goods.getFormat_addr(): ""));
				String keyContact = PinyinConverter.toPinyin((goods.getContact_name() != null? goods.getContact_name(): ""));
				String keyTown = PinyinConverter.toPinyin((goods.getTown() != null? goods.getTown(): ""));
				if (name.toLowerCase().contains(keyword.toLowerCase())
						|| goods.getName().contains(keyword)
						|| keyType.toLowerCase().contains(keyword.toLowerCase())
						|| (goods.getType() != null? goods.getType(): "").contains(keyword)
						|| keyContact.toLowerCase().contains(keyword.toLowerCase())
						|| (goods.getContact_name() != null? goods.getContact_name(): "").contains(keyword)
						|| keyTown.toLowerCase().contains(keyword.toLowerCase())
						|| (goods.getTown() != null? goods.getTown(): "").contains(keyword)
						|| keyAddr.toLowerCase().contains(keyword.toLowerCase())
						|| (goods.getFormat_addr() != null? goods.getFormat_addr(): "").contains(keyword)) {
					if (isWithinDistance(AssetUtil.parseLatLng(goods.getCoordinate()))) {
						filteredGoods.add(goods);
					}
				}
			}
			goodsAdapter.notifyDataSetChanged(); // 强制显示物资结果
			showGoodsResult(); // 强制显示物资结果
			refreshGoodsMarkers(false, true, false); // 强制显示物资
		}
	}
	
	/**
	 * 通过所有得到的人员标识来显示人员的结果。
	 * @param resultIds 人员id集合
	 */
	private void showWorkersByIds(List<String> resultIds) {
		// Results follow the order of resultIds, and each id is compared with the whole dataset,
		// so the cost is ids times workers. An id with no match adds nothing.
		filteredWorkers.clear();
		
		for (String id : resultIds) {
			for (SocialWorkerEntity w : allWorkers.getDataList()) {
				if (w.getId().equals(id)) {
					filteredWorkers.add(w);
				}
			}
		}
		
		// 强制显示人员结果
		workerAdapter.notifyDataSetChanged();
		showWorkerResult();
		
		// 调整气泡和镜头范围
		refreshWorkerMarkers(false, true, false);
	}
	
	/**
	 * 通过所有得到的物资标识来显示搜索的结果。
	 * @param resultIds 物资id集合
	 */
	private void showGoodsByIds(List<String> resultIds) {
		// Same id lookup as showWorkersByIds, over the goods dataset.
		filteredGoods.clear();
		
		for (String id : resultIds) {
			for (GoodsEntity g : allGoods.getDataList()) {
				if (g.getId().equals(id)) {
					filteredGoods.add(g);
				}
			}
		}
		
		// 强制显示物资结果
		goodsAdapter.notifyDataSetChanged();
		showGoodsResult();
		
		// 调整气泡和镜头范围
		refreshGoodsMarkers(false, true, false);
	}
	
	/**
	 * 定位到用户当前的位置。
	 * @param moveMap true表示定位之后需要把地图镜头移到该位置
	 */
	private void locateMe(boolean moveMap) {
		// The button handler calls this only when getLocation() is non-null. The other caller is
		// onLocationReceived.
		AMapLocation locationInfo = locationHelper.getLocation();
		// Both adapters are notified because their distance callbacks use getCurrentLatLng, which
		// falls back to this location when there is no event.
		workerAdapter.notifyDataSetChanged();
		goodsAdapter.notifyDataSetChanged();
		Log.i(tag, "【查看位置】" + "已成功定位到我的位置：" + locationInfo);
		if (moveMap) {
			moveCamera(locationInfo.getLatitude(), locationInfo.getLongitude());
			Log.d(tag, "已成功回到\"我\"的当前位置！");
		}
		showCurrentMarker(locationInfo.getLatitude(), locationInfo.getLongitude());	
	}
	
	/**
	 * 返回当前界面的焦点的位置。
	 * @return 当前焦点的位置信息
	 */
	private LatLng getCurrentLatLng() {
		// The event position takes precedence over the user's position. With neither known, the
		// result is null: isWithinDistance then lets everything pass and the adapters' distance
		// callbacks return -1.
		LatLng currentLocation = null;
		if (locationMeta != null) {
			currentLocation = new LatLng(locationMeta.getLatitude(), locationMeta.getLongitude());
		} else {
			AMapLocation location = locationHelper.getLocation();
			if (location != null) {
				currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
			}
		}
		return currentLocation;
	}
	
	/**
	 * 距离限制的前台视图对应的筛选距离。
	 * @return 距离 的限制, 单位：m,  -1代表没有限制。
	 */
	private float getDistanceLimit() {
		float distanceLimit = -1;
		
		// For example, position 3 gives 20 * 1000 = 20000 m. Any other position, including no
		// selection, keeps -1.
		int selectedPosition = distanceSpinner.getSelectedItemPosition();
		
		if (selectedPosition == 0) { // 不限制
			distanceLimit = -1;
		} else if (selectedPosition == 1) { // 5公里
			distanceLimit = 5 * 1000;  // 单位：m
		} else if (selectedPosition == 2) { // 10公里
			distanceLimit = 10 * 1000;  // 单位：m
		} else if (selectedPosition == 3) { // 20公里
			distanceLimit = 20 * 1000;  // 单位：m
		} else if (selectedPosition == 4) { // 50公里
			distanceLimit = 50 * 1000;  // 单位：m
		}
		
		return distanceLimit;
	}
	
	/**
	 * 全部的物资的的位置信息。
	 * @return list of {@link LatLng}
	 */
	private List<LatLng> getGoodsLatLngs() {
		// This is computed once from allGoods and cached. Callers that add the user's positions
		// add them to a copy.
		if (allGoodsLatLngs == null) {
			allGoodsLatLngs = MapHelper.toGoodsPoints(allGoods.getDataList());
		}
		
		return allGoodsLatLngs;
	}
	
	/**
	 * 全部的人员的的位置信息。
	 * @return list of {@link LatLng}
	 */
	private List<LatLng> getWorkerLatLngs() {
		// Same one-time cache as getGoodsLatLngs. It is built from allWorkers when first needed
		// and never rebuilt here, so refreshWorkerMarkers copies it before adding positions.
		if (allWorkerLatLngs == null) {
			allWorkerLatLngs = MapHelper.toWorkerPoints(allWorkers.getDataList());
		}
		
		return allWorkerLatLngs;
	}
	/**
	 * 判断给定位置是否在最近的距离限制之内。
	 * @param location 待判断的位置
	 * @return true表示在限制之内
	 */
	private boolean isWithinDistance(LatLng location) {
		// Null locations are excluded. With no focus point, or a limit of -1, every location
		// passes. The bound is inclusive: with a 10000 m limit, a point 9000 m away passes and one
		// 10400 m away fails. calculateLineDistance returns metres.
		if (location == null) {
			return false;
		}
		
		LatLng focusLocation = getCurrentLatLng();
		
		if (focusLocation != null) {
			// 计算距离
			float distance = AMapUtils.calculateLineDistance(location, focusLocation);
			float distanceLimit = getDistanceLimit();
			if (distanceLimit > 0) { // 大于0的话，此时才需要对距离进行限制
				if (distance <= distanceLimit) { // 在限制之内
					return true;
				} else {
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * 准备好数据来源。
	 */
	private void initSearchData() {
		// 初始化多边形的显示/隐藏
		polygons = MapHelper.addTownPolygons(this, map);
		allWorkers = MyApplication.getInstance(this).getWorkerCache().getWorkers(this, false);
		allGoods = MyApplication.getInstance(this).getGoodsCache().getGoods(this, false);
		// Both filtered lists start empty. The adapters are bound to them, so every result change
		// consists of refilling these lists and notifying the adapter.
		filteredWorkers = new ArrayListObservable<SocialWorkerEntity>();
		filteredGoods = new ArrayListObservable<GoodsEntity>();
		
		// 创建人员选择适配器
		(workerAdapter = new WorkerListAdapter(this, false, filteredWorkers) {
			@Override
			protected float distanceTo(LatLng locationLatLng) {
				// Returns the straight-line distance in metres to the event, or to the user when
				// there is no event, and -1 when neither is known.
				if (getCurrentLatLng() != null) {
					return AMapUtils.calculateLineDistance(locationLatLng, getCurrentLatLng());
				} 
				return -1;
			}
			@Override
			protected void onDataChanged() {
				// Shows the list when it has entries and the no-result panel when it is empty.
				if (filteredWorkers.getDataList().size() > 0) {
					workersListView.setVisibility(View.VISIBLE);
					workerNoResultLayout.setVisibility(View.GONE);
				} else {
					workersListView.setVisibility(View.GONE);
					workerNoResultLayout.setVisibility(View.VISIBLE);
				}
			}
			@Override
			protected void onItemClick(SocialWorkerEntity worker) {
				moveToWorker(worker);
			}			
		}).setDataList(filteredWorkers.getDataList());
		workersListView.setAdapter(workerAdapter);
		
		// 创建物资列表适配器
		(goodsAdapter = new GoodsListAdapter(this, false, filteredGoods) {
			@Override
			protected float getDistance(LatLng locationLatLng) {
				// Same distance rule as the worker adapter.
				if (getCurrentLatLng() != null) {
					return AMapUtils.calculateLineDistance(locationLatLng, getCurrentLatLng());
				}
				return -1;
			}
			@Override
			protected void onItemClick(GoodsEntity goods) {
				moveToGoods(goods);
			}
			@Override
			protected void onDataChanged() {
				// Same toggle between the list and the no-result panel as for workers.
				if (filteredGoods.getDataList().size() > 0) {
					goodsListView.setVisibility(View.VISIBLE);
					goodsNoResultLayout.setVisibility(View.GONE);
				} else {
					goodsListView.setVisibility(View.GONE);
					goodsNoResultLayout.setVisibility(View.VISIBLE);
				}
			}
		}).setDataList(filteredGoods.getDataList());
		goodsListView.setAdapter(goodsAdapter);
		
		// With an event, the panel title falls back to a general string. The content falls back to
		// coordinates, for example "经度:120.1 纬度:30.2". The camera moves to the event and its
		// marker is placed. switchMode(1, false) selects the workers tab without placing entity
		// markers, so only the event shows until a search. Without an event, switchMode(1, true)
		// shows all workers and fits the camera to them.
		if (locationMeta != null) {
			// 配置目标地点的内容
			double longitude = locationMeta.getLongitude();
			double latitude = locationMeta.getLatitude();
			String destinationTitle = TextUtil.isEmpty(locationMeta.getLocationTitle(), true) ? 
					getResString(R.string.general_location_desc) : locationMeta.getLocationTitle();
			String destinationContent = TextUtil.isEmpty(locationMeta.getLocationContent(), true) ?
					"经度:" + longitude + " 纬度:" + latitude : locationMeta.getLocationContent();
			destinationTitleView.setText(destinationTitle);
			destinationContentView.setText(destinationContent);
			
			// 定位到事件位置
			moveCamera(latitude, longitude);
			showEventMarker(latitude, longitude);
			switchMode(1, false);
		} else {
			switchMode(1, true);
		}
	}
	
	/**
	 * 初始化右上角的浮动菜单。
	 */
	private void setupFloatMenu() {
		// Each entry gets an id. The click handler looks up the item by position and dispatches on
		// its id, because entry 3 is only added for higher user types.
		final ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
		
		MenuItem item = new MenuItem();
		item.setItem("人员列表");
		item.setId(1);
		menuItems.add(item);
		
		item = new MenuItem();
		item.setItem("物资列表");
		item.setId(2);
		menuItems.add(item);
		
		// As in initViews, a non-numeric user type counts as 0. The contacts entry needs a user
		// type above 1, while the button only needs one above 0.
		if (currentUser != null && com.selsatec.epc.common.util.TextUtil.getIntValue(currentUser.getUserType(), 0) > 1) {
			item = new MenuItem();
			item.setItem("救援联系表");
			item.setId(3);
			menuItems.add(item);
		}
		
		floatMenu = new FloatMenu(this, getCustomTitleBar().getRightGeneralButton());

		floatMenu.items(menuItems);
		floatMenu.setTextColor(Color.GRAY);
		floatMenu.setOnItemClickListener(new FloatMenu.OnItemClickListener() {
			@Override
			public void onClick(View view, int position) {
				MenuItem menuItem = menuItems.get(position);
				if (menuItem != null) {
					Intent intent;
					int id = menuItem.getId();
					switch(id) {
					case 1: // 人员列表
						intent = new Intent(ViewLocationActivity.this, WorkersListActivity.class);
						ViewLocationActivity.this.startActivity(intent);
						break;
					case 2: // 物资列表
						intent = new Intent(ViewLocationActivity.this, GoodsListActivity.class);
						ViewLocationActivity.this.startActivity(intent);
						break;
					case 3: // 救援联系表
						intent = new Intent(ViewLocationActivity.this, RescueContactsActivity.class);
						ViewLocationActivity.this.startActivity(intent);
						break;
					default: break;
					}
				}
			}
		});
	}
	
	/**
	 * 配置应用许可的观察者。
	 */
	private void setupPermissionObserver() {
		// When permission is granted, the location fetcher starts. When it is denied, data holds
		// the denied permissions; they are formatted with the app name, logged and shown as a
		// warning toast. The fetcher is then never started here, so distances use only the event,
		// or -1 without one.
		PermissionHelper.requestLocationPermission(this, new Observer() {

			@Override
			public void update(Observable observable, Object data) {
				locationHelper.startLocation();
			}

		}, new Observer() {

			@Override
			public void update(Observable observable, Object data) {
				List deniedPermissions = (List) data;
				String permissionDeniedText = MessageFormat.format(getResString(R.string.rb_permission_setting_content), 
							AppUtils.getAppName(ViewLocationActivity.this), deniedPermissions);
				Log.w(tag, "【查看位置】" + permissionDeniedText);
				WidgetUtils.showToast(ViewLocationActivity.this, permissionDeniedText, WidgetUtils.ToastType.WARN);
			}

		});
	}
	
	/**
	 * 将地图镜头定位到指定的位置。
	 * @param lat 地理纬度
	 * @param lon 地理经度
	 */
	private void moveCamera(double lat, double lon) {
		// Uses the stored zoomLevel: 14 at start, then the zoom of the last finished camera move.
		// Recentering therefore keeps the user's zoom.
		if (map != null) {
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoomLevel));
		}
	}
	
	
	/**
	 * 显示当前我所在的位置。
	 * @param lat 地理纬度
	 * @param lon 地理经度
	 */
	private void showCurrentMarker(double lat, double lon) {
		// Created on the first call and only moved afterwards. The zIndex of 999 draws it above
		// markers with a lower zIndex.
		if (currentMarker == null) {
			// 创建当前位置的标记
			currentMarker = map.addMarker(new MarkerOptions().position(new LatLng(lat, lon))
                    .anchor(0.5f, 1f)
					.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), 
							R.drawable.chatting_location_current_pin_icon)))
					.draggable(true).zIndex(999));
		}
		
		currentMarker.setPosition(new LatLng(lat,lon));
	}
	
	/**
	 * 在地图上显示事件位置。
	 * @param lat 地理纬度
	 * @param lon 地理经度
	 */
	private void showEventMarker(double lat, double lon) {
		// The frames run 0 up to 10 and back down to 1, 20 in total. The loop therefore reverses
		// smoothly without showing frame 0 or frame 10 twice in a row. Like the current marker, it
		// is created once and later calls only move it.
		if (eventMarker == null) {
			// 创建带动画帧的事件标记
			java.util.ArrayList<BitmapDescriptor> giflist = new java.util.ArrayList<BitmapDescriptor>();
			giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.emer_marker_anim_0));
			giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.emer_marker_anim_1));
			giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.emer_marker_anim_2));
			giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.emer_marker_anim_3));
			giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.emer_marker_anim_4));
			giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.emer_marker_anim_5));
			giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.emer_marker_anim_6));	
			giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.emer_marker_anim_7));
			giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.emer_marker_anim_8));	
			giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.emer_marker_anim_9));
			giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.emer_marker_anim_10));	
			giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.emer_marker_anim_9));
			giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.emer_marker_anim_8));	
			giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.emer_marker_anim_7));
			giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.emer_marker_anim_6));	
			giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.emer_marker_anim_5));
			giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.emer_marker_anim_4));
			giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.emer_marker_anim_3));
			giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.emer_marker_anim_2));	
			giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.emer_marker_anim_1));
			eventMarker = map.addMarker(new MarkerOptions().position(new LatLng(lat, lon))
                    .anchor(0.5f, 1f)
					.title("事件发生地")
					.icons(giflist)
					.period(2)
					.draggable(true).zIndex(999));
		} 
		
		eventMarker.setPosition(new LatLng(lat,lon));
	}
	
	/**
	 * 刷新地图上的物资标记。
	 * @param notNeedFilter true 不经过过滤显示全部，否则只显示过滤后的结果
	 * @param moveMap true表示需要调整到合适的位置来显示
	 * @param locateMe true表示包含了自己的位置
	 */
	private void refreshGoodsMarkers(boolean notNeedFilter, boolean moveMap, boolean locateMe) {
		// notNeedFilter true uses all goods and false uses the filtered list. overlayItems is
		// replaced in both cases.
		ArrayList<GoodsEntity> goodses = notNeedFilter? allGoods.getDataList(): filteredGoods.getDataList();
		
		// 显示符合要求的结果
		overlayItems.clear();
		
		if (goodses.size() > 0) {
			overlayItems.addAll(MapHelper.toGoodsItems(goodses));
		}

		if (moveMap) {
			List<LatLng> latLngs = null;
			if (notNeedFilter) {
				latLngs = new ArrayList<LatLng>(getGoodsLatLngs());
			} else {
				latLngs = MapHelper.toGoodsPoints(goodses);
			}
			
			// With locateMe, the event and user positions join the entity points so the camera
			// frames them together. For example, 3 filtered goods plus an event and a fix give 5
			// points to fit.
			if (locateMe) { // 如果需要，则添加我当前的位置
				if (locationMeta != null) {
					latLngs.add(new LatLng(locationMeta.getLatitude(), locationMeta.getLongitude()));
				}
				if (locationHelper.getLocation() != null) {
					latLngs.add(new LatLng(locationHelper.getLocation().getLatitude(),
							locationHelper.getLocation().getLongitude()));
				}
			}
						
			MapHelper.moveCameraToFit(map, latLngs, null, 
					notNeedFilter?100:200, true); 
		} else {
			// Without a camera move the clusters are redrawn directly. When the camera does move,
			// the camera-change listener calls refreshClusters as the map changes.
			markerManager.refreshClusters(null); // 强制重新刷新显示标记
		}
	}
	
	/**
	 * 刷新地图上的人员标记。
	 * @param notNeedFilter true 不经过过滤显示全部，否则只显示过滤后的结果
	 * @param moveMap true表示需要调整到合适的位置来显示
	 * @param locateMe true表示包含了自己的位置
	 */
	private void refreshWorkerMarkers(boolean notNeedFilter, boolean moveMap, boolean locateMe) {
		// Same steps as refreshGoodsMarkers, applied to workers and the worker point cache.
		ArrayList<SocialWorkerEntity> workers = notNeedFilter? allWorkers.getDataList() : filteredWorkers.getDataList();
		
		overlayItems.clear();
		if (workers.size() > 0) {
			overlayItems.addAll(MapHelper.toWorkerItems(workers));
		}
		
		if (moveMap) {
			List<LatLng> latLngs = null;
			if (notNeedFilter) {
				latLngs = new ArrayList<LatLng>(getWorkerLatLngs());
			} else {
				latLngs = MapHelper.toWorkerPoints(workers);
			}
			if (locateMe) { // 如果需要，则添加我当前的位置
				if (locationMeta != null) {
					latLngs.add(new LatLng(locationMeta.getLatitude(), locationMeta.getLongitude()));
				}
				if (locationHelper.getLocation() != null) {
					latLngs.add(new LatLng(locationHelper.getLocation().getLatitude(),
							locationHelper.getLocation().getLongitude()));
				}
			}
						
			MapHelper.moveCameraToFit(map, latLngs, null, 
					notNeedFilter? 100 : 200, true); 
		} else {
			markerManager.refreshClusters(null); // 强制重新刷新显示标记
		}
	}
	
	/**
	 * 让地图镜头移动到指定的物资。
	 * @param goods 要显示的物资
	 */
	private void moveToGoods(GoodsEntity goods) {
		LatLng goodsLatLng = null;
		// The coordinate text is "longitude,latitude". For example, "120.1,30.2" becomes
		// LatLng(30.2, 120.1). A null coordinate, or one that does not split into exactly two
		// parts, leaves the camera unchanged.
		String coordinate = goods.getCoordinate();
		if (coordinate != null) {
			String[] coords = coordinate.split(",");
			if (coords.length == 2) {
				goodsLatLng = new LatLng(Double.parseDouble(coords[1]), Double.parseDouble(coords[0]));
			} 
		} 
			
		if (goodsLatLng == null) {
			return;
		}
		
		// The zoom is at least 14: at 11 it becomes 14, and at 16 it stays 16. GoodsMarkerCallback
		// with the goods is passed as the animation callback.
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(goodsLatLng, Math.max(14, zoomLevel)), 
				new GoodsMarkerCallback(this, goods));
	}
	
	/**
	 * 让地图镜头移动到指定的工作者位置。
	 * @param worker 要显示的人员
	 */
	private void moveToWorker(SocialWorkerEntity worker) {
		LatLng workerLatLng = null;
		String coordinate = worker.getCoordinate();
		if (coordinate != null) {
			String[] coords = coordinate.split(",");
			if (coords.length == 2) {
				// Same "longitude,latitude" parsing and minimum zoom of 14 as moveToGoods, with
				// SocialWorkerMarkerCallback as the callback.
				workerLatLng = new LatLng(Double.parseDouble(coords[1]), Double.parseDouble(coords[0]));
			} 
		} 
			
		if (workerLatLng == null) {
			return;
		}
		
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(workerLatLng, Math.max(14, zoomLevel)), 
				new SocialWorkerMarkerCallback(this, worker));
	}
	
	

	/**
	 * 显示搜索物资的结果。
	 */
	private void showGoodsResult() {
		// Within the result panel, the adapter's onDataChanged decides whether the list or the
		// no-result view is shown.
		goodsShortcutsLayout.setVisibility(View.GONE);
		goodsResultLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示搜索人员的结果。
	 */
	private void showWorkerResult() {
		workerShortcutsLayout.setVisibility(View.GONE);
		workersResultLayout.setVisibility(View.VISIBLE);		
	}
	
	/**
	 * 切换功能区模块。
	 * @param pMode 1表示人员，2表示物资
	 * @param refreshMarkers true表示需要立刻刷新位置
	 */
	private void switchMode(int pMode, boolean refreshMarkers) {
		// mode is stored first because every handler reads it. bringToFront draws the active tab
		// over the other one, and setActivated picks its tint from the list set in initViews. When
		// refreshing, notNeedFilter is !hasDestination: all entities without an event, the
		// filtered list (empty at start) with one, plus own positions. Values other than 1 and 2
		// only set mode, and the mode-based handlers then do nothing.
		mode = pMode;
		if (mode == 1) {
			searchWorkerTab.bringToFront();
			searchWorkerTab.setActivated(true);
			searchGoodsTab.setActivated(false);
			
			workersLayout.setVisibility(View.VISIBLE);
			goodsLayout.setVisibility(View.GONE);
			if (refreshMarkers) {
				refreshWorkerMarkers(!hasDestination, true, true);
			}
		} else if (mode == 2) {
			searchGoodsTab.bringToFront();
			searchWorkerTab.setActivated(false);
			searchGoodsTab.setActivated(true);
			
			workersLayout.setVisibility(View.GONE);
			goodsLayout.setVisibility(View.VISIBLE);
			if (refreshMarkers) {
				refreshGoodsMarkers(!hasDestination, true , true);
			}
		}
	}
	
	/*============================= 重写父类的生命周期 ==============================*/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Read before super.onCreate, because initViews and setupFloatMenu use it to decide on the
		// right button and the contacts entry.
		currentUser = MyApplication.getInstance(this).getCurrentUser();
		
		super.onCreate(savedInstanceState);
		
		setupPermissionObserver();
		
		// Runs last. It needs locationMeta from initData, and the map, views and markerManager
		// created in initViews.
		initSearchData();
	}	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The AMap MapView relies on the activity forwarding its save, pause, resume and destroy
		// callbacks, which these overrides do.
		mapView.onSaveInstanceState(outState);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Location updates stop before the fetcher is destroyed.
		locationHelper.stopLocation();
		mapView.onDestroy();
		locationHelper.destroy();
	}
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	

	@Override
	protected DataFromServer queryData(String... params) {
		// Returns null; no server query is made from this screen.
		return null;
	}
}
