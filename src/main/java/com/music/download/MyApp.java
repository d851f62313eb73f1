/*
 * Application class whose startup only runs the framework default.
 */
package com.music.download;

import android.app.Application;

public class MyApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
