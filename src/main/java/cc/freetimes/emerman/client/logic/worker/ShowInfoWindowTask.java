/*
 * Runs after the camera has reached a worker. It looks up the worker's cluster marker by id and
 * builds a snippet from the type, then the skill and the usual address on their own lines when
 * they are non-empty. It keeps the real name only if the current user may see it and masks it
 * otherwise. Then it sets the title and snippet and opens the info window.
 */
package cc.freetimes.emerman.client.logic.worker;

import cc.freetimes.emerman.server.dto.UserElementEntity;

import com.amap.api.maps.model.Marker;
import com.selsatec.epc.common.util.TextUtil;
import common.util.text.mask.AssetUtil;

class ShowInfoWindowTask implements Runnable {

	final MoveFinishCallback callback;

	ShowInfoWindowTask(MoveFinishCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		Marker marker = callback.activity.markerManager.findMarkerById(callback.entity.getId());
		// No marker found for this worker id means there is nothing to label, so the task ends
		// without showing anything.
		if (marker == null) {
			return;
		}
		String skill = callback.entity.getSkill();
		String usualAddr = callback.entity.getUsual_addr();
		String snippet = callback.entity.getType() + (TextUtil.isEmpty(skill) ? "" : "\n" + skill)
		        + (TextUtil.isEmpty(usualAddr) ? "" : "\n" + usualAddr);
		
		String name = callback.entity.getName();
		UserElementEntity userEntity = callback.activity.userEntity;
		if (userEntity != null) {
			// The user type falls back to 0 when read through getIntValue. Type 0 always gets a
			// masked name. Type 1 sees the real name only when its department equals the worker's
			// town. Types above 1 always see it.
			int userType = TextUtil.getIntValue(userEntity.getUserType(), 0);
			String department = callback.activity.userEntity.getDepartment();
			String town = callback.entity.getTown();
			// 类型为1的用户只能看到本部门所在镇的人员姓名
			boolean shouldShow = userType > 1 || (userType == 1 && department != null && department.equals(town));
			if (!shouldShow) {
				name = AssetUtil.maskName(name);
			}
		} else {
			name = AssetUtil.maskName(name);
		}

		marker.setTitle(name);
		marker.setSnippet(snippet);
		marker.showInfoWindow();
	}
}
