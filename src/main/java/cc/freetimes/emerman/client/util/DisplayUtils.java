package cc.freetimes.emerman.client.util;

import android.content.Context;

/**
 * 与android显示有关的辅助类。
 */
public class DisplayUtils {
	
	/**
	  * 根据手机的屏幕密度将dp转成为px(像素)。
	  * 
	  * @param context 需要当前上下文环境。
	  * @param dp 原来的单位是dp。
	  * @return 返回转换后的px单位。
	 */
	public static int dpToPx(Context context, float dp) {	
    	//px = dp * (dpi / 160)
    	float density = context.getResources().getDisplayMetrics().density;
    	// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 5dp at density
    	// 1.5 is 7.5, plus 0.5 is 8.0, giving 8px.
    	return (int) (dp * density + 0.5f);
	}

}
