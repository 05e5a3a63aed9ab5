package cc.freetimes.emerman.client.util.map.cluster;

import com.amap.api.maps.model.LatLng;

/**
 * 可参与点聚合的数据项。
 */
public interface ClusterItem {

	/**
	 * 数据项在地图上的位置。
	 */
	LatLng getPosition();
}
