/*
 * Builds the items of a function grid from the skill names held in the application's worker cache.
 * It makes one item per skill, in list order, each labelled with the skill name and showing the
 * same icon tinted by press state. Each item's click listener comes from createItemClickListener
 * with that item's index. The built list is also kept so getFunctionsData can hand it out later.
 */
package cc.freetimes.emerman.client.logic.worker;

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
 * <pre>
 * Description: 相关救援人员的功能清单
 * </pre>
 */
public abstract class FunctionMenu extends FunctionGridBase {

    /**
     * Holds the list from the latest getFunctionItems call; it is null until that method has run.
     */
    private ArrayList<SimpleGridView.GridItem> functions;

    public FunctionMenu(Activity ac, FrameLayout functionFL) {
        super(ac, functionFL);
    }

    @Override
    protected ArrayList<SimpleGridView.GridItem> getFunctionItems() {
        ArrayList<SimpleGridView.GridItem> functionItems = new ArrayList<SimpleGridView.GridItem>();

        // ColorStateList uses the first state set that matches, so a released item gets
        // lightest_blue and a pressed one gets safelq_yellow.
        int[][] statesList = new int[][] {
                new int[] { -android.R.attr.state_pressed },
                new int[] { android.R.attr.state_pressed }
        };
        int[] colors = new int[] {
                activity.getResources().getColor(R.color.lightest_blue),
                activity.getResources().getColor(R.color.safelq_yellow)
        };
        ColorStateList stateList = new ColorStateList(statesList, colors);

        List<String> funcNames = MyApplication.getInstance().getWorkerCache().getSkills();

        for (int i = 0; i < funcNames.size(); i++) {
            SimpleGridView.ItemClickListener listener = createItemClickListener(activity, i);
            String name = funcNames.get(i);
            Drawable icon = getTintedDrawable(R.drawable.home_top_renyuan, stateList);
            SimpleGridView.GridItem item = new SimpleGridView.GridItem(listener, name, icon);
            functionItems.add(item);
        }

        functions = functionItems;
        return functionItems;
    }

    public ArrayList<SimpleGridView.GridItem> getFunctionsData(){
        return functions;
    }
}
