/*
 * Wraps the map SDK location client to obtain one position fix per start. The constructor builds
 * the listener before the client because initClient registers that listener. startLocation asks
 * for repeated updates, but the listener stops the client on its first non-null callback. On
 * success it stores the fix, optionally saves it as JSON, and calls onLocationReceived; any
 * failure calls onLocationError with a message. Subclasses read the fix with getLocation inside
 * onLocationReceived.
 */
package cc.freetimes.emerman.client.logic.location.impl;

import android.content.Context;
import android.util.Log;

import cc.freetimes.emerman.client.logic.location.util.LocationConverter;
import cc.freetimes.emerman.client.logic.location.util.LocationStore;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;

/**
 * 定位器
 */
public abstract class LocationFetcher {
    private static final String TAG = "a";

    /**
     * Only its application context is handed to the client; the context itself is also used by
     * LocationStore.
     */
    private Context activity = null;
    private AMapLocationClient locationClient = null;
    private AMapLocationListener locationListener;
    /**
     * Holds the last successful fix. It stays null until one arrives and is not cleared on error.
     */
    private AMapLocation location;//定位返回的结果
    /**
     * When true, each successful fix is also written to LocationStore under the key locationInfo.
     */
    private boolean saveLocation = false;


    /**
     * 构造定位器
     */
    public LocationFetcher(Context activity, boolean saveLocation) {
        super();
        //引用对象
        this.activity = activity;
        this.saveLocation = saveLocation;

        // Order matters: initClient passes locationListener to the client, so that listener would
        // still be null if this ran second.
        this.createLocationListener();
        this.initClient();
    }

    /**
     * 创建客户端初始化参数对象
     */
    private AMapLocationClientOption createClientOption() {
        // setLocationProtocol below is a static setter, so it applies to the SDK as a whole rather
        // than to this option object.
        AMapLocationClientOption option = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否优先返回GPS定位结果
        option.setGpsFirst(false);
        //设置网络请求超时时间
        option.setHttpTimeOut(30000);
        //设置定位间隔,单位毫秒
        option.setInterval(2000);
        //设置是否需要显示地址信息
        option.setNeedAddress(true);
        //设置是否单次定位
        option.setOnceLocation(false);
        //设置是否等待设备wifi刷新
        option.setOnceLocationLatest(false);
        //设置使用网络定位请求的协议
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        //设置是否使用传感器
        option.setSensorEnable(false);
        //设置是否开启wifi扫描
        option.setWifiScan(true);
        //设置是否使用模拟位置
        option.setMockEnable(true);
        return option;
    }

    /**
     * 创建定位监听器
     */
    private void createLocationListener() {
        locationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation loc) {
                try {
                    if (loc != null) {
                        // Stopped before the result is checked so that both success and error end
                        // the repeated updates.
                        stopLocation();
                        // An error code of 0 marks success. Any other code is turned into a user
                        // message by LocationConverter.
                        if (loc.getErrorCode() == 0) {
                            //定位成功回调信息，设置相关消息
                            location = loc;
                            if (saveLocation) {
                                //保存一份到SharedPreferences中
                                LocationStore.putString(activity, "locationInfo", new Gson().toJson(location));
                            }
                            //回调方法
                            onLocationReceived();
                        } else {
                            //显示错误信息ErrCode是错误码，errInfo是错误信息
                            Log.e(TAG, "【位置消息】location Error, ErrCode:"
                                    + loc.getErrorCode() + ", errInfo:"
                                    + loc.getErrorInfo());
                            //回调方法
                            onLocationError(LocationConverter.getLocationErrorMessage(loc.getErrorCode()));
                        }
                    } else {
                        //回调方法
                        onLocationError("获取位置的过程发生了错误，请稍后再试(loc==null)。");
                    }
                } catch (Exception ex) {
                    // The try also covers the subclass callbacks, so an exception thrown inside
                    // onLocationReceived is logged and then reported through onLocationError.
                    Log.w(TAG, ex);
                    //回调方法
                    onLocationError("获取位置的过程发生了错误，请稍后再试。");
                }
            }
        };
    }

    /**
     * 初始化定位客户端
     */
    private void initClient() {
        // Creates the client at most once per instance; later calls, such as from startLocation,
        // reuse it.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(activity.getApplicationContext());
            locationClient.setLocationOption(createClientOption());
            // 设置定位监听
            locationClient.setLocationListener(locationListener);
        }
    }

    /**
     * 当接收到位置信息时调用,外部可通过调用该方法之后，使用getLocation()获取到本次的位置
     */
    protected abstract void onLocationReceived();

    /**
     * 获取位置信息发生了错误
     *
     * @param errorMessage 错误消息
     */
    protected abstract void onLocationError(String errorMessage);

    /**
     * 获取位置信息时返回的结果对象
     */
    public AMapLocation getLocation() {
        return location;
    }

    public void destroy() {
        if (locationClient != null) {
            // Releases the SDK client's resources; nothing happens when no client exists.
            locationClient.onDestroy();
        }
    }

    /**
     * 启动定位
     */
    public void startLocation() {
        // initClient does nothing when the client exists, so repeated starts reuse the same client
        // and listener.
        initClient();
        locationClient.startLocation();
    }

    /**
     * 停止定位
     */
    public void stopLocation() {
        // Does nothing when no client exists.
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }
}
