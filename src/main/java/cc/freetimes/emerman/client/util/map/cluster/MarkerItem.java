package cc.freetimes.emerman.client.util.map.cluster;

import com.amap.api.maps.model.LatLng;

/**
 * 地图上的一个人员或物资：位置及其标识。
 */
public class MarkerItem implements ClusterItem {

	private final LatLng position;
	private final String id;

	public MarkerItem(LatLng position, String id) {
		this.position = position;
		this.id = id;
	}

	@Override
	public LatLng getPosition() {
		return position;
	}

	/**
	 * 人员或物资的id。
	 */
	public String getId() {
		return id;
	}
}
