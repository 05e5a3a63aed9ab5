// Stand-in for androidx.viewbinding.ViewBinding (the view binding runtime), which is not served here: written from its callers.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * A class that holds the views of one layout, reached from its root view.
 */
public interface ViewBinding {

    /**
     * @return the outermost view of the layout
     */
    @NonNull
    View getRoot();
}
