/*
 * A ViewBinding with a CoordinatorLayout root. getRoot returns the rootView field with that
 * narrower type instead of View.
 */
package cc.freetimes.emerman.client.databinding;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityHelpPhonesBinding implements ViewBinding {
  @NonNull
  private CoordinatorLayout rootView;

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }
}
