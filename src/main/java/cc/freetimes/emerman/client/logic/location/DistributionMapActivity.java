/*
 * Shows a map screen with town boundaries, a marker for a location passed in the intent, and the
 * user's own GPS fix. initViews creates the AMap view and draws the town polygons from a GeoJSON
 * asset. initData reads the LocationMeta that showLocationInfo later places on the map. queryData
 * turns the cached social worker list into a JSON string, and refreshToView parses it back and
 * plots the workers as a multi-point overlay. zoomLevel and the single reused locationMarker are
 * shared by every camera move and marker update.
 */
package cc.freetimes.emerman.client.logic.location;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import common.util.text.mask.AssetUtil;

import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.util.ActivityNavigator;
import cc.freetimes.emerman.client.logic.location.impl.LocationFetcher;
import cc.freetimes.emerman.client.permission.PermissionHelper;
import cc.freetimes.emerman.server.logic.safelq.dto.SocialWorkerEntity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MultiPointItem;
import com.amap.api.maps.model.MultiPointOverlay;
import com.amap.api.maps.model.MultiPointOverlayOptions;
import com.amap.api.maps.model.PolygonOptions;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.AppUtils;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 查看人员分布图
 */
public class DistributionMapActivity extends DataLoadableActivity {

	private final String TAG = DistributionMapActivity.class.getSimpleName();	// 日志标记
    private TextView titleView;
    private TextView messageView;
    private ImageView myLocationButton;

	// message to be displayed
	private LocationMeta locationMeta;

	private MapView mapView;

	private AMap aMap;
	private LocationFetcher locationFetcher;

    /* UI elements */
    private Button rightButton = null;

	/**
	 * Every moveCamera call uses this value; it follows the user's zoom when the camera stops and
	 * is set to 14 when the my-location button is pressed.
	 */
	private float zoomLevel = 10;	// default zoom level

	// default location
	double defaultLatitude = 39.3533805;
	/**
	 * The camera goes to this default point once the town boundaries are drawn.
	 */
	double defaultLongitude = 114.2260000;

    /**
     * mapping location info to UI fields
     */
    private void showLocationInfo()
    {
    	// With no meta, the text views keep their layout text and no marker is drawn.
    	if(locationMeta != null)
    	{
    		double longitude = locationMeta.getLongitude();
			double latitude = locationMeta.getLatitude();
    		// A blank title falls back to a resource string. A blank content falls back to the
    		// coordinates, so longitude 114.2 and latitude 39.3 show as "经度:114.2 纬度:39.3".
    		String title = com.selsatec.epc.common.util.TextUtil.isEmpty(locationMeta.getLocationTitle(), true) ? getResString(R.string.general_location_desc) : locationMeta.getLocationTitle();
            String content = com.selsatec.epc.common.util.TextUtil.isEmpty(locationMeta.getLocationContent(), true) ? "经度:" + longitude + " 纬度:" + latitude : locationMeta.getLocationContent();
            titleView.setText(title);
            messageView.setText(content);

    		// update marker position
    		updateMarkerPosition(latitude, longitude);
    	}
    }

    private void requestLocationPermission() {
		// When permission is granted, the first observer starts the fetcher, whose fixes arrive
		// through onLocationReceived.
		PermissionHelper.requestLocationPermission(DistributionMapActivity.this, new Observer() {
					@Override
					public void update(Observable observable, Object data) {
						locationFetcher.startLocation();
					}
				}, new Observer() {
					@Override
					public void update(Observable o, Object arg) {
						// The denial observer expects its argument to be the list of missing
						// permission names; the list is formatted into the message after the app
						// name.
						List<String> noPermissions = (List<String>) arg;
						String errorMsg = MessageFormat.format(getResString(R.string.rb_permission_setting_content), AppUtils.getAppName(DistributionMapActivity.this), noPermissions) ;

						Log.w(TAG, "【查看位置】" + errorMsg);

						WidgetUtils.showToast(DistributionMapActivity.this, errorMsg, WidgetUtils.ToastType.WARN);
					}
				}
		);
	}

