/*
 * Looks up a string resource through the activity the tools hold, so it needs JumpyBall.onCreate
 * to have run.
 */
package net.brironix.turbofly;

import net.brironix.tools.BrironixTools;

public class Messages {

	public static String getString(int id){
		return BrironixTools.activity.getString(id);
	}
}
