/*
 * Turns goods and social worker records into map data and adjusts the AMap camera. Each record's
 * "x,y" coordinate string is split and swapped into a LatLng. That LatLng is either wrapped in a
 * MarkerItem for a cluster layer or kept as a bare point with duplicates removed. moveCameraToFit
 * builds bounds from such points through buildBounds and moves or animates the camera to them.
 * addTownPolygons reads town outlines from a GeoJSON-style asset and adds one hidden polygon per
 * feature.
 */
package cc.freetimes.emerman.client.map;

import android.content.Context;
import android.graphics.Color;

import cc.freetimes.emerman.client.util.map.cluster.ClusterItem;
import cc.freetimes.emerman.client.util.map.cluster.MarkerItem;
import cc.freetimes.emerman.server.logic.safelq.dto.GoodsEntity;
import cc.freetimes.emerman.server.logic.safelq.dto.SocialWorkerEntity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;

import common.util.text.mask.AssetUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图辅助工具。主要是与装载数据有关。
 */
public class MapHelper {

	/**
	 * 将物资数据转换成聚合图层的数据项。
	 */
	public static List<ClusterItem> toGoodsItems(ArrayList<GoodsEntity> data) {

		List<ClusterItem> items = new ArrayList<>();
		for(GoodsEntity goods : data){
			String coordinate = goods.getCoordinate();
			if(coordinate == null){
				continue;
			}
			// A coordinate such as "120.5,28.1" yields LatLng(28.1, 120.5). Strings that do not
			// split into exactly two parts are skipped, while a non-numeric part throws
			// NumberFormatException.
			String [] c2d = coordinate.split(",");
			if(c2d.length == 2){
				// 真实的坐标为: y, x, 因为服务器的坐标是x, y,先去y，再取x
				LatLng tmpPos = new LatLng(Double.parseDouble(c2d[1]),  Double.parseDouble(c2d[0]));
				items.add(new MarkerItem(tmpPos,  goods.getId()));
			}
		}
		return items;
	}

	/**
	 * 将物资数据转换成坐标点列表。
	 */
	public static List<LatLng> toGoodsPoints(ArrayList<GoodsEntity> data) {

		List<LatLng> items = new ArrayList<>();
		for(GoodsEntity goods : data){
			String coordinate = goods.getCoordinate();
			if(coordinate == null){
				continue;
			}
			String [] c2d = coordinate.split(",");
			if(c2d.length == 2){
				// 真实的坐标为: y, x, 因为服务器的坐标是x, y,先去y，再取x
				LatLng tmpPos = new LatLng(Double.parseDouble(c2d[1]),  Double.parseDouble(c2d[0]));
				items.add(tmpPos);
			}
		}

		// Only the point list is deduplicated; the cluster items keep one entry per usable record.
		AssetUtil.removeDuplicates(items);

		return items;
	}


	private static LatLngBounds buildBounds(List<LatLng> locationList, LatLng currentLatLng) {

		// 保存所有经纬度的界
		final LatLngBounds.Builder builder = LatLngBounds.builder();

		// 有当前位置时，同时加入各点关于当前位置的对称点，使当前位置居中。
		if(currentLatLng != null){
			for (int i = 0; i < locationList.size(); ++i) {

				LatLng tmpPos = locationList.get(i);
				// Each point is mirrored through the current position. With current (28.0, 120.0)
				// and point (28.5, 120.2) the mirror is (27.5, 119.8), so the bounds are symmetric
				// and the current position lands in their centre.
				LatLng transPos = new LatLng(currentLatLng.latitude * 2 - tmpPos.latitude, currentLatLng.longitude * 2 - tmpPos.longitude);
				builder.include(tmpPos);
				builder.include(transPos);

			}
		}
		else{
			// 否则直接处理
			for (int i = 0; i < locationList.size(); ++i) {
				builder.include(locationList.get(i));
			}
		}

		// The only caller in this class, moveCameraToFit, passes a non-empty list.
		return builder.build();
	}

