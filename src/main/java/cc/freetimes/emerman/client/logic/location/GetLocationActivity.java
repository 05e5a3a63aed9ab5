/*
 * Lets the user pick a location on an AMap map and returns it to the caller as a LocationMeta.
 * After location permission is granted, the LocationFetcher callback centres the camera and marker
 * on the device position and runs a nearby POI search. Each later camera stop caused by the user
 * triggers a reverse-geocode of the new map centre instead. Both searches refill the item list
 * held by poiListWrapper, put the current selectedPoi first and select row 0, which enables the
 * confirm button. The search button opens SearchLocationActivity, whose chosen PoiItem re-centres
 * the map and re-runs the nearby search, and confirm finishes with the adapter's selected entry.
 */
package cc.freetimes.emerman.client.logic.location;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.logic.location.util.LocationConverter;
import cc.freetimes.emerman.client.logic.location.util.OnLocationSelectListener;
import cc.freetimes.emerman.client.logic.location.impl.GetLocationPOIListUIWrapper;
import cc.freetimes.emerman.client.logic.location.impl.LocationFetcher;
import cc.freetimes.emerman.client.permission.PermissionHelper;
import cc.freetimes.emerman.client.util.DisplayUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.selsatec.android.AppUtils;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.framework.dto.DataFromServer;

import java.text.MessageFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 该界面用于打开一个地图，选择当前位置。
 */
public class GetLocationActivity extends DataLoadableActivity {

  private static final String TAG = GetLocationActivity.class.getSimpleName();
  /**
   * Cleared before each programmatic camera move. The next onCameraChangeFinish then skips the
   * reverse-geocode and sets it back to true, so only later moves trigger a new address search.
   */
  private boolean mapMoved = false; // 地图是否被动过，避免定位中心与选择后的不一致


  /**
   * Used by moveCamera for every animated move and updated from the camera after each user move,
   * so a zoom the user chose is kept when the map is re-centred.
   */
  private float zoomLevel = 14f;

  private MapView mapView;

  private Button leftButton;
  private Button rightButton;
  private ImageView locateButton;

  private AMap map;


  private ImageView centerPin;
  private ObjectAnimator pinAnimator;

  /**
   * Owns the POI list and its adapter; the search callbacks in this class write into its item list
   * directly and then select row 0.
   */
  private GetLocationPOIListUIWrapper poiListWrapper;

  // 定位
  private LocationFetcher locationHelper;

  // 当前的poi选择
  private PoiItem selectedPoi;

  /**
   * Created by the first updateCenterMarker call and only moved after that.
   */
  private Marker centerMarker;

  // 当前搜索
  private PoiSearch poiSearch;
  private PoiSearch.Query poiQuery;
  /**
   * Page count from the last POI result; searchPois stops once pageNum goes past it. It starts at
   * 0, which still allows the first page 0.
   */
  private int totalPages;
  /**
   * Zero-based page asked for by the latest searchPois: reset to 0 on a first query, otherwise
   * advanced by one.
   */
  private int pageNum;
  private PoiResultListener poiListener;

  private View.OnClickListener clickListener;

  private GeocodeSearch.OnGeocodeSearchListener geocodeListener;

  /**
   * Starts an asynchronous reverse-geocode of the point with a radius of 3000. The answer arrives
   * in geocodeListener, which replaces the list, and the list shows progress until then.
   */
  private void searchAddress(double latitude, double longitude) {
    GeocodeSearch geocodeSearch = new GeocodeSearch(this);
    geocodeSearch.getFromLocationAsyn(
        new RegeocodeQuery(new LatLonPoint(latitude, longitude), 3000, "autonavi")); // 开启异步逆地址编码
    geocodeSearch.setOnGeocodeSearchListener(geocodeListener);
    poiListWrapper.setContentType(GetLocationPOIListUIWrapper.ContentType.progress);
  }

