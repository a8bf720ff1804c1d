/*
 * Declares an Application subclass whose onCreate only runs the base class setup.
 */
package com.elrotec.puzzle.graBLOX;

import android.app.Application;

public class graBLOXApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
