/*
 * A ViewBinding whose getRoot returns the rootView field as a ConstraintLayout, letting callers
 * use it without casting.
 */
package cc.freetimes.emerman.client.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ChattingGetLocationPioItemBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
