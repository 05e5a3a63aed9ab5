/*
 * Implements ViewBinding by handing back the rootView field from getRoot as a LinearLayout, so
 * callers skip the cast.
 */
package cc.freetimes.emerman.client.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityRescueMapBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
