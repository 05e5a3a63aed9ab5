// Stand-in for the maker's framework (com.selsatec.*), which is not published: written from its callers.
package com.selsatec.android;

import android.app.Application;

/**
 * Base of the app's Application class.
 */
public class ApplicationRoot extends Application {
}
