/*
 * Builds each screen's button labels from Tracks and stored bests and draws them as 600x80 boxes
 * 100 apart from y 40. Touches map a position to a button index on press and act on release; keys
 * move a cyclic focus and press the focused button. press either changes screen, cycles a choice
 * within the unlocked counts or starts a new InGame with the current selections. A shown Dialog
 * replaces all buttons with its single button.
 */
package net.brironix.turbofly;

import android.app.Activity;
import android.view.KeyEvent;

import net.brironix.tools.Brironix2D3D;
import net.brironix.tools.BrironixTools;
import net.brironix.tools.Dialog;
import net.brironix.turbofly.glsurface.GLSurface;
import net.brironix.turbofly.levels.Tracks;
import net.brironix.turbofly_ag.R;

// Screens of boxed buttons in the 800x480 space: 0 main, 10 levels, 2 free race.
public class Menu {

	public static int state = 0;
	private static final int[] MODES = {R.string.MenuS9, R.string.MenuS10, R.string.MenuS11};
	/**
	 * focus is the key-selected button, pressed the button touched down or -1, and best the stored
	 * record for the current track and mode or -1 for none.
	 */
	private int focus, pressed = -1, best = -1;
	private Dialog dialog;

	public void load(){
		// Each count defaults to 1, so a fresh install offers only the first level, ship and
		// track.
		Tracks.nbUnlocked = BrironixTools.getIntValue("unlockedtracks", 1);
		Tracks.nbShipUnlocked = BrironixTools.getIntValue("unlockedships", 1);
		Tracks.nbTrackUnlocked = BrironixTools.getIntValue("unlockedsolotracks", 1);
	}

	public void setState(int s){
		state = s;
		focus = 0;
		dialog = null;
	}

	public void loadLevelInfo(int n){
		if(Tracks.mode == 0){
			Tracks.currentLvl = n;
			Tracks.currentTrack = Tracks.lvlTrack[n];
			Tracks.currentBaseship = Tracks.lvlBaseship[n];
			Tracks.currentMode = Tracks.lvlMode[n];
		}else Tracks.currentTrack = n;
		// Records are kept per track and mode, e.g. key best0m1 for track 0 in time trial; the
		// value is seconds, or a score in endless mode.
		best = BrironixTools.getIntValue("best" + Tracks.currentTrack + "m" + Tracks.currentMode, -1);
	}

	public void show(Dialog d){
		dialog = d;
	}

	static String time(int seconds){
		// 75 seconds gives "1:15".
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}

	// The words of the screen's buttons, top to bottom; Go is the last one but on the main screen.
	private String[] buttons(){
		if(dialog != null) return new String[]{dialog.button};
		// Go carries the record: "-" for none, a score in endless mode, a time otherwise.
		String go = Messages.getString(R.string.MenuS12) + (best == -1 ? "-" : Tracks.currentMode == 2 ? "" + best : time(best));
		String mode = Messages.getString(MODES[Tracks.currentMode]);
		if(state == 10){
			// The level's target is shown as a place, a time or a score, as the mode reads it.
			int target = Tracks.lvlScore[Tracks.currentLvl];
			String text = Tracks.currentMode == 0 ? Messages.getString(R.string.GLSurfaceViewS21) + target
					: Tracks.currentMode == 1 ? Messages.getString(R.string.GLSurfaceViewS22) + time(target)
					: Messages.getString(R.string.GLSurfaceViewS26) + target;
			return new String[]{Messages.getString(R.string.MenuS6) + (Tracks.currentLvl + 1) + "  " + mode + "  " + text, go};
		}
		if(state == 2)
			return new String[]{Messages.getString(R.string.MenuS7) + (Tracks.currentTrack + 1), Messages.getString(R.string.MenuS8) + (Tracks.currentBaseship + 1), mode, go};
		// The main screen has no Go: its buttons are levels, free race and the control toggle.
		return new String[]{Messages.getString(R.string.MenuS1), Messages.getString(R.string.MenuS2),
				Messages.getString(InGame.controlMode == 0 ? R.string.MenuS3 : InGame.controlMode == -1 ? R.string.MenuS4 : R.string.MenuS5)};
	}

