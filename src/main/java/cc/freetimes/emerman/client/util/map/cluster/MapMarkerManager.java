package cc.freetimes.emerman.client.util.map.cluster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 点聚合管理：按地图当前的缩放级别把数据项聚合成标记，并把聚合标记的点击交给监听器。
 * <p>
 * The manager keeps the caller's item list itself: callers clear and refill that list and then
 * move the camera (or call refreshClusters), and the clusters are rebuilt when the move ends.
 * Items are grouped in list order: the first item not yet placed starts a cluster, and every
 * other unplaced item within gridSize dp of it on screen (at the zoom of the camera) joins it.
 * The work is done on the calling (main) thread.
 */
public class MapMarkerManager {

	/** Metres per pixel at zoom 0 on the equator, for 256-pixel tiles. */
	private static final double METRES_PER_PIXEL_AT_ZOOM_0 = 156543.034;

	private final AMap map;
	private final List<ClusterItem> items;
	private final int gridSize;
	private final Context context;
	private ClusterClickListener clusterClickListener;

	/** The cluster markers on the map and the items of each. */
	private final Map<Marker, List<ClusterItem>> clusters = new HashMap<Marker, List<ClusterItem>>();
	/** The markers of the clusters that hold a single item, by the item's id. */
	private final Map<String, Marker> singleMarkers = new HashMap<String, Marker>();
	private final Map<Integer, BitmapDescriptor> icons = new HashMap<Integer, BitmapDescriptor>();

	/**
	 * @param map 地图
	 * @param items 要聚合的数据项（调用方之后就地更新此列表）
	 * @param gridSize 聚合半径，单位dp
	 * @param context 用于绘制标记图标
	 */
	public MapMarkerManager(AMap map, List<ClusterItem> items, int gridSize, Context context) {
		this.map = map;
		this.items = items;
		this.gridSize = gridSize;
		this.context = context;
		map.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				List<ClusterItem> clusterItems = clusters.get(marker);
				// Other markers (own location, event) keep the map's own handling.
				if (clusterItems == null) {
					return false;
				}
				if (clusterClickListener != null) {
					clusterClickListener.onClusterClick(marker, clusterItems);
				}
				return true;
			}
		});
	}

	public void setOnClusterClickListener(ClusterClickListener listener) {
		this.clusterClickListener = listener;
	}

	/**
	 * 镜头移动中。聚合在移动结束后（onCameraChangeFinish）才重新计算。
	 */
	public void onCameraChange(CameraPosition position) {
	}

	/**
	 * 镜头移动结束，按新的缩放级别重新聚合。
	 */
	public void onCameraChangeFinish(CameraPosition position) {
		refreshClusters(position);
	}

	/**
	 * 重新聚合并显示标记。
	 *
	 * @param position 镜头位置；为null时使用地图当前的镜头
	 */
	public void refreshClusters(CameraPosition position) {
		if (position == null) {
			position = map.getCameraPosition();
		}
		for (Marker marker : clusters.keySet()) {
			marker.remove();
		}
		clusters.clear();
		singleMarkers.clear();

		double metresPerDp = METRES_PER_PIXEL_AT_ZOOM_0 * Math.cos(Math.toRadians(position.target.latitude))
				/ Math.pow(2, position.zoom);
		float radius = (float) (gridSize * metresPerDp);
		List<ClusterItem> unplaced = new ArrayList<ClusterItem>(items);
		while (!unplaced.isEmpty()) {
			ClusterItem seed = unplaced.remove(0);
			List<ClusterItem> members = new ArrayList<ClusterItem>();
			members.add(seed);
			for (Iterator<ClusterItem> it = unplaced.iterator(); it.hasNext(); ) {
				ClusterItem item = it.next();
				if (AMapUtils.calculateLineDistance(seed.getPosition(), item.getPosition()) <= radius) {
					members.add(item);
					it.remove();
				}
			}
			Marker marker = map.addMarker(new MarkerOptions().position(seed.getPosition())
					.anchor(0.5f, 0.5f).icon(icon(members.size())));
			clusters.put(marker, members);
			if (members.size() == 1 && seed instanceof MarkerItem) {
				singleMarkers.put(((MarkerItem) seed).getId(), marker);
			}
		}
	}

	/**
	 * 返回只含该数据项的标记；该项仍在多项的聚合中时返回null。
	 */
	public Marker findMarkerById(String id) {
		return singleMarkers.get(id);
	}

	/**
	 * 单项为小圆点，聚合为显示数量的大圆。
	 */
	private BitmapDescriptor icon(int count) {
		BitmapDescriptor icon = icons.get(count);
		if (icon == null) {
			float density = context.getResources().getDisplayMetrics().density;
			int size = (int) ((count > 1 ? 40 : 24) * density);
			Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(count > 1 ? Color.argb(220, 242, 125, 40) : Color.argb(230, 193, 52, 45));
			canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
			if (count > 1) {
				paint.setColor(Color.WHITE);
				paint.setTextSize(14 * density);
				paint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(String.valueOf(count), size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
			}
			icon = BitmapDescriptorFactory.fromBitmap(bitmap);
			icons.put(count, icon);
		}
		return icon;
	}
}
