/*
 * Holds the fixed level table and the current selections shared by the menu and the race. The four
 * lvl arrays are indexed by level and each needs nbLvls entries; the unlocked counts start at 1
 * and are replaced from preferences by Menu.load.
 */
package net.brironix.turbofly.levels;

public class Tracks {

	// Each level's track, ship, race mode and target: the place to reach (mode 0), the time
	// limit in seconds (mode 1) or the score to beat (mode 2).
	public static final int nbLvls = 6;
	public static final int[] lvlTrack = {0, 0, 1, 1, 2, 2};
	public static final int[] lvlBaseship = {0, 0, 1, 1, 2, 2};
	public static final int[] lvlMode = {0, 1, 0, 2, 1, 0};
	/**
	 * Level 3, for instance, is endless on track 1 with ship 1 and a score of 500 to beat.
	 */
	public static final int[] lvlScore = {3, 20, 2, 500, 25, 1};

	// mode: 0 levels, 1 free race. currentMode: 0 race, 1 time trial, 2 endless.
	public static int mode, currentLvl, currentTrack, currentBaseship, currentMode;
	public static int nbUnlocked = 1, nbShipUnlocked = 1, nbTrackUnlocked = 1;
}