    /**
     * Does nothing until aMap exists, and keeps the current zoomLevel instead of resetting it.
     */
    private void moveCamera(double latitude, double longitude)
    {
    	// move to location position
		if(aMap != null)
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoomLevel));
    }
    /**
     * Only one marker is ever created; later calls only move it, so the viewed location and the
     * user's fix share it.
     */
    private Marker locationMarker;
    private void updateMarkerPosition(double latitude, double longitude)
    {
    	// 重新绘制标记
    	if(locationMarker == null)
    	{
    		// Unlike moveCamera, this has no null check, so aMap must already be set.
    		locationMarker = aMap.addMarker(new MarkerOptions()
			.position(new LatLng(latitude, longitude))
			.anchor(0.5f, 1.0f)
			.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.chatting_location_current_pin_icon)))
			.draggable(true)
			.zIndex(999)
			);
    	}

		locationMarker.setPosition(new LatLng(latitude, longitude));

		// 移动Camera
		moveCamera(latitude, longitude);
    }
    /**
     * The fix must be non-null here, since its coordinates are read without a check.
     */
    private void moveToMyLocation(boolean moveMap) {
    	AMapLocation location = locationFetcher.getLocation();
    	Log.i(TAG, "【查看位置】已成功定位到我的位置：" + location);
    	
    	// 移动到我的定位位置
    	if(moveMap)
    		moveCamera(location.getLatitude(), location.getLongitude());
		
    	// update location of marker; a fix that just arrives leaves a viewed location where it is
    	if(moveMap || locationMeta == null)
    		updateMarkerPosition(location.getLatitude(), location.getLongitude());
    }

	/**
	 * Reads a GeoJSON FeatureCollection and adds one polygon per feature. Colors are taken from
	 * the palette in order and never wrap, so the asset must hold at most twelve features.
	 */
	private void drawTownBoundaries()
	{
		JSONObject townsBoundaries = AssetUtil.loadJsonFromAssets(this, "map/lq_towns.json");
		JSONArray features = townsBoundaries.getJSONArray("features");

		// An alpha of 150 out of 255 keeps the map visible under each filled town.
		int[] fillColors = new int[] { Color.argb(150, 53, 204, 200), Color.argb(150, 99, 219, 172), Color.argb(150, 25, 153, 224), Color.argb(150, 69, 214, 111),
				Color.argb(150, 243, 167, 101), Color.argb(150, 153, 230, 110), Color.argb(150, 248, 96, 144), Color.argb(150, 42, 79, 109),
				Color.argb(150, 250, 87, 91), Color.argb(150, 240, 214, 104), Color.argb(150, 192, 208, 219), Color.argb(150, 192, 208, 219) };
		int idx = 0;

		for(Object fObj : features)
		{
			PolygonOptions rectOptions = new PolygonOptions();
			rectOptions.strokeWidth(1).strokeColor(Color.WHITE).fillColor(fillColors[idx++]);
			JSONObject feature = (JSONObject)fObj;

			// 提取属性
			Object geometry = feature.get("geometry"), properties = feature.get("properties");

			if(properties != null)
			{
				JSONObject props = (JSONObject)properties;
				// 名字
				String name = props.getString("name");
				System.out.println("---123:" + name);
			}

			if(geometry != null)
			{
				JSONObject geometryObj = (JSONObject)geometry;
				JSONArray coordinates = geometryObj.getJSONArray("coordinates");
				// 取边界的第一个环作为多边形顶点
				for(Object c : coordinates.getJSONArray(0))
				{
					JSONArray cs = (JSONArray)c;
					// GeoJSON stores each position as [longitude, latitude], so index 1 is the
					// latitude.
					double latitude = cs.getDoubleValue(1), longitude = cs.getDoubleValue(0);
					// add polygon vertex
					rectOptions.add(new LatLng(latitude, longitude));
				}
			}
			// A feature without geometry still adds a polygon, but one with no vertices.
			aMap.addPolygon(rectOptions);

		}

		// move to default location
		moveCamera(defaultLatitude, defaultLongitude);
	}

	@Override
	protected void initData() {
		// 从意图记录中获取信息
        List<Object> records = ActivityNavigator.getLocationMetaExtras(getIntent());
        // The intent must carry at least one record, and the first must be a LocationMeta, or this
        // get or cast throws.
        this.locationMeta = (LocationMeta)records.get(0);
	}

	@Override
    protected void initListeners() {
		// re-position to myself
		// change camera listener
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			@Override
			public void onCameraChangeFinish(CameraPosition position) {
				if (position != null) {
					// When any camera movement finishes, the button goes back to the black icon
					// and the zoom the user left is stored.
					myLocationButton.setImageResource(R.drawable.chatting_location_gps_black);

					zoomLevel = position.zoom;
				}
			}

			@Override
			public void onCameraChange(CameraPosition position) {
			}
		});

		myLocationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The red icon shows that a jump to the user's position was requested.
				myLocationButton.setImageResource(R.drawable.chatting_location_gps_red);
				AMapLocation location = locationFetcher.getLocation();

				// With no fix yet, this only starts locating. The arriving fix goes through
				// moveToMyLocation(false), so it moves the marker only when no meta location is
				// shown, and the camera stays put.
				if(location == null)
					locationFetcher.startLocation();
				else
				{
					// The zoom is set before the move, because moveCamera reads zoomLevel.
					zoomLevel = 14.0f;
					moveToMyLocation(true);
				}

			}
		});
    }

    /**
     * build view elements
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
    	// 位置信息布局
    	customTitleBarResId = R.id.chatting_view_location_activity_titleBar;
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.chatting_view_location_activity);
        
        setTitle("位置信息");
        
        // 设置按钮
        rightButton = getCustomTitleBar().getRightGeneralButton();
        rightButton.setVisibility(View.GONE);
        rightButton.setText("");
        rightButton.setBackgroundResource(R.drawable.common_title_btn_more);
        
        // 构建地图
        mapView = (MapView)findViewById(R.id.chatting_view_location_activity_map);
        
        // 文字描述信息
        
        titleView = (TextView)findViewById(R.id.chatting_view_location_activity_tv_title);
        messageView = (TextView)findViewById(R.id.chatting_view_location_activity_tv_message);
        myLocationButton = (ImageView)findViewById(R.id.chatting_view_location_activity_iv_back_myself_location);

		final ImageView ivNavigationTo = (ImageView)findViewById(R.id.chatting_view_location_activity_ivNavigationTo);

        // 位置获取器
		locationFetcher = new LocationFetcher(DistributionMapActivity.this, false) {

			@Override
			protected void onLocationReceived() {
				moveToMyLocation(false);
			}

			@Override
			protected void onLocationError(String errorInfo) {
				Log.d(TAG, "【查看位置】" + errorInfo);
			}
		};

		// 创建地图
		mapView.onCreate(savedInstanceState);
		// getMap is called only after mapView.onCreate, as the AMap MapView requires.
		aMap = mapView.getMap();
		// 界面的控制,不显示自带的放大缩小
		aMap.getUiSettings().setZoomControlsEnabled(false);
		// 不显示自带的定位按钮
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.getUiSettings().setScaleControlsEnabled(true);
		// The built-in location layer stays off; the user's fix is shown with locationMarker
		// instead.
		aMap.setMyLocationEnabled(false);

		// 绘制小区域
		drawTownBoundaries();
    }

	/**
	 * 监听默认的后退按钮
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		finish();
	}
    
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // 请求定位权限，并且显示位置信息
        requestLocationPermission();
        // The permission request returns at once, so the intent's location is shown now, and fixes
        // may move the marker later.
        showLocationInfo();
    }

	/**
	 * 处理页面销毁
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 停止定位
		locationFetcher.stopLocation();

		// 处理地图销毁
		mapView.onDestroy();

		// 处理定位销毁
		locationFetcher.destroy();
	}

	/**
	 * 处理主页面暂停
	 */
    @Override
	public void onPause() {
		super.onPause();
		// The MapView must get each lifecycle call of the activity to pause and resume its
		// rendering.
		mapView.onPause();
	}

	/**
	 * 处理主页面重新运行开始
	 */
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}
    
    /**
	 * 保存页面状态
	 */
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		 // 在activity执行onSaveInstanceState时执行mapView.onSaveInstanceState (outState)，保存地图当前的状态
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected DataFromServer queryData(String... params) {
		// Workers come from the application's cache; the list is sent on as JSON text, and
		// refreshToView casts its result to String to read it back.
		ArrayList<SocialWorkerEntity> workers= MyApplication.getInstance(this).getWorkerCache().getWorkers(this, false).getDataList();

		DataFromServer dataFromServer = new DataFromServer();
		dataFromServer.setSuccess(true).setReturnValue(JSON.toJSONString(workers));

		return dataFromServer;
	}

	@Override
	protected void refreshToView(Object result) {
		Gson gson = new Gson();
		ArrayList<SocialWorkerEntity> entities = gson.fromJson((String)result, new TypeToken<ArrayList<SocialWorkerEntity>>(){}.getType());
		// Parsing null or "[]" yields no entities, and the branch below only logs a warning.
		if(entities != null && entities.size() > 0)
		{
			MultiPointOverlayOptions multiPointOverlayOptions = new MultiPointOverlayOptions();
			/* 计算自定义图标的Bitmap */
			final BitmapDescriptor aMarkerBitMap = BitmapDescriptorFactory.fromResource(R.drawable.badge_renyuan_red);
			/* 设置多点的显示图标 */
			multiPointOverlayOptions.icon(aMarkerBitMap);
			/* 设置多点的锚点 */
			multiPointOverlayOptions.anchor(0.5f, 0.5f);
			/* 将多点添加到地图上，并返回MultiPointOverlay对象 */
			MultiPointOverlay multiPointOverlay = aMap.addMultiPointOverlay(multiPointOverlayOptions);

			/* MultiPointItem对象列表，必填 */
			List<MultiPointItem> multiPointItems = new ArrayList<MultiPointItem>();
			for (SocialWorkerEntity entity : entities) {
				// A coordinate is "longitude,latitude": "114.2,39.3" gives latitude 39.3 and
				// longitude 114.2. Null values and values that don't split into exactly two parts
				// are skipped, but a non-numeric part makes parseDouble throw.
				String coordinate = entity.getCoordinate();
				if(coordinate == null)
					continue;	// 经纬度信息为空，则不处理
				String[] coordinates = coordinate.split(",");
				if(coordinates.length != 2)
					continue;	// 经纬度格式不正确，则不处理
				double latitude = Double.parseDouble(coordinates[1]), longitude = Double.parseDouble(coordinates[0]);
				/* 生成MultiPointItem对象 */
				MultiPointItem multiPointItem = new MultiPointItem(new LatLng(latitude, longitude));
				multiPointItem.setTitle(entity.getName());
				multiPointItem.setSnippet(entity.getType());
				multiPointItems.add(multiPointItem);
				MarkerOptions markerOptions = new MarkerOptions();
			}
			/* 给海量点设置好需要绘制的点数据 */
			multiPointOverlay.setItems(multiPointItems);

			/* 设置海量点点击事件回调 */
			AMap.OnMultiPointClickListener multiPointClickListener = new AMap.OnMultiPointClickListener() {
				// 海量点被点击时，回调函数
				@Override
				public boolean onPointClick(MultiPointItem pointItem) {
					// Returning true handles every point click here and does nothing more.
					return true;
				}
			};
			aMap.setOnMultiPointClickListener(multiPointClickListener);
		}
		else
			Log.w("查询人员列表", "服务端返回成功代码，但取得的数据条数却为0");
	}
}
