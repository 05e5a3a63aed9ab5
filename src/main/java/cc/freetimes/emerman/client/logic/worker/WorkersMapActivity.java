/*
 * Map screen that shows social workers as clustered markers over town outlines, with keyword
 * search, shortcut filters and a marker for my own position. Workers come from the application's
 * worker cache into allWorkers. filterWorkers and filterWorkersByIds fill filteredWorkers, whose
 * list is the one the result adapter shows. refreshMarkers refills the markerItems list that
 * MapMarkerManager clusters and fits the camera to the chosen set. Camera events drive cluster
 * updates and town-outline visibility. A tap on a result row or a one-worker cluster calls
 * moveToWorker, whose MoveFinishCallback opens that worker's info window. Location fixes arrive
 * through LocationFetcher and update my marker and the list's distances.
 */
package cc.freetimes.emerman.client.logic.worker;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import cc.freetimes.emerman.server.dto.UserElementEntity;
import cc.freetimes.emerman.server.logic.safelq.dto.SocialWorkerEntity;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MultiPointOverlayOptions;
import com.amap.api.maps.model.Polygon;
import com.selsatec.android.AppUtils;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.framework.dto.DataFromServer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class WorkersMapActivity extends DataLoadableActivity {
	
	private final String tag = WorkersMapActivity.class.getSimpleName();
	
	private MapView mapView;
	// 地图控制器
	private AMap aMap;
	// 地图下方的阴影(点击返回)
	private TextView bottomBackText;
	// 我的位置按钮
	private ImageView locationButton;
	// 总览按钮
	private ImageView overviewButton;
	
	// 存储检索框中的字符串
	private SearchEditText searchEditText;
	// 查询按钮（放大镜）
	private Button searchButton;
	
	/**
	 * Its cached fix, read through getLocation, decides whether the location button moves the
	 * camera at once or waits for the next callback.
	 */
	private LocationFetcher locationHelper;
	
	// 当前角色用户信息
	UserElementEntity userEntity;
	
	/**
	 * Created lazily on the first fix by updateMyMarker and only repositioned after that.
	 */
	private Marker myMarker;

	// 所有人员
	private ArrayListObservable<SocialWorkerEntity> allWorkers = null;
	// 经过筛选后的人员
	private ArrayListObservable<SocialWorkerEntity> filteredWorkers = null;

	// 镇、街道的多边形
	ArrayList<Polygon> polygons = null;
	// 下方的默认导航界面
	private FrameLayout shortcutsLayout;
	// 下方搜索结果的显示layout
	private LinearLayout searchResultLayout;
	// 查询框查询结果的listview
	private ListView resultListView;
	// 查询框中查询到的结果为空的layout
	private LinearLayout noResultLayout;
	
	private WorkerListAdapter workerAdapter;

	// 定位成功后是否移动到自己的位置
	private boolean moveToMyLocation = false;
	
	private MultiPointOverlayOptions workerPointOverlayOptions = new MultiPointOverlayOptions().icon(
	        BitmapDescriptorFactory.fromResource(R.drawable.badge_renyuan_red)).anchor(0.5f, 0.5f);
	
	// 点聚合
	List<ClusterItem> markerItems = new ArrayList<ClusterItem>();
	// 点聚合管理
	MapMarkerManager markerManager = null;
	// 人员坐标列表
	List<LatLng> workerLatLngs = null;

	/**
	 * Holds the zoom of the last finished camera move. onLocated resets it to 14, moveToWorker
	 * zooms to at least this value, and onCameraChangeFinish compares it with 12 to show or hide
	 * the town outlines.
	 */
	private float zoomLevel = 14;
	
	private LatLng centerLatLng = new LatLng(39.353, 114.226);

	@Override
	protected void initViews(Bundle savedInstanceState) {
		customTitleBarResId = R.id.workers_map_activity_titleBar;
		setContentView(R.layout.workers_map_activity);
		setTitle("人员分布");
		getCustomTitleBar().setLeftBackButtonVisible(true);

		mapView = (MapView) findViewById(R.id.workers_map_activity_MV);
		// 我的位置按钮
		locationButton = (ImageView) findViewById(R.id.workers_map_myself_location_IV);
		//总览按钮
		overviewButton = (ImageView) findViewById(R.id.workers_map_overview_IV);
		// 存储检索框中的字符串
		searchEditText = (SearchEditText) findViewById(R.id.main_search);
		// 查询按钮（放大镜）
		searchButton = (Button) findViewById(R.id.search_btn);
		// 地图下方的阴影(点击返回)
		bottomBackText = (TextView) findViewById(R.id.bottom_back_TV);
		// 下方的默认导航界面
		shortcutsLayout = (FrameLayout) findViewById(R.id.workers_map_shortcuts_FL);
		
		searchResultLayout = (LinearLayout) findViewById(R.id.workers_map_search_result_LL);
		
		// 查询到的人员结果
		resultListView = (ListView) findViewById(R.id.workers_map_result_listView);
		
		// 查询框中查询到的结果为空的layout
		noResultLayout = (LinearLayout) findViewById(R.id.workers_map_noResultLL);
		
		// Errors are only logged. Each received fix updates my marker and the list, but moves the
		// camera only when moveToMyLocation was set by the location button.
		locationHelper = new LocationFetcher(this, false) {
			@Override
			protected void onLocationError(String msg) {
				Log.d(tag, "【查看位置】" + msg);
			}

			@Override
			protected void onLocationReceived() {
				onLocated(moveToMyLocation);
			}
		};
		// 初始化定位
		
		mapView.onCreate(savedInstanceState);
		// mapView.onCreate has to run before getMap so the map is initialised before its UI
		// settings are changed.
		aMap = mapView.getMap();
		UiSettings settings = aMap.getUiSettings();
		settings.setZoomControlsEnabled(false);
		settings.setMyLocationButtonEnabled(false);
		settings.setScaleControlsEnabled(true);
		
		// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false即不显示定位图标
		aMap.setMyLocationEnabled(false);
		
		// The base class's own data loading is switched off. Workers are taken from the
		// application cache in initWorkerList instead.
		setLoadDataOnCreate(false);
		
		// The manager is given the markerItems list itself. refreshMarkers later clears and
		// refills that same list in place, so the field must not be reassigned.
		markerManager = new MapMarkerManager(aMap, markerItems, 50, getApplicationContext());
		
		// 初始化快捷功能菜单
		initFunctionMenu();
		
		// 展示默认界面
		showShortcutPanel();
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * These loading hooks do nothing and queryData returns null, because this screen gets its data
	 * in initWorkerList.
	 */
	@Override
	protected void initData() {
	}

	@Override
	protected DataFromServer queryData(String... params) {
		return null;
	}

	@Override
	protected void refreshToView(Object result) {
	}

	@Override
	protected void initListeners() {

		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			
			public void onCameraChange(CameraPosition cameraPosition) {
				markerManager.onCameraChange(cameraPosition);
			}
			
			public void onCameraChangeFinish(CameraPosition cameraPosition) {
				if (cameraPosition != null) {
					// Any finished camera move turns the location icon back to black, including
					// the move started by the location button that turned it red.
					locationButton.setImageResource(R.drawable.chatting_location_gps_black);
					zoomLevel = cameraPosition.zoom;
					// Below zoom 12 the town outlines are shown; at 12 or above they are hidden.
					// For example, zoom 11.5 shows them and zoom 14 hides them.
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
				// This is forwarded to the cluster manager even when cameraPosition is null, after
				// the outline update.
				markerManager.onCameraChangeFinish(cameraPosition);
			}
		});
		
		/*
		 * marker点击框点击事件
		 */
		aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
			public void onInfoWindowClick(Marker marker) {
				marker.hideInfoWindow();
			}
		});
		aMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter(this));
		markerManager.setOnClusterClickListener(new ClusterClickListener() {
			public void onClusterClick(Marker marker, List<ClusterItem> clusterItems) {
				// A cluster holding one worker moves the camera to that worker, found in the
				// application worker cache. A larger cluster lists its members in the result panel
				// instead. For example, a cluster of 3 items gives 3 ids to filterWorkersByIds.
				if (clusterItems.size() == 1) {
					String id = ((MarkerItem) clusterItems.get(0)).getId();
					SocialWorkerEntity worker = MyApplication.getInstance(WorkersMapActivity.this).getWorkerCache().findById(id);
					moveToWorker(worker);
				} else {
					List<String> ids = new ArrayList<String>();
					for (ClusterItem item : clusterItems) {
						ids.add(((MarkerItem)item).getId());
					}
					filterWorkersByIds(ids);
				}
			}
		});
		
		// 设置定位按钮的监听
		locationButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				locationButton.setImageResource(R.drawable.chatting_location_gps_red);
				// With no fix yet, moveToMyLocation makes the next location callback move the
				// camera; otherwise the camera moves to the cached fix at once.
				if (locationHelper.getLocation() == null) {// 当前尚未定位到
					moveToMyLocation = true;
					locationHelper.startLocation();
				} else {// 之前已定位过
					onLocated(true);
				}
			}
		});
		
		// 返回默认导航界面
		overviewButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Going back to the overview restores the shortcut panel, shows all workers, fits
				// the camera to them and clears the keyword.
				showShortcutPanel();
				// 刷新Marker(所有人员)
				refreshMarkers(true, true);
				
				// 清空搜索框内的内容
				searchEditText.setText(null);
			}
		});
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String keyword = searchEditText.getText().toString();
				// An empty keyword is ignored. The soft keyboard is hidden only when the input
				// method reports that it is active.
				if (keyword.length() > 0) {
					InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				    if (inputMethodManager.isActive()){
				    	//关闭软键盘
				        inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				    }
					filterWorkers(keyword);
				}
			}
		});
		
		searchEditText.setOnSearchClickListener(new SearchEditText.OnSearchClickListener() {
			
			@Override
			public void onSearchClick(View v, String text) {
				// Same search as the magnifier button, triggered from the edit text's own search
				// action. An empty text is ignored.
				if (text.length() > 0) {
					filterWorkers(text);
				}
			}
		});
		
		// 点击阴影返回
		bottomBackText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The shadow only does something while the result panel is visible. In that case
				// it resets to the full worker view just like the overview button.
				if (searchResultLayout.getVisibility() == View.VISIBLE) {
					showShortcutPanel();
					// 刷新Marker(所有人员)
					refreshMarkers(true, true);
					
					// 清空搜索框内的内容
					searchEditText.setText(null);
				}
				
			}
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The current user is read before super.onCreate, so it is already set for any base-class
		// setup and for ShowInfoWindowTask's name masking.
		userEntity = MyApplication.getInstance(this).getCurrentUser();
		super.onCreate(savedInstanceState);
		// When the permission is granted, location starts. When it is refused, a warning toast
		// names the missing permissions.
		registerPermissionCallbacks();
		
		// This relies on aMap, resultListView and the other views assigned in initViews already
		// being set.
		initWorkerList();

		reloadOnResume = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Location updates are stopped before the map and the fetcher are destroyed.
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	
	/**
	 * 模糊查询
	 * @param filterCriteria
	 */
	private void filterWorkers(String filterCriteria) {
		// Each field is matched two ways: its pinyin, lowercased, must contain the lowercased
		// keyword, or its raw text must contain the keyword case-sensitively. Sex becomes 男 for
		// "1" and 女 for anything else, and its raw form must equal the keyword exactly. The
		// address searched here is the formatted address, while the info-window snippet uses the
		// usual address.
		filteredWorkers.clear();
		for (SocialWorkerEntity worker : allWorkers.getDataList()) {
			String namePinyin = PinyinConverter.toPinyin(worker.getName());
			String typePinyin = PinyinConverter.toPinyin(worker.getType());
			String skill = worker.getSkill()!=null ? worker.getSkill() : "";
			String skillPinyin = PinyinConverter.toPinyin(skill);
			String usualAddr = worker.getFormat_addr() != null ? worker.getFormat_addr() : "";
			String usualAddrPinyin = PinyinConverter.toPinyin(usualAddr);
			String sex = "1".equals(worker.getSex()) ? "男" : "女";
			String sexPinyin = PinyinConverter.toPinyin(sex);
			String town = worker.getTown() != null ? worker.getTown() : "";
			String townPinyin = PinyinConverter.toPinyin(town);
			
			if (namePinyin.toLowerCase().contains(filterCriteria.toString().toLowerCase())
					|| worker.getName().contains(filterCriteria.toString())
			        || typePinyin.toLowerCase().contains(filterCriteria.toString().toLowerCase())
			        || worker.getType().contains(filterCriteria.toString())
			        || skillPinyin.toLowerCase().contains(filterCriteria.toString().toLowerCase())
			        || skill.contains(filterCriteria.toString())
			        || sexPinyin.toLowerCase().contains(filterCriteria.toString().toLowerCase())
			        || sex.equals(filterCriteria.toString())
			        || townPinyin.toLowerCase().contains(filterCriteria.toString().toLowerCase())
			        || town.contains(filterCriteria.toString())
			        || usualAddrPinyin.toLowerCase().contains(filterCriteria.toString().toLowerCase())
			        || usualAddr.contains(filterCriteria.toString())) {
				filteredWorkers.add(worker);
			}
		}
		// The adapter is refreshed first, then the result panel is shown, then the markers are
		// rebuilt from only the matches with the camera fitted to them.
		workerAdapter.notifyDataSetChanged();
		showSearchResults();
		refreshMarkers(false, true);
	}

	/**
	 * 根据id查询
	 * @param ids
	 */
	private void filterWorkersByIds(List<String> ids) {
		// Results follow the order of ids. An id given twice adds its worker twice, and an id with
		// no matching worker adds nothing.
		filteredWorkers.clear();
		for (String id : ids) {
			for (SocialWorkerEntity worker : allWorkers.getDataList()) {
				if (worker.getId().equals(id)) {
					filteredWorkers.add(worker);
				}
			}
			
		}
		workerAdapter.notifyDataSetChanged();
		showSearchResults();
		refreshMarkers(false, true);
	}
	
	/**
	 * Expects a fix to exist. Both callers reach this only after a location is received, or when
	 * getLocation is non-null. The adapter is refreshed so that distanceTo uses the new position.
	 * moveToMyLocation is cleared, so later fixes only move the marker and not the camera.
	 */
	private void onLocated(boolean doAfterLocated) {
		AMapLocation aMapLocation = locationHelper.getLocation();
		workerAdapter.notifyDataSetChanged();
		Log.i(tag, "【查看位置】已成功定位到我的位置：" + aMapLocation);
		if (doAfterLocated) {
			zoomLevel = 14f;
			moveCamera(aMapLocation.getLatitude(), aMapLocation.getLongitude());
		}
		updateMyMarker(aMapLocation.getLatitude(), aMapLocation.getLongitude());
		moveToMyLocation = false;
	}
	
	private LatLng getMyLatLng() {
		AMapLocation aMapLocation = locationHelper.getLocation();
		return aMapLocation != null ? new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()) : null;
	}
	
	/**
	 * Built from allWorkers on first use and never rebuilt afterwards, so it reflects the worker
	 * list as it was at that moment.
	 */
	private List<LatLng> getWorkerLatLngs() {
		if (workerLatLngs == null) {
			workerLatLngs = MapHelper.toWorkerPoints(allWorkers.getDataList());
		}
		return workerLatLngs;
	}

	private void initWorkerList() {
		polygons = MapHelper.addTownPolygons(this, aMap);
		allWorkers = MyApplication.getInstance(this).getWorkerCache().getWorkers(this, false);

		filteredWorkers = new ArrayListObservable<SocialWorkerEntity>();

		workerAdapter = new WorkerListAdapter(this, false, filteredWorkers) {
			@Override
			protected float distanceTo(LatLng targetLatLng) {
				LatLng myLatLng = getMyLatLng();
				if (myLatLng != null) {
					return AMapUtils.calculateLineDistance(targetLatLng, myLatLng);
				} else {
					return -1;
				}
			}
			@Override
			protected void onDataChanged() {
				// Switches between the list and the no-result layout, depending on whether the
				// filter left any workers.
				if (filteredWorkers.getDataList().size() > 0) {
					resultListView.setVisibility(View.VISIBLE);
					noResultLayout.setVisibility(View.GONE);
				} else {
					resultListView.setVisibility(View.GONE);
					noResultLayout.setVisibility(View.VISIBLE);
				}
			}
			@Override
			protected void onItemClick(SocialWorkerEntity worker) {
				moveToWorker(worker);
			}
		};
		// The adapter shares filteredWorkers' own list, so the clear and add calls in the filter
		// methods are what the list displays after notifyDataSetChanged.
		workerAdapter.setDataList(filteredWorkers.getDataList());
		resultListView.setAdapter(workerAdapter);

		// moveToMyLocation is still false here, so the camera always fits all workers on first load.
		refreshMarkers(true, !moveToMyLocation);
	}

	private void registerPermissionCallbacks() {
		PermissionHelper.requestLocationPermission(this, new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				locationHelper.startLocation();
			}
		}, new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				@SuppressWarnings("unchecked")
				List<String> missingPermissions = (List<String>) arg;
				// Fills the permission-setting text with the app name and the list of permissions
				// that were refused.
				String msg = MessageFormat.format(getResString(R.string.rb_permission_setting_content), AppUtils.getAppName(WorkersMapActivity.this), missingPermissions);
				Log.w(tag, "【查看位置】" + msg);
				WidgetUtils.showToast(WorkersMapActivity.this, msg, WidgetUtils.ToastType.WARN);
			}
		});
	}
	
	private void initFunctionMenu() {
		new FunctionMenu(this, shortcutsLayout) {
			@Override
			protected void onFunctionClicked(int position) {
				// The title of the tapped shortcut is used as the search keyword, so it goes
				// through the same matching as typed text.
				String key = getFunctionsData().get(position).getTitle();
				filterWorkers(key);
			}
		};
	}
	
	private void moveCamera(double lat, double lng) {
		if (aMap != null) {
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoomLevel));
		}
	}

	/**
	 * 在地图上显示或移动我的位置标记
	 */
	private void updateMyMarker(double lat, double lng) {
		if (myMarker == null) {
			// The anchor 0.5, 1.0 puts the bottom centre of the pin icon on the position. zIndex
			// 999 keeps it above the worker markers.
			MarkerOptions myMarkerOptions = new MarkerOptions().position(new LatLng(lat, lng)).anchor(0.5f, 1.0f)
			        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chatting_location_current_pin_icon)))
			        .draggable(true).zIndex(999);
			myMarker = aMap.addMarker(myMarkerOptions);
		}
		myMarker.setPosition(new LatLng(lat, lng));
	}

	private void refreshMarkers(boolean searchAll, boolean moveCamera) {
		// searchAll chooses between all workers and the current filter result. markerItems is
		// refilled in place so that the cluster manager sees the change.
		ArrayList<SocialWorkerEntity> workers = searchAll ? allWorkers.getDataList() : filteredWorkers.getDataList();
		
		markerItems.clear();
		markerItems.addAll(MapHelper.toWorkerItems(workers));
		
		if (moveCamera) {
			// Points for all workers come from the cached getWorkerLatLngs. Points for a filtered
			// set are recomputed on every call. The fit passes 100 for all workers and 200 for a
			// filtered set.
			List<LatLng> latLngs = searchAll ? getWorkerLatLngs() : MapHelper.toWorkerPoints(workers);
			MapHelper.moveCameraToFit(aMap, latLngs, null, searchAll ? 100 : 200, true);
		}
	}
	
	private void showShortcutPanel() {
		// The shadow is only visible together with the result panel, and that is what lets a tap
		// on it lead back to this panel.
		shortcutsLayout.setVisibility(View.VISIBLE);
		searchResultLayout.setVisibility(View.GONE);
		bottomBackText.setVisibility(View.GONE);
	}

	private void showSearchResults() {
		shortcutsLayout.setVisibility(View.GONE);
		searchResultLayout.setVisibility(View.VISIBLE);
		bottomBackText.setVisibility(View.VISIBLE);
	}
	
	private void moveToWorker(SocialWorkerEntity worker) {
		// The coordinate string is read as "longitude,latitude". For example, "114.2,39.3" becomes
		// LatLng(39.3, 114.2). A null string, or one without exactly two parts, leaves the camera
		// where it is.
		String coordinateStr = worker.getCoordinate();
		LatLng coordinate = null;
		if (coordinateStr != null) {
			String[] parts = coordinateStr.split(",");
			if (parts.length == 2) {
				coordinate = new LatLng(Double.parseDouble(parts[1]), Double.parseDouble(parts[0]));
			}
		}
		if (coordinate == null) {
			return;
		}
		// The zoom is at least 14 and keeps any closer current zoom. For example, 16 stays 16 and
		// 10 becomes 14. When the move finishes, the callback opens this worker's info window.
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinate, Math.max(14f, zoomLevel)), new MoveFinishCallback(this, worker));
		
	}
}
