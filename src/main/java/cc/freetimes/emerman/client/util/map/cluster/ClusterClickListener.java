package cc.freetimes.emerman.client.util.map.cluster;

import com.amap.api.maps.model.Marker;

import java.util.List;

/**
 * 聚合标记的点击监听器。
 */
public interface ClusterClickListener {

	/**
	 * @param marker 被点击的聚合标记
	 * @param clusterItems 该标记聚合的所有数据项（只有一项时即为单个人员或物资）
	 */
	void onClusterClick(Marker marker, List<ClusterItem> clusterItems);
}
