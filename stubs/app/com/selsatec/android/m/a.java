// Stand-in for the maker's framework (com.selsatec.*), which is not published: written from its callers.
package com.selsatec.android.m;

import android.app.Activity;

/**
 * Called once by the launch screen, in its start-up checks, before the screen is created. Nothing that
 * follows in the app depends on it.
 */
public class a {

    public static void b(Activity activity, boolean enabled) {
    }
}
