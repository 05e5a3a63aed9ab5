package cc.freetimes.emerman.client.logic.location;

import common.util.text.mask.AssetUtil;

import com.amap.api.maps.model.Marker;
import com.selsatec.epc.common.util.TextUtil;

/**
 * cc.freetimes.emerman.client.logic.location
 * Function: 社工定位点标注更新器。动画完成后，更新标注的标题和描述信息。
 */

class SocialWorkerMarkerUpdater implements Runnable {
    final SocialWorkerMarkerCallback callback;
    SocialWorkerMarkerUpdater(SocialWorkerMarkerCallback callback) {
        this.callback = callback;
    }
    @Override
    public void run() {
        // If no marker is registered for this id when the delay ends, nothing is updated.
        Marker marker = callback.activity.markerManager.findMarkerById(callback.entity.getId());
        if( marker == null ) return;
        // 动画完成后显示定位点标注的信息
        String skillS = callback.entity.getSkill();
        String regionS = callback.entity.getUsual_addr();
        // The snippet is the type, then skill and usual address on their own lines, each added
        // only when non-empty. For example, a type with an empty skill and an address gives two
        // lines.
        StringBuilder snippetSB = new StringBuilder().append( callback.entity.getType() ).append( TextUtil.isEmpty( skillS ) ? "" : "\n" + skillS )
                .append( TextUtil.isEmpty( regionS ) ? "" : "\n" + regionS );
        String nameS = callback.entity.getName();
        // 在地图标注上显示用户信息
        if( callback.activity.currentUser != null ) {   // 有登录用户时，按用户类型和所属部门决定是否显示完整姓名
            int userType = TextUtil.getIntValue(callback.activity.currentUser.getUserType(), 0);
            String userDepartment = callback.activity.currentUser.getDepartment();
            String workerTown = callback.entity.getTown();
            // The full name shows when the user type is above 1, or is exactly 1 with a department
            // equal to the worker's town. userDepartment is checked first so equals is never called on
            // null. The type text is parsed with 0 as its fallback.
            boolean showFullName = (userType > 1) || ((userType == 1) && (userDepartment != null) && (userDepartment.equals(workerTown)));  // 某个值为null如果和.equals比较，会报空指针异常
            if (!showFullName) {
                // 无权查看完整信息时，姓名经处理后再显示
                nameS = AssetUtil.maskName(nameS);
            }
        } else {
            // Without a logged-in user the name is always masked.
            nameS = AssetUtil.maskName(nameS);
        }
        marker.setTitle( nameS );
        marker.setSnippet( snippetSB.toString() );
        marker.showInfoWindow();
    }
}
