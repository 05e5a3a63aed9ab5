package cc.freetimes.emerman.client.logic.goods;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.functions.FunctionGridBase;

import com.selsatec.android.widget.SimpleGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid whose items are built from the goods classification names, one item per name in the
 * provider's order.
 */
public abstract class GoodsFunctionsGrid extends FunctionGridBase {
    private ArrayList<SimpleGridView.GridItem> functionsData;

    public GoodsFunctionsGrid(Activity activity, FrameLayout container){
        super(activity, container);
    }

    @Override
    protected ArrayList<SimpleGridView.GridItem> getFunctionItems() {
        ArrayList<SimpleGridView.GridItem> funcs = new ArrayList<>();

        // A negated attribute matches any state without it, so the first row covers the unpressed
        // state and the second the pressed state.
        int[][] colorStates = new int[][]{
                new int[]{-android.R.attr.state_pressed},  // normal
                new int[]{android.R.attr.state_pressed},  // pressed
        };
        int[] colors = new int[]{
                activity.getResources().getColor(R.color.lightest_blue),
                activity.getResources().getColor(R.color.safelq_yellow),
        };
        ColorStateList csl = new ColorStateList(colorStates, colors);

        // The item index i is also the index passed to createItemClickListener, so icons follow the order of
        // these names; an empty list yields an empty grid.
        List<String> classificationsSimple = MyApplication.getInstance().getGoodsCache().getTypeIndex();
        for (int i  = 0; i < classificationsSimple.size(); i++){
            SimpleGridView.ItemClickListener clickListener = createItemClickListener(activity, i);
            String title = classificationsSimple.get(i);
            Drawable bgDrawable = getTintedDrawable(R.drawable.home_top_wuzi, csl);
            funcs.add(new SimpleGridView.GridItem(clickListener, title, bgDrawable));
        }

        // Kept so getFunctionsData returns the last built list; it is null until getFunctionItems
        // has run.
        functionsData = funcs;
        return funcs;
    }

    public ArrayList<SimpleGridView.GridItem> getFunctionsData() {
        return functionsData;
    }
}
