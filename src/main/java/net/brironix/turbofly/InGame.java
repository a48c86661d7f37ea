/*
 * Simulates one race through static fields that the menu, the ship and the renderer read. Each
 * update moves the player sideways by steering minus the track's bend, slows it off the racing
 * line, moves rivals at fixed speeds and counts the place. Nothing moves until a release turns
 * state 5 into 1, and nothing moves while paused. At the track's length the place or the time is
 * compared with a target; endless mode ends only by leaving the track.
 */
package net.brironix.turbofly;

import android.app.Activity;

import java.util.ArrayList;

import net.brironix.tools.Brironix2D3D;
import net.brironix.turbofly.levels.Tracks;
import net.brironix.turbofly_ag.R;

// One race. state: 5 waiting to start, 1 racing, 2 lost, 3 won.
public class InGame {

	/**
	 * lastZ is the tilt reading, lastZT the steering value in key mode (0 or ±35), and scoreInfini
	 * the distance reached in endless mode.
	 */
	public static int state, mode, controlMode, lastZT, pos, scoreInfini;
	public static float lastZ;
	public static boolean paused;
	public static Ship player;
	final ArrayList<Ship> rivals = new ArrayList<Ship>();
	/**
	 * Grows by 200 per track: track 0 is 600 long, track 2 is 1000.
	 */
	private final float length = 600 + 200 * Tracks.currentTrack;
	private float time;

	public InGame(){
		state = 5;
		paused = false;
		mode = Tracks.currentMode;
		lastZT = 0;
		pos = 1;
		scoreInfini = 0;
		Brironix2D3D.minute = Brironix2D3D.second = 0;
		player = new Ship(Tracks.currentBaseship);
		// Three rivals start ahead on the grid, each a little slower than the player's ship.
		for(int i = 1; mode == 0 && i <= 3; i++){
			Ship rival = new Ship(Tracks.currentBaseship);
			rival.dist = 10 * i;
			// Rival i runs at 0.75 + 0.05i of the base speed: with ship 0 (speed 40) the rivals
			// run 32, 34 and 36, starting 10, 20 and 30 ahead.
			rival.speed *= 0.75f + 0.05f * i;
			rivals.add(rival);
		}
	}

	public int getState(){
		return state;
	}

	private float bend(){
		// The push swings with distance, changing sign every 40π units, and its size grows with
		// the track: 0.2 on track 0, 0.4 on track 2.
		return (0.2f + 0.1f * Tracks.currentTrack) * (float) Math.sin(player.dist / 40);
	}

	public void update(float seconds){
		if(state != 1 || paused) return;
		time += seconds;
		Brironix2D3D.minute = (int) time / 60;
		Brironix2D3D.second = (int) time % 60;
		// A steering value of ±35 gives full steer ±1; larger values are clamped, so tilting
		// further does not steer harder.
		float steer = Math.max(-1, Math.min(1, (controlMode == 2 ? lastZT : lastZ) / 35f));
		player.x += (steer - bend()) * seconds;
		// Past an edge, endless mode is lost at once; the other modes pin x to -1 or 1.
		if(Math.abs(player.x) > 1){
			if(mode == 2){
				state = 2;
				return;
			}
			player.x = Math.signum(player.x);
		}
		// Speed falls with the distance from the racing line: at x 0 a speed of 40 gives 40, and
		// at an edge 20.
		player.dist += player.speed * (1 - Math.abs(player.x) / 2) * seconds;
		pos = 1;
		for(Ship rival : rivals){
			rival.dist += rival.speed * seconds;
			// pos starts at 1 and gains one for each rival ahead, so 4 means last of four.
			if(rival.dist > player.dist) pos++;
		}
		// A level uses its own target; a free race asks for place 3 or better, or 30 seconds.
		// Level 1 (time trial, target 20) on track 0 with speed 40 on the line finishes 600 in 15
		// s and is won.
		int target = Tracks.mode == 0 ? Tracks.lvlScore[Tracks.currentLvl] : mode == 0 ? 3 : 30;
		if(mode == 2) scoreInfini = (int) player.dist;
		else if(player.dist >= length) state = (mode == 0 ? pos : (int) time) <= target ? 3 : 2;
	}

	public void doTouchDown(float x, float y, Activity activity){
		// Only touches in the outer fifths, left of 160 or right of 640, steer in key mode, and
		// only while racing.
		if(controlMode == 2 && state == 1 && (x < 160 || x > 640)) lastZT = x < 160 ? -35 : 35;
	}

	public void doTouchUp(float x, float y, Activity activity){
		// The first release starts the race; in key mode a release in an outer fifth stops
		// steering; any other release fires a weapon.
		if(state == 5) state = 1;
		else if(controlMode == 2 && (x < 160 || x > 640)) lastZT = 0;
		else player.launchWeapon();
	}

	public void draw(){
		// The grey track strip shifts 100 units against the bend, so a bend of 0.2 moves it 20
		// left.
		float left = 200 - 100 * bend();
		Brironix2D3D.box(left, 0, 400, 480, 0xFF606060, null);
		// Rivals are drawn 4 units higher per unit of distance ahead of the player, whose box
		// stays at y 380; x from -1 to 1 maps to 200 either side of the track's centre.
		for(Ship rival : rivals) Brironix2D3D.box(left + 190 + 200 * rival.x, 380 - 4 * (rival.dist - player.dist), 20, 40, 0xFFD03030, null);
		Brironix2D3D.box(left + 190 + 200 * player.x, 380, 20, 40, 0xFF20C040, null);
		// The status word is shown only while waiting, paused or finished; during a race the top
		// bar shows only the time and place or score.
		int word = state == 5 ? R.string.InGameS1 : state == 3 ? R.string.InGameS2 : state == 2 ? R.string.GLSurfaceViewS28 : R.string.GLSurfaceViewS3;
		Brironix2D3D.box(0, 0, 800, 40, 0xFF202020, Menu.time((int) time) + "   "
				+ (mode == 2 ? Messages.getString(R.string.GLSurfaceViewS26) + scoreInfini : Messages.getString(R.string.GLSurfaceViewS21) + pos)
				+ "   " + (state == 1 && !paused ? "" : Messages.getString(word)));
	}
}