  /**
   * 更新到当前的经纬度
   */
  private void moveToCurrentLocation() {
    // Expects a fix to be present: callers reach this from onLocationReceived or after checking
    // getLocation() for null.
    AMapLocation myLocation = locationHelper.getLocation();
    mapMoved = false;
    // The device position itself becomes the head of the list that the nearby search below builds.
    selectedPoi = LocationConverter.fromAMapLocation(myLocation);
    // An empty keyword with the city and a 10 km bound around the fix gives the POIs around the
    // user, starting again from page 0.
    searchPois(true, "", myLocation.getCity(), new LatLonPoint(myLocation.getLatitude(),
        myLocation.getLongitude()));
    moveCamera(myLocation.getLatitude(), myLocation.getLongitude());

    // 设置一个中心标志
    updateCenterMarker(myLocation.getLatitude(), myLocation.getLongitude());
  }

  /**
   * The first observer starts location once permission is granted. The second receives the denied
   * permission names and shows them, with the app name, in the list's no-data view. Both use
   * locationHelper and poiListWrapper, which must be set before this runs.
   */
  private void requestLocationPermission() {

    PermissionHelper.requestLocationPermission(this, new Observer() {
      @Override
      public void update(Observable observable, Object data) {
        locationHelper.startLocation();
      }
    }, new Observer() {
      @Override
      public void update(Observable observable, Object data) {
        List<String> permissionList = (List<String>) data;
        String message = MessageFormat
            .format(getResString(R.string.rb_permission_setting_content),
                AppUtils.getAppName(GetLocationActivity.this),
                permissionList);
        poiListWrapper.showNoData(message);
      }
    });
  }


