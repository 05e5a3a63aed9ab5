package cc.freetimes.emerman.client.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;

/**
 * 标记的信息窗口：第一行为标记的标题（名称），其下为多行的描述（snippet）。
 */
public class MarkerInfoWindowAdapter implements AMap.InfoWindowAdapter {

	private final Context context;

	public MarkerInfoWindowAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (10 * density);

		LinearLayout window = new LinearLayout(context);
		window.setOrientation(LinearLayout.VERTICAL);
		window.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		background.setCornerRadius(6 * density);
		window.setBackground(background);

		TextView titleView = new TextView(context);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(16);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setText(marker.getTitle());
		window.addView(titleView);

		TextView snippetView = new TextView(context);
		snippetView.setTextColor(Color.DKGRAY);
		snippetView.setTextSize(14);
		snippetView.setText(marker.getSnippet());
		window.addView(snippetView);
		return window;
	}

	/**
	 * 整个窗口由 getInfoWindow 提供，无需默认窗口的内容。
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}
}
