/*
 * Stores ints in the current activity's private preferences and closes that activity; activity
 * must be set, as JumpyBall.onCreate does, before any call.
 */
package net.brironix.tools;

import android.app.Activity;

public class BrironixTools {

	public static Activity activity;

	public static int getIntValue(String key, int def){
		return activity.getPreferences(Activity.MODE_PRIVATE).getInt(key, def);
	}

	public static void setValue(String key, int value){
		activity.getPreferences(Activity.MODE_PRIVATE).edit().putInt(key, value).apply();
	}

	public static void exit(){
		activity.finish();
	}
}
