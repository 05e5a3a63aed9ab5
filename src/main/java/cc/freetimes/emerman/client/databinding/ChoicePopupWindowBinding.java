/*
 * ViewBinding over a RelativeLayout root. getRoot returns the rootView field typed as
 * RelativeLayout instead of View.
 */
package cc.freetimes.emerman.client.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ChoicePopupWindowBinding implements ViewBinding {
  @NonNull
  private RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
