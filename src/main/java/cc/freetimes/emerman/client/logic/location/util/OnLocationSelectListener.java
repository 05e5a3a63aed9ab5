package cc.freetimes.emerman.client.logic.location.util;

/**
 * cc.freetimes.emerman.client.logic.location.util
 * Function: 定义选址选择回调
 */

public interface OnLocationSelectListener {
    /**
     * Only the position of the chosen row is passed back, not the chosen location.
     */
    void onLocationSelected(int position);
}
