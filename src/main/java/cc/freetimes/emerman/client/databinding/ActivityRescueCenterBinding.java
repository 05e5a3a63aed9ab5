/*
 * Binds the rescue-center layout. inflate builds the view tree from its layout resource and passes
 * it to bind. bind requires six buttons and a title bar under the root and constructs the binding
 * only when all seven are found. Otherwise it throws a NullPointerException naming the first
 * missing ID. Callers reach the bound tree through getRoot.
 */
package cc.freetimes.emerman.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import cc.freetimes.emerman.client.R;

import com.selsatec.android.widget.CustomeTitleBar;

public final class ActivityRescueCenterBinding implements ViewBinding {
  /**
   * Set from the view bind receives, cast to ConstraintLayout, so a root of a different type fails
   * with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  private ActivityRescueCenterBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button gotoEmerPlanBtn, @NonNull Button gotoEmersBtn,
      @NonNull Button gotoGoodsListBtn, @NonNull Button gotoRescueMapBtn,
      @NonNull Button gotoRescueProcessBtn, @NonNull Button gotoWorkersListBtn,
      @NonNull CustomeTitleBar rescueCenterTitleBar) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRescueCenterBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attachment, so the root gets no parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRescueCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false and adds the view manually afterwards, so bind gets the
    // layout's own root rather than the parent that an attaching inflate returns.
    View root = inflater.inflate(R.layout.activity_rescue_center, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRescueCenterBinding bind(@NonNull View rootView) {
    // Records the ID being looked up so the error path can name the one that was missing.
    int id;
    missingId:
    {
      // Lookup order decides which ID is reported. If goto_emers_Btn and the title bar were both
      // absent, the message would name goto_emers_Btn.
      id = R.id.goto_emer_plan_Btn;
      Button gotoEmerPlanBtn = rootView.findViewById(R.id.goto_emer_plan_Btn);
      if (gotoEmerPlanBtn == null) {
        break missingId;
      }

      id = R.id.goto_emers_Btn;
      Button gotoEmersBtn = rootView.findViewById(R.id.goto_emers_Btn);
      if (gotoEmersBtn == null) {
        break missingId;
      }

      id = R.id.goto_goods_list_Btn;
      Button gotoGoodsListBtn = rootView.findViewById(R.id.goto_goods_list_Btn);
      if (gotoGoodsListBtn == null) {
        break missingId;
      }

      id = R.id.goto_rescue_map_Btn;
      Button gotoRescueMapBtn = rootView.findViewById(R.id.goto_rescue_map_Btn);
      if (gotoRescueMapBtn == null) {
        break missingId;
      }

      id = R.id.goto_rescue_process_Btn;
      Button gotoRescueProcessBtn = rootView.findViewById(R.id.goto_rescue_process_Btn);
      if (gotoRescueProcessBtn == null) {
        break missingId;
      }

      id = R.id.goto_workers_list_Btn;
      Button gotoWorkersListBtn = rootView.findViewById(R.id.goto_workers_list_Btn);
      if (gotoWorkersListBtn == null) {
        break missingId;
      }

      id = R.id.rescue_center_title_bar;
      CustomeTitleBar rescueCenterTitleBar = rootView.findViewById(R.id.rescue_center_title_bar);
      if (rescueCenterTitleBar == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed.
      return new ActivityRescueCenterBinding((ConstraintLayout) rootView, gotoEmerPlanBtn,
          gotoEmersBtn, gotoGoodsListBtn, gotoRescueMapBtn, gotoRescueProcessBtn,
          gotoWorkersListBtn, rescueCenterTitleBar);
    }
    // Resolves the numeric ID to its resource name for the exception message, then throws to honor
    // bind's @NonNull return.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
