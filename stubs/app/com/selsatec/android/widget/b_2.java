// Stand-in for the maker's framework (com.selsatec.*), which is not published: written from its callers.
package com.selsatec.android.widget;

/**
 * A callback type taken by LoginActivity.confirmExitDialog, which never uses it.
 */
public interface b_2 {
}