	private void press(int b){
		if(dialog != null){
			setState(dialog.state);
		}else if(state != 0 && b == buttons().length - 1){
			GLSurface.inGame = new InGame();
			GLSurface.state = GLSurface.GAME;
		}else if(state == 10){
			// The level button cycles through unlocked levels only: with 2 unlocked, level 1 wraps
			// to 0.
			loadLevelInfo((Tracks.currentLvl + 1) % Tracks.nbUnlocked);
		}else if(state == 2){
			if(b == 0) Tracks.currentTrack = (Tracks.currentTrack + 1) % Tracks.nbTrackUnlocked;
			if(b == 1) Tracks.currentBaseship = (Tracks.currentBaseship + 1) % Tracks.nbShipUnlocked;
			if(b == 2) Tracks.currentMode = (Tracks.currentMode + 1) % MODES.length;
			// Reloads the record after any change, since its key depends on track and mode.
			loadLevelInfo(Tracks.currentTrack);
		}else if(b == 2){
			// Control mode cycles 0, -1, 2, 0.
			InGame.controlMode = InGame.controlMode == 0 ? -1 : InGame.controlMode == -1 ? 2 : 0;
		}else{
			// Main buttons 0 and 1 set the play mode; levels open on the highest unlocked level.
			Tracks.mode = b;
			setState(b == 0 ? 10 : 2);
			loadLevelInfo(b == 0 ? Tracks.nbUnlocked - 1 : Tracks.currentTrack);
		}
	}

	public void doTouchDown(float x, float y, Activity activity){
		// Rows are 100 tall from y 40 with an 80 tall button and a 20 gap: y 180 gives row 1, 40
		// into it, a hit; y 130 gives row 0, 90 into it, in the gap, so -1.
		int b = (int) (y - 40) / 100;
		pressed = x >= 100 && x < 700 && y >= 40 && y - 40 - 100 * b < 80 && b < buttons().length ? b : -1;
	}

	public void doTouchUp(float x, float y, Activity activity){
		// The release may be anywhere; the button pressed down is the one that acts.
		if(pressed >= 0) press(pressed);
		pressed = -1;
	}

	public boolean doKeyDown(int key, KeyEvent event, Activity activity){
		int n = buttons().length;
		// Adding n - 1 keeps the remainder non-negative: up from focus 0 of 3 gives 2. Back on the
		// main screen returns false so the activity handles it.
		if(key == KeyEvent.KEYCODE_DPAD_UP) focus = (focus + n - 1) % n;
		else if(key == KeyEvent.KEYCODE_DPAD_DOWN) focus = (focus + 1) % n;
		else if(key == KeyEvent.KEYCODE_ENTER || key == KeyEvent.KEYCODE_DPAD_CENTER || key == KeyEvent.KEYCODE_BUTTON_A || key == KeyEvent.KEYCODE_1) press(focus);
		else if(key == KeyEvent.KEYCODE_BACK && state != 0) setState(0);
		else return false;
		return true;
	}

	public void draw(){
		String[] b = buttons();
		for(int i = 0; i < b.length; i++)
			Brironix2D3D.box(100, 40 + 100 * i, 600, 80, i == pressed ? 0xFFD07010 : i == focus ? 0xFF3070D0 : 0xFF203060, b[i]);
		if(dialog != null){
			String[] lines = dialog.message.split("\n");
			// Message lines sit below the dialog's button at y 40, one 40-high box each from y
			// 140.
			for(int i = 0; i < lines.length; i++) Brironix2D3D.box(100, 140 + 40 * i, 600, 40, 0xFF303030, lines[i]);
		}
	}
}