	/**
	 * 从矢量数据构建乡镇区域的多边形并加入地图，默认不可见。
	 */
	public static ArrayList<Polygon> addTownPolygons(Context context, AMap aMap) {
		ArrayList<Polygon> streets = new ArrayList<>();
		JSONObject rootObj = AssetUtil.loadJsonFromAssets(context, "map/lq_towns_2021.json");

		int[] rgbs = new int[] {
				Color.argb(150, 53, 204, 200), Color.argb(150, 25, 153, 224), Color.argb(150, 69, 214, 111),
				Color.argb(150, 243, 167, 101), Color.argb(150, 153, 230, 110), Color.argb(150, 248, 96, 144) ,
				Color.argb(150, 42, 79, 109), Color.argb(150, 250, 87, 91), Color.argb(150, 240, 214, 104) ,
				Color.argb(150, 192, 208, 219), Color.argb(150, 192, 208, 219)};
		int index = 0;
		for(Object feature: rootObj.getJSONArray("features")){
			// The n-th feature takes the n-th colour of the table, each with alpha 150, and gets a
			// white one-pixel stroke.
			PolygonOptions polygonOptions = new PolygonOptions().strokeWidth(1).strokeColor(Color.WHITE).fillColor(rgbs[index]);

			index ++;

			JSONObject jsonObj = (JSONObject)feature;
			Object geometryObj = jsonObj.get("geometry");
			Object propObj = jsonObj.get("properties");
			if(propObj != null){
				JSONObject properties = (JSONObject)propObj;
				String cname = properties.getString("name");
				// The town name is only printed to standard output and is not attached to the
				// polygon.
				System.out.println("---123:" + cname);
			}

			if(geometryObj != null){
				JSONObject geometry = (JSONObject)geometryObj;
				JSONArray coordsObj = geometry.getJSONArray("coordinates");
				// Only the first ring of the coordinates array becomes the outline; any further
				// rings are not read.
				JSONArray area = coordsObj.getJSONArray(0);
				for(Object vertex: area){
					JSONArray point = (JSONArray)vertex;
					// 注意此处是lat, lon，即 纬度在前，经度在后的顺序。但是在矢量数据中的数据却不是该顺序，所以需要作一下转换。
					polygonOptions.add(new LatLng(point.getDoubleValue(1), point.getDoubleValue(0)));
				}
			}
			// A feature without geometry still adds a polygon with no vertices. Every polygon
			// starts hidden, and callers switch visibility through the returned list.
			Polygon polygon = aMap.addPolygon(polygonOptions);
			polygon.setVisible(false);
			streets.add(polygon);
		}

		return streets;
	}


	/**
	 * 将社工数据转换成聚合图层的数据项。
	 */
	public static List<ClusterItem> toWorkerItems(ArrayList<SocialWorkerEntity> data) {

		List<ClusterItem> items = new ArrayList<>();
		for(SocialWorkerEntity worker : data){
			String coordinate = worker.getCoordinate();
			if(coordinate == null){
				continue;
			}
			String [] c2d = coordinate.split(",");
			// Records whose coordinate does not split into exactly two parts get no marker, so the
			// item list can be shorter than the input.
			if(c2d.length == 2){
				// 真实的坐标为: y, x.
				// 因为服务器的坐标是x, y,先去y，再取x
				LatLng tmpPos = new LatLng(Double.parseDouble(c2d[1]),  Double.parseDouble(c2d[0]));
				items.add(new MarkerItem(tmpPos,  worker.getId()));
			}
		}
		return items;
	}

	/**
	 * 将社工数据转换成坐标点列表。
	 */
	public static List<LatLng> toWorkerPoints(ArrayList<SocialWorkerEntity> data) {

		List<LatLng> items = new ArrayList<>();
		for(SocialWorkerEntity worker : data){
			String coordinate = worker.getCoordinate();
			if(coordinate == null){
				continue;
			}
			String [] c2d = coordinate.split(",");
			if(c2d.length == 2){
				// 真实的坐标为: y, x, 因为服务器的坐标是x, y,先去y，再取x
				LatLng tmpPos = new LatLng(Double.parseDouble(c2d[1]),  Double.parseDouble(c2d[0]));
				items.add(tmpPos);
			}
		}

		AssetUtil.removeDuplicates(items);

		return items;
	}

	/**
	 * 调整地图视角，使所有点都在可见范围内。
	 */
	public static void moveCameraToFit(final AMap aMap, List<LatLng> points, LatLng currentLatLng, int minPadding, boolean withAnimation) {

		if (points != null
				&& points.size() > 0) {

			// 用于保存所有经纬度的界
			final LatLngBounds bounds = buildBounds(points, currentLatLng);

			// A null map makes the call a no-op, but only after the bounds have been built.
			if(aMap == null) return;

			// minPadding is the margin, in pixels, kept between the bounds and the edges of the
			// map view.
			CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, minPadding);
			if (withAnimation) {
				// 使用动画平滑
				aMap.animateCamera(update);
			}
			else {
				// 瞬间移动
				aMap.moveCamera(update);
			}

		}
	}

}
