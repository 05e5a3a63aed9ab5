/*
 * Keyword search for places that returns the place the user taps to the activity that started it.
 * Each edit of the input runs a new POI search, bounded to 10 km around the stored location when
 * there is one. Only the response for the latest poiQuery fills the pois list shown by the
 * adapter. currentLocation is read from LocationStore as JSON in onResume while still null.
 * Tapping a row finishes with RESULT_OK and the PoiItem under "searchInfo".
 */
package cc.freetimes.emerman.client.logic.location;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.logic.location.util.LocationConverter;
import cc.freetimes.emerman.client.logic.location.util.LocationStore;
import cc.freetimes.emerman.client.logic.location.util.OnLocationSelectListener;
import cc.freetimes.emerman.client.logic.location.impl.SearchLocationListAdapter;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SearchLocationActivity extends DataLoadableActivity {

  private final String TAG = SearchLocationActivity.class.getSimpleName();

  private Button backButton;
  private EditText searchInput;
  private RecyclerView resultList;
  private ImageView loadingView;
  private Animation loadingAnimation;
  private View emptyView;
  private TextView emptyHint;
  /**
   * The adapter was given this same list, so it is cleared and refilled in place rather than
   * replaced.
   */
  private List<PoiItem> pois;
  private SearchLocationListAdapter adapter;

  private Gson gson;

  // 当前定位的城市
  public AMapLocation currentLocation;

  // 当前搜索
  private PoiSearch poiSearch;
  /**
   * Query of the latest search, or null after the input is emptied; responses whose query does not
   * equal it are ignored.
   */
  private PoiSearch.Query poiQuery;

  private PoiSearch.OnPoiSearchListener poiListener;


  /**
   * Switches between the list, the spinning loading image and the empty view. The data and
   * progress cases go on to hide the empty view, while noData returns early once it has shown it.
   */
  public void showContent(ContentType contentType) {
    switch (contentType) {
      case data:
        resultList.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        loadingView.clearAnimation();
        break;
      case progress:
        resultList.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation(loadingAnimation);
        break;
      case noData:
        resultList.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        loadingView.clearAnimation();
        emptyView.setVisibility(View.VISIBLE);

        return;
      default:
        return;
    }
    emptyView.setVisibility(View.GONE);
  }

  /**
   * The hint is set first so the empty view never appears with an old message.
   */
  public void showEmptyMessage(String message) {
    setEmptyHint(message);
    showContent(ContentType.noData);
  }

  @Override
  protected void initListeners() {
    // 后退回主界面
    backButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (v.getId() == R.id.chatting_location_search_activity_iv_back) {
          finish();
        }
      }
    });

    // 编辑框变化后开始搜索
    searchInput.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence sequence, int start, int before,
          int count) {

      }

      @Override
      public void beforeTextChanged(CharSequence sequence, int start, int count,
          int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        if (editable != null) {
          int size = editable.length();
          // Empty input clears the results without starting a search; a response still on its
          // way no longer matches.
          if (size == 0) {
            poiQuery = null;
            pois.clear();
            adapter.updateResults(pois, "");
          } else {
            // One search per edit: typing "ab" sends queries for "a" and then "ab", and a late
            // answer for "a" is dropped by the query check in poiListener.
            searchPois(editable.toString(),
                currentLocation != null ? currentLocation.getCity() : "",
                currentLocation != null ? new LatLonPoint(currentLocation.getLatitude(),
                    currentLocation.getLongitude()) : null);

          }
        }
      }
    });

    adapter.setOnItemSelectedListener(new OnLocationSelectListener() {
      @Override
      public void onLocationSelected(int position) {
        // The position indexes pois, the same list the adapter shows.
        PoiItem searchInfo = pois.get(position);
        if (searchInfo != null) {
          Intent intent = new Intent();
          intent.putExtra("searchInfo", searchInfo);
          setResult(RESULT_OK, intent);
          finish();
        }
      }
    });

    poiListener = new PoiSearch.OnPoiSearchListener() {

      @Override
      public void onPoiSearched(PoiResult result, int resultCode) {
        if (resultCode == 1000) {
          if (result != null && result.getQuery() != null) {// 搜索poi的结果
            if (!result.getQuery().equals(poiQuery)) {
              return;
            }

            showContent(ContentType.data);

            // The list is cleared before the size check, so an empty result leaves it empty and
            // shows the hint instead.
            if (pois != null) {
              pois.clear();
            }
            if (result.getPois().size() > 0) {
              pois.addAll(result.getPois());
              if (adapter != null) {
                // The trimmed input text is passed along with the results.
                adapter.updateResults(pois, searchInput.getText().toString().trim());
                resultList.smoothScrollToPosition(0);
              }
            } else {
              showEmptyMessage("没有找到您想要的位置");
            }
          } else {
            showEmptyMessage("没有返回正确的结果");
          }
        } else {
          showEmptyMessage(LocationConverter.getSearchErrorMessage(resultCode));
        }
      }

      @Override
      public void onPoiItemSearched(PoiItem item, int resultCode) {
      }

    };



  }

  /**
   * 该方法中完成：<br/>
   * 1、页面中列表的显示和默认初始化设置<br/>
   * 2、搜索中和无数据视图的初始化<br/>
   * 3、输入框获取焦点并弹出键盘<br/>
   */
  @Override
  protected void initViews(Bundle savedInstanceState) {
    setContentView(R.layout.chatting_get_location_search_activity);
    backButton = (Button) findViewById(R.id.chatting_location_search_activity_iv_back);
    searchInput = (EditText) findViewById(R.id.chatting_location_search_activity_et_search);
    resultList = (RecyclerView) findViewById(R.id.chatting_location_search_activity_recyclerview);

    // 正在搜索画面
    loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.widget_loading_big1);
    loadingView = (ImageView) findViewById(R.id.chatting_location_search_activity_progress_view);
    emptyView = findViewById(R.id.chatting_location_search_activity_nodata_LL);
    emptyHint = (TextView) findViewById(R.id.chatting_location_search_activity_nodata_hintView);

    pois = new ArrayList<PoiItem>();
    adapter = new SearchLocationListAdapter(this, pois);
    resultList.setLayoutManager(new LinearLayoutManager(this));

    // 创建适配器并显示
    resultList.setAdapter(adapter);
    gson = new Gson();

    try {
      searchInput.requestFocus();// 输入框获取焦点，并弹出键盘
      // Keeps the soft keyboard open on entry; any failure while focusing is logged and ignored.
      this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    } catch (Exception ex) {
      Log.w(TAG, ex);
      // 吞掉异常
    }

  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    this.finish();
  }

  /**
   * 方法必须重写
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (poiSearch != null) {
      poiSearch = null;
    }
  }

  /**
   * 方法必须重写
   */
  @Override
  protected void onResume() {
    super.onResume();
    // Loaded only while still null, so a later resume keeps the location already parsed. A parse
    // error is logged and leaves it null.
    if (currentLocation == null) {
      String locationInfo = LocationStore.getString(this, "locationInfo");
      if (!TextUtils.isEmpty(locationInfo)) {
        try {
          currentLocation = gson.fromJson(locationInfo, AMapLocation.class);
        } catch (Exception ex) {
          Log.w(TAG, ex);
          // 吞掉
        }
      }
    }
  }

  @Override
  protected DataFromServer queryData(String... params) {
    return null;
  }

  @Override
  protected void refreshToView(Object param) {
  }


  /**
   * 开始搜索POI
   *
   * @param keyWord 关键字
   * @param city    搜索的城市中心
   * @param point   搜索的中心点
   */
  protected void searchPois(String keyWord, String city, LatLonPoint point) {
    // Each call replaces poiQuery and poiSearch and always asks for the first page of 20 items.
    // The progress view shows until poiListener answers.
    poiQuery = new PoiSearch.Query(keyWord, "", city);// 第一个参数表示查询关键字，
    // 第二个参数表示poi搜索类型，可以为空字符串，第三个参数表示要查询的行政区域。
    poiQuery.setPageSize(20);// 设置每页最多返回多少条poiitem
    poiQuery.setPageNum(0); // 从第0页开始搜索

    poiSearch = new PoiSearch(this, poiQuery);
    poiSearch.setOnPoiSearchListener(poiListener);

    if (point != null) {
      PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(point, 10000, true);
      // 设置搜索区域为以经纬度点为圆心，其范围为10000米以内
      poiSearch.setBound(searchBound);
    }
    poiSearch.searchPOIAsyn();
    showContent(ContentType.progress);
  }

  public void setEmptyHint(String message) {
    emptyHint.setText(message);
  }

  private enum ContentType {
    data,
    noData,
    progress
  }
}
