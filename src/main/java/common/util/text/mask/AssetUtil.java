package common.util.text.mask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 应用中的小工具：姓名脱敏、坐标解析、拨号、读取 JSON 资源文件、列表去重。
 */
public class AssetUtil {

    /**
     * 姓名脱敏：保留第一个字，其余每个字替换为“*”，如“张三丰”变为“张**”；只有一个字时整个替换为“*”。
     * null 和空串原样返回。
     */
    public static String maskName(String name) {
        if (name == null || name.isEmpty()) {
            return name;
        }
        if (name.length() == 1) {
            return "*";
        }
        StringBuilder sb = new StringBuilder(name.length());
        sb.append(name.charAt(0));
        for (int i = 1; i < name.length(); i++) {
            sb.append('*');
        }
        return sb.toString();
    }

    /**
     * 解析服务器的坐标文本“经度,纬度”，如“114.2,39.3”得到 LatLng(39.3, 114.2)。
     * @return 坐标；文本为 null、不是两部分或不是数字时返回 null
     */
    public static LatLng parseLatLng(String coordinate) {
        if (coordinate == null) {
            return null;
        }
        String[] parts = coordinate.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new LatLng(Double.parseDouble(parts[1]), Double.parseDouble(parts[0]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 打开拨号界面并填入号码。
     */
    public static void dial(Activity activity, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        activity.startActivity(intent);
    }

    /**
     * 读取 assets 下的 JSON 文件（UTF-8）并解析。
     * @param assetPath assets 下的路径，如“map/lq_towns.json”
     */
    public static JSONObject loadJsonFromAssets(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("无法读取资源文件" + assetPath, e);
        }
    }

    /**
     * 就地去掉列表中的重复项，每项保留第一次出现的位置，其余顺序不变。
     */
    public static <T> void removeDuplicates(List<T> list) {
        LinkedHashSet<T> distinct = new LinkedHashSet<>(list);
        list.clear();
        list.addAll(distinct);
    }
}
