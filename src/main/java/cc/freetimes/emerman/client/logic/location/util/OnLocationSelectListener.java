package cc.freetimes.emerman.client.logic.location.util;

/**
 * cc.freetimes.emerman.client.logic.location.util
 * Function: 定义选址选择回调
 */

public interface OnLocationSelectListener {
    /**
     * Only a result code is passed back, not the chosen location.
     */
    void onResultCode(int resultCode);
}
