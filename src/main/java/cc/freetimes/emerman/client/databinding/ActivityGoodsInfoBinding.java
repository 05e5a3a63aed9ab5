/*
 * ViewBinding implementation whose getRoot hands back the rootView field as a FrameLayout rather
 * than a plain View.
 */
package cc.freetimes.emerman.client.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityGoodsInfoBinding implements ViewBinding {
  @NonNull
  private FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
