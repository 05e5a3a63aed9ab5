/*
 * Turns AMap location, reverse-geocoding and POI results into the app's own location types, and
 * maps AMap error codes to readable messages. fromAMapLocation and fromRegeocodeResult both build
 * a GetLocationPOIEntity and store its address as location content. toLocationMeta reads that
 * content back when given such an entity, and otherwise puts an address together from region
 * names. The two from methods return null instead of throwing. For unknown codes, the two message
 * methods fall back to a text holding the raw code.
 */
package cc.freetimes.emerman.client.logic.location.util;

import android.text.TextUtils;

import cc.freetimes.emerman.client.logic.location.LocationMeta;
import cc.freetimes.emerman.client.logic.location.impl.GetLocationPOIEntity;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.BusinessArea;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.List;

/**
 * cc.freetimes.emerman.client.logic.location.util
 * Function: 定义同定位工具类
 */

public class LocationConverter {
    /**
     * 将PoiItem对象转化为LocationMeta对象。
     *
     * @param poiItem
     * @return
     */
    public static LocationMeta toLocationMeta(PoiItem poiItem) {
        // Needs a non-null poiItem with a non-null point, since neither is checked. For a plain
        // PoiItem, the content joins province, city, district and snippet with no separator, so
        // 浙江省, 杭州市, 西湖区 and 文三路 give 浙江省杭州市西湖区文三路.
        LocationMeta locationMeta = new LocationMeta();
        //点的标题信息
        locationMeta.setLocationTitle(poiItem.getTitle());
        //保存纬度
        locationMeta.setLatitude(poiItem.getLatLonPoint().getLatitude());
        //保存经度
        locationMeta.setLongitude(poiItem.getLatLonPoint().getLongitude());
        //保存定位的地址，如果已经为GetLocationPOIEntity对象，那么直接从该对象取出LocationContent
        if (poiItem instanceof GetLocationPOIEntity)
            locationMeta.setLocationContent(((GetLocationPOIEntity) poiItem).getLocationContent());
        else
            //由省、市、区名称和Snippet拼接出地址
            locationMeta.setLocationContent(poiItem.getProvinceName() + poiItem.getCityName() + poiItem.getAdName() + poiItem.getSnippet());
        return locationMeta;
    }