  /**
   * 移动地图到指定的经纬度位置
   *
   * @param latitude  纬度坐标
   * @param longitude 经度坐标
   */
  private void moveCamera(double latitude, double longitude) {
    // Calls made before the map is obtained are ignored.
    if (map != null) {
      map.animateCamera(
          CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoomLevel));
    }
  }

  /**
   * 设置一个定位的标志
   *
   * @param latitude  纬度坐标
   * @param longitude 经度坐标
   */
  private void updateCenterMarker(double latitude, double longitude) {
    if (centerMarker == null) {
      LatLng latlng = new LatLng(latitude, longitude);
      // An anchor of 0.5, 0.6 centres the icon horizontally and puts the point a little below its
      // vertical middle; the marker is draggable.
      MarkerOptions options = new MarkerOptions()
          .position(latlng)
          .anchor(0.5f, 0.6f)
          .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
              .decodeResource(getResources(), R.drawable.chatting_location_current_flag_icon))).draggable(
              true);
      centerMarker = map.addMarker(options);
    }
    // 修改位置
    centerMarker.setPosition(new LatLng(latitude, longitude));
  }

  /**
   * 将“标志”抬起并放下一次，以示注意。
   */
  private void animatePin() {
    // Skipped while a bounce is still running, so several camera stops in quick succession do not
    // restart it mid-way.
    if (pinAnimator != null && !pinAnimator.isRunning()) {
      pinAnimator.start();
    }
  }

  private void disableConfirm() {
    rightButton.setTextColor(getResources().getColor(R.color.white_50transparent));
    rightButton.setEnabled(false);
  }

  /**
   * The disabled state is shown by a half-transparent text colour as well as by disabling the
   * button.
   */
  private void setConfirmEnabled(boolean enabled) {
    if (enabled) {
      rightButton.setTextColor(getResources().getColor(R.color.white));
      rightButton.setEnabled(true);
    } else {
      disableConfirm();
    }
  }

  /**
   * Builds a fresh query of 30 items per page on every call and tells poiListener whether this is
   * a first query, so it knows whether to clear the list. With firstQuery false the page is
   * advanced. For example, after a result with 3 pages, repeated calls ask for pages 1, 2 and 3,
   * and the next one returns without searching.
   */
  protected void searchPois(boolean firstQuery, String keyWord, String city, LatLonPoint position) {
    poiQuery = new PoiSearch.Query(keyWord, "", city);// 第一个参数表示查询关键字，
    // 第二个参数表示分类，可以为空字符串，第三个参数表示要查询的城市
    poiQuery.setPageSize(30);// 设置每页最多返回多少条poiitem
    pageNum = firstQuery ? 0 : pageNum + 1;
    if (pageNum > totalPages) {
      return;
    }

    poiQuery.setPageNum(pageNum);
    poiSearch = new PoiSearch(this, poiQuery);

    poiListener.setFirstQuery(firstQuery);
    poiSearch.setOnPoiSearchListener(poiListener);
    if (position != null) {
      PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(position, 10000, true);
      // 设置搜索区域为以经纬度点为圆心，其范围为10000米以内
      poiSearch.setBound(searchBound);
    }
    poiSearch.searchPOIAsyn();
    poiListWrapper.setContentType(GetLocationPOIListUIWrapper.ContentType.progress);
  }

  @Override
  protected void initListeners() {
    // The camera listener drives the reverse-geocode: the first finish after a programmatic move
    // only sets mapMoved again, and later finishes search the new centre, provided a location fix
    // exists.
    map.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

      @Override
      public void onCameraChange(CameraPosition cameraPosition) {

      }

      @Override
      public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // 需要将现在中心对应的地址取出来，并将它添加到最前面
        if (locationHelper.getLocation() != null && cameraPosition != null) {
          // 停滞之后：
          if (mapMoved) {
            // The locate icon turns black to show the map no longer follows the device position;
            // the locate button turns it red.
            locateButton.setImageResource(R.drawable.chatting_location_gps_black);
            zoomLevel = cameraPosition.zoom;

            // 根据条件开始搜索
            LatLng target = cameraPosition.target;
            searchAddress(target.latitude, target.longitude);
            // “中心”标志闪动一下
            animatePin();
          }
        }
        if (!mapMoved) {
          mapMoved = true;
        }
      }
    });

    map.setOnMapClickListener(new AMap.OnMapClickListener() {
      @Override
      public void onMapClick(LatLng latLng) {
        // A tap counts as user interaction, so the next camera stop is searched even if it ends a
        // programmatic move.
        mapMoved = true;
      }
    });

    poiListener = new PoiResultListener();
    geocodeListener = new GeocodeSearch.OnGeocodeSearchListener() {
      @Override
      public void onRegeocodeSearched(
          final RegeocodeResult result, int rCode) {
        Log.w(TAG, ">>>>>>>>>>> onRegeocodeSearched 返回了，i=" + rCode);
        // Only code 1000 takes the success path; any other code shows the converted error message
        // in the list.
        if (rCode == 1000) {
          if (result != null) {
            poiListWrapper.setContentType(GetLocationPOIListUIWrapper.ContentType.data);
            // The reverse-geocoded address replaces selectedPoi and becomes row 0, ahead of the
            // POIs returned with it, so confirm defaults to the exact map centre.
            selectedPoi = LocationConverter.fromRegeocodeResult(result);
            List<PoiItem> list = poiListWrapper.getPoiItems();
            if (list != null) {
              list.clear();
            }
            list.addAll(result.getRegeocodeAddress().getPois());
            // 将selectedPoi加入到列表的最开始处
            if (selectedPoi != null) {
              list.add(0, selectedPoi);
            }
            // 选择这个选项
            poiListWrapper.clearSelection();
            poiListWrapper.getAdapter().setSelectedPosition(0);
          } else {
            poiListWrapper.showNoData("返回的结果为空");
          }
        } else {
          poiListWrapper.showNoData(LocationConverter.getSearchErrorMessage(rCode));
        }
      }

      @Override
      public void onGeocodeSearched(GeocodeResult result,
          int rCode) {
      }
    };


    // 当列表项被选择的时候，将地图中心移到该位置
    poiListWrapper.getAdapter().setOnItemSelectedListener(new OnLocationSelectListener() {
      // Selecting a row re-centres the map on it. mapMoved is cleared so that this camera move
      // does not start a reverse-geocode that would replace the list the user is choosing from.
      @Override
      public void onLocationSelected(int position) {
        // 将地图中心点设置到此处
        // 1、获取此选项
        try {
          mapMoved = false;
          locateButton.setImageResource(R.drawable.chatting_location_gps_black);
          // Any failure here, such as a position outside the current list, is logged and reported
          // by a toast instead of propagating.
          PoiItem item = poiListWrapper.getPoiItems().get(position);
          // 2、移动地图
          moveCamera(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude());
        } catch (Exception ex) {
          Log.w(TAG, ex);
          Toast.makeText(GetLocationActivity.this, "未知错误！", Toast.LENGTH_LONG).show();
        }

      }
    });

    //定义监听器
    clickListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        List<PoiItem> list = poiListWrapper.getPoiItems();
        int id = v.getId();
        // With no fix yet this starts location, and onLocationReceived re-centres later; otherwise
        // it re-centres at once.
        if (id == R.id.chatting_get_location_activity_iv_back_myself_location) {
          // 需要将地址移动到当前位置
          locateButton.setImageResource(R.drawable.chatting_location_gps_red);
          if (locationHelper.getLocation() == null) {
            locationHelper.startLocation();
          } else {
            moveToCurrentLocation();
          }
        } else if (id == R.id.widget_title_left_generalBtn) {

          // Request code 1011 is matched in onActivityResult.
          startActivityForResult(new Intent(GetLocationActivity.this, SearchLocationActivity.class),
              1011);

        } else if (id == R.id.widget_title_right_generalBtn) {
          // Returned under "selected_location" with RESULT_OK; LocationMeta is Serializable, which
          // lets it travel as an Intent extra.
          LocationMeta info = poiListWrapper.getAdapter().getSelectedLocationMeta();
          Intent intent = new Intent();
          intent.putExtra("selected_location", info);
          GetLocationActivity.this.setResult(Activity.RESULT_OK, intent);
          GetLocationActivity.this.finish();
        }
      }
    };

    // 开始设置监听器
    leftButton.setOnClickListener(clickListener); // Left generalBtn
    locateButton.setOnClickListener(clickListener); // 定位图标
    rightButton.setOnClickListener(clickListener); // 确定generalBtn


  }

  /**
   * 该方法中完成：<br/>
   * 1、标题栏和界面视图的初始化<br/>
   * 2、定位的初始化<br/>
   * 3、地图界面的显示和默认设置<br/>
   */
  @Override
  protected void initViews(Bundle savedInstanceState) {
    customTitleBarResId = R.id.chatting_get_location_activity_titleBar;
    setContentView(R.layout.chatting_get_location_activity2);
    setTitle("选择位置");
    // 获取各类视图
    leftButton = getCustomTitleBar().getLeftGeneralButton();
    rightButton = getCustomTitleBar().getRightGeneralButton();
    rightButton.setVisibility(View.VISIBLE);
    rightButton.setText("确定");
    rightButton.setBackground(null);
    // Confirm stays disabled until the list has a selected row.
    setConfirmEnabled(false);
    WidgetUtils.setMargins(rightButton, 0, 0, DisplayUtils.dpToPx(this, 15.0F), 0);
    WidgetUtils.setHeight(rightButton, DisplayUtils.dpToPx(this, 32.0F));

    leftButton.setVisibility(View.VISIBLE);
    leftButton.setBackgroundResource(R.drawable.common_title_btn_search);
    mapView = (MapView) findViewById(R.id.chatting_get_location_activity_map);
    locateButton = (ImageView) findViewById(
        R.id.chatting_get_location_activity_iv_back_myself_location);
    centerPin = (ImageView) findViewById(R.id.chatting_get_location_activity_iv_center_pin);

    // 创建POI列表视图
    poiListWrapper = new GetLocationPOIListUIWrapper(this) {
      @Override
      protected void onSelectionChanged() {
        int idx = adapter.getSelectedPosition();
        setConfirmEnabled(idx >= 0);
      }
    };

    // 开始定位
    locationHelper = new LocationFetcher(this, true) {
      @Override
      protected void onLocationReceived() {
        moveToCurrentLocation();
      }

      @Override
      protected void onLocationError(String errorMessage) {
        poiListWrapper.showNoData(errorMessage);
      }
    };

    mapView.onCreate(savedInstanceState);// 此方法必须重写（地图的生命周期重要部分）
    map = mapView.getMap();
    UiSettings settings = map.getUiSettings();
    settings.setZoomControlsEnabled(false);// 关闭缩放控件
    settings.setMyLocationButtonEnabled(false);
    settings.setScaleControlsEnabled(true);// 设置刻度显示
    map.setMyLocationEnabled(false);

    settings.setTiltGesturesEnabled(true);
    // 中心标志跳动一下的动画
    pinAnimator = ObjectAnimator.ofFloat(centerPin, "translationY", 0.f, -80.0f, 0.0f);
    pinAnimator.setDuration(800);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (data != null) {
      if (1011 == requestCode) {
        try {
          // The key "searchInfo" matches the extra written by SearchLocationActivity.
          selectedPoi = data.getParcelableExtra("searchInfo");
          if (selectedPoi != null) {
            // Re-centres on the chosen POI and runs a fresh nearby search around it. mapMoved is
            // cleared so the resulting camera stop does not reverse-geocode over this list. Any
            // exception is logged and the result dropped.
            mapMoved = false;
            searchPois(true, "", locationHelper.getLocation().getCity(),
                selectedPoi.getLatLonPoint());
            moveCamera(selectedPoi.getLatLonPoint().getLatitude(),
                selectedPoi.getLatLonPoint().getLongitude());
          }
        } catch (Exception ex) {
          Log.w(TAG, ex);
        }
      }
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Uses locationHelper and poiListWrapper, so both must already be set when this is called.
    requestLocationPermission();
  }


  /**
   * 方法必须重写
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Location is stopped before the fetcher is destroyed.
    locationHelper.stopLocation();
    mapView.onDestroy();
    poiSearch = null;
    locationHelper.destroy();
  }

  /**
   * 方法必须重写
   */
  @Override
  public void onPause() {
    super.onPause();
    mapView.onPause();
  }

  /**
   * 方法必须重写
   */
  @Override
  public void onResume() {
    super.onResume();
    mapView.onResume();
  }

  /**
   * 方法必须重写
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Forwarded so the map view saves its own state into the same bundle.
    mapView.onSaveInstanceState(outState);
  }

  @Override
  protected DataFromServer queryData(String... params) {
    // No server data is loaded; this screen gets its content only from the map searches.
    return null;
  }

  @Override
  protected void refreshToView(Object payload) {
  }


  /**
   * POI搜索结果的监听器。<br/>
   * 首次搜索时清空列表，并将当前选择的位置放到列表最前面进行显示。
   */
  class PoiResultListener implements PoiSearch.OnPoiSearchListener {

    /**
     * Set by searchPois right before each search. A first query clears the list and puts
     * selectedPoi at its head; a later page only appends.
     */
    private boolean firstQuery;

    public void setFirstQuery(boolean firstQuery) {
      this.firstQuery = firstQuery;
    }

    @Override
    public void onPoiItemSearched(PoiItem item, int code) {
    }

    @Override
    public void onPoiSearched(PoiResult result, int resultCode) {
      if (resultCode == 1000) {
        if (result != null && result.getQuery() != null) {// 搜索poi的结果
          // Recorded before the query check, so even a result that is then dropped updates the
          // page count.
          totalPages = result.getPageCount();// 记下总页数
          // 检查返回的和要求的一致
          if (result.getQuery().equals(poiQuery)) {
            poiListWrapper.setContentType(GetLocationPOIListUIWrapper.ContentType.data);
            List<PoiItem> list = poiListWrapper.getPoiItems();
            if (firstQuery && list != null) {
              list.clear();
              if (selectedPoi != null) {
                list.add(0, selectedPoi);
              }
            }
            list.addAll(result.getPois());
            if (poiListWrapper.getAdapter() != null) {
              // 选择这个选项
              poiListWrapper.clearSelection();
              poiListWrapper.getAdapter().setSelectedPosition(0);
            }
          }
        } else {
          poiListWrapper.showNoData("没有返回正确的结果");
        }
      } else {
        poiListWrapper.showNoData(LocationConverter.getSearchErrorMessage(resultCode));
      }
    }

  }

}
