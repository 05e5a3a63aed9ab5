/*
 * Fills in and opens the info window of one goods entity's marker after the camera animation ends.
 * It reaches the activity's marker manager and the entity through the callback, and does nothing
 * if no marker has that id.
 */
package cc.freetimes.emerman.client.logic.location;

import com.amap.api.maps.model.Marker;
import com.selsatec.epc.common.util.TextUtil;

/**
 * cc.freetimes.emerman.client.logic.location
 * Function: 生活必需品对象标注updater
 */

class GoodsMarkerUpdater implements Runnable {
    final GoodsMarkerCallback callback;
    GoodsMarkerUpdater(GoodsMarkerCallback callback) {
        this.callback = callback;
    }
    @Override
    public void run() {
        Marker marker = callback.activity.markerManager.findMarkerById(callback.entity.getId());
        if( marker == null ) return;
        // 动画完成后显示定位点标注的信息
        String amountS = callback.entity.getAmount();
        String unitS = callback.entity.getUnit();
        String addrS = callback.entity.getAddr();
        // Each optional part starts on a new line and is left out when empty. For example, type
        // Water, amount 20, unit boxes and an empty address give Water\n20boxes.
        StringBuilder snippetSB = new StringBuilder().append( callback.entity.getType() ).append( TextUtil.isEmpty( amountS ) ? "" : "\n" + amountS + unitS )
                .append( TextUtil.isEmpty( addrS ) ? "" : "\n" + addrS );
        String nameS = callback.entity.getName();
        marker.setTitle( nameS );
        marker.setSnippet( snippetSB.toString() );
        marker.showInfoWindow();
    }
}