    /**
     * AMapLocation对象转化为PoiItem对象
     *
     * @param amapLocation
     * @return
     */
    public static GetLocationPOIEntity fromAMapLocation(AMapLocation amapLocation) {
        // A null location returns null at once. Any exception while copying fields is printed and
        // also ends in null, so callers must check the result.
        if (amapLocation != null) {
            try {
                // The title falls back from description to POI name to street, and last to a fixed
                // word, so it is never empty.
                String title = amapLocation.getDescription();
                if (TextUtils.isEmpty(title)) title = amapLocation.getPoiName();
                if (TextUtils.isEmpty(title)) title = amapLocation.getStreet();
                if (TextUtils.isEmpty(title)) title = "位置";
                //将该数据转化为poi对象来
                GetLocationPOIEntity poiItem = new GetLocationPOIEntity(
                        amapLocation.getBuildingId(),
                        new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude()),
                        title, amapLocation.getAddress());
                //填充请求到的定位数据
                poiItem.setAdCode(amapLocation.getAdCode());
                poiItem.setAdName(amapLocation.getDistrict());
                // The street is stored as the business area, besides being one of the title
                // fallbacks.
                poiItem.setBusinessArea(amapLocation.getStreet());
                poiItem.setCityCode(amapLocation.getCityCode());
                poiItem.setCityName(amapLocation.getCity());
                poiItem.setProvinceName(amapLocation.getProvince());
                //存放区位的详细信息
                poiItem.setLocationContent(amapLocation.getAddress());

                // The address is also kept as location content, which toLocationMeta returns as it
                // is for this type instead of joining region names.
                return poiItem;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * RegeocodeResult对象转化为PoiItem对象
     *
     * @param regeocodeResult
     * @return
     */
    public static GetLocationPOIEntity fromRegeocodeResult(RegeocodeResult regeocodeResult) {
        // As in fromAMapLocation, a null result, or any exception while reading it, yields null. A
        // null RegeocodeAddress is one such case.
        if (regeocodeResult != null) {
            try {
                RegeocodeAddress address = regeocodeResult.getRegeocodeAddress();
                // The title tries building, neighborhood, township and formatted address in turn,
                // then the fixed fallback word.
                String title = address.getBuilding();
                if (TextUtils.isEmpty(title)) title = address.getNeighborhood();
                if (TextUtils.isEmpty(title)) title = address.getTownship();
                if (TextUtils.isEmpty(title)) title = address.getFormatAddress();
                if (TextUtils.isEmpty(title)) title = "位置";
                //将该数据转化为poi对象来
                GetLocationPOIEntity poiItem = new GetLocationPOIEntity(
                        address.getBuilding(),
                        regeocodeResult.getRegeocodeQuery().getPoint(),
                        title, address.getFormatAddress());

                poiItem.setAdCode(address.getAdCode());
                poiItem.setAdName(address.getDistrict());
                List<BusinessArea> businessAreas = address.getBusinessAreas();
                // Only the first business area's name is kept, and an empty list gives null. A
                // null list throws, is caught below, and makes the whole result null.
                poiItem.setBusinessArea(businessAreas.size() > 0 ? businessAreas.get(0).getName() : null);
                poiItem.setCityCode(address.getCityCode());
                poiItem.setCityName(address.getCity());
                poiItem.setProvinceName(address.getProvince());
                //存放区位的详细信息
                poiItem.setLocationContent(address.getFormatAddress());
                return poiItem;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获得定位错误码对应的提示信息
     *
     * @param errorCode
     * @return
     */
    public static String getLocationErrorMessage(int errorCode) {
        // Codes with no case keep this text with the raw number; for example, 5 gives the prefix
        // followed by 5.
        String errMsg = "定位错误码：" + errorCode;
        // A known code replaces the whole message with a hint and drops the number.
        // getSearchErrorMessage instead keeps the number and appends.
        switch (errorCode) {
            case 4:
                errMsg = "请检查设备网络是否通畅，检查通过接口设置的网络访问超时时间，建议采用默认的30秒。";
                break;
            case 7:
                errMsg = "请仔细检查key绑定的sha1值与apk签名sha1值是否对应。";
                break;
            case 12:
                errMsg = "请在设备的设置中开启app的定位权限。";
                break;
            case 18:
                errMsg = "建议手机关闭飞行模式，并打开WIFI开关";
                break;
            case 19:
                errMsg = "建议手机插上sim卡，打开WIFI开关";
                break;
        }
        return errMsg;
    }

    /**
     * 获得关键词查询错误代码
     *
     * @param errorCode
     * @return
     */
    public static String getSearchErrorMessage(int errorCode) {
        // Every message starts with this prefix and the code. A known code appends a comma and a
        // description, so 1002 gives the prefix, 1002, then the key text.
        String errMsg = "搜索结果错误码：" + errorCode;
        switch (errorCode) {
            case 1001:
                errMsg += ", 开发者签名未通过";
                break;
            case 1002:
                errMsg += ", 用户Key不正确或过期";
                break;
            case 1003:
                errMsg += ", 没有权限使用相应的接口";
                break;
            case 1008:
                errMsg += ", MD5安全码未通过验证";
                break;
            case 1009:
                errMsg += ", 请求Key与绑定平台不符";
                break;
            case 1012:
                errMsg += ", 权限不足，服务请求被拒绝";
                break;
            case 1013:
                errMsg += ", 该Key被删除";
                break;
            case 1100:
                errMsg += ", 引擎服务响应错误";
                break;
            case 1101:
                errMsg += ", 引擎返回数据异常";
                break;

            case 1102:
                errMsg += ", 高德服务端请求链接超时";
                break;
            case 1103:
                errMsg += ", 读取服务结果返回超时";
                break;
            case 1200:
                errMsg += ", 请求参数非法";
                break;
            case 1201:
                errMsg += ", 请求条件中，缺少必填参数";
                break;
            case 1202:
                errMsg += ", 服务请求协议非法";
                break;
            case 1203:
                errMsg += ", 服务端未知错误";
                break;
            case 1800:
                errMsg += ", 服务端新增错误";
                break;
            case 1801:
                errMsg += ", 协议解析错误";
                break;
            case 1802:
                errMsg += ", socket 连接超时 - SocketTimeoutException";
                break;
            case 1803:
                errMsg += ", url异常 - MalformedURLException";
                break;
            case 1804:
                errMsg += ", 未知主机 - UnKnowHostException";
                break;

            // Codes with no case, such as 1805, leave the message as the bare prefix and code.
            case 1806:
                errMsg += ", http或socket连接失败 - ConnectionException";
                break;

            case 1900:
                errMsg += ", 未知错误";
                break;
            case 1901:
                errMsg += ", 参数无效";
                break;
            case 1902:
                errMsg += ", IO 操作异常 - IOException";
                break;
            case 1903:
                errMsg += ", 空指针异常 - NullPointException";
                break;

            //云检索类错误信息
            case 2000:
                errMsg += ", Tableid格式不正确";
                break;
            case 2001:
                errMsg += ", 数据ID不存在";
                break;
            case 2002:
                errMsg += ", 云检索服务器维护中";
                break;
            case 2003:
                errMsg += ", Key对应的tableID不存在";
                break;

            //附近功能相关错误码
            case 2100:
                errMsg += ", 找不到对应的userid信息";
                break;
            case 2101:
                errMsg += ", App Key未开通“附近”功能";
                break;
            case 2200:
                errMsg += ", 在开启自动上传功能的同时对表进行清除或者开启单点上传的功能";
                break;
            case 2201:
                errMsg += ", USERID非法";
                break;
            case 2202:
                errMsg += ", NearbyInfo对象为空";
                break;
            case 2203:
                errMsg += ", 两次单次上传的间隔低于7秒";
                break;
            case 2204:
                errMsg += ", Point为空，或与前次上传的相同";
                break;

            //路径规划错误标志
            case 3000:
                errMsg += ", 规划点（包括起点、终点、途经点）不在中国陆地范围内";
                break;
            case 3001:
                errMsg += ", 规划点（包括起点、终点、途经点）附近搜不到路";
                break;
            case 3002:
                errMsg += ", 路线计算失败，通常是由于道路连通关系导致";
                break;
            case 3003:
                errMsg += ", 步行算路起点、终点距离过长导致算路失败。";
                break;

            //短串分享相关错误码
            case 4000:
                errMsg += ", 短串分享认证失败";
                break;
            case 4001:
                errMsg += ", 短串请求失败";
                break;
        }

        // The result is never null and always holds the code number.
        return errMsg;
    }
}
