/*
 * Drives the real activity end to end under Robolectric: frames are stepped by calling the
 * renderer directly, taps are given in the 800x480 space and scaled to the view, and accelerometer
 * readings are faked through the sensor shadow. Each test relaunches after resetting the statics,
 * and helpers chain the menu into a started race on level 0.
 */
package net.brironix.turbofly;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.view.*;

import java.util.List;

import net.brironix.tools.Brironix2D3D;
import net.brironix.tools.BrironixTools;
import net.brironix.turbofly.glsurface.GLSurface;
import net.brironix.turbofly.levels.Tracks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JumpyBallTest {

	private JumpyBall activity;
	private GLSurface surface;

	// The game's statics outlive an activity, as in one process.
	@Before
	public void launch(){
		GLSurface.state = GLSurface.SPLASH_SCREEN;
		// Resets to tilt control on track 0 with ship 0.
		Menu.state = InGame.controlMode = Tracks.currentTrack = Tracks.currentBaseship = 0;
		InGame.lastZ = 0;
		activity = Robolectric.setupActivity(JumpyBall.class);
		surface = (GLSurface) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private void frames(int n){
		// mRenderer is the GLSurfaceView's own renderer field; calling onDrawFrame directly steps
		// the game without a GL thread.
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(surface, "mRenderer");
		while(n-- > 0) renderer.onDrawFrame(null);
	}

	private void keyEvent(int action, int code){
		activity.dispatchKeyEvent(new KeyEvent(action, code));
	}

	private void key(int... codes){
		for(int code : codes){
			keyEvent(ACTION_DOWN, code);
			keyEvent(ACTION_UP, code);
		}
	}

	// x and y in the 800x480 space
	private void touch(int action, float x, float y){
		// Uses the view size onSurfaceChanged recorded, so a tap at 400 hits the middle of any
		// view.
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * Brironix2D3D.width / 800, y * Brironix2D3D.height / 480, 0));
	}

	private void tap(float x, float y){
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	// Buttons are centred at y 80, 180, 280, 380.
	private void race(){
		// 61 frames leave the splash; the first tap picks levels, the second presses Go on level
		// 0, and the third, now in the race, starts it.
		frames(61);
		tap(400, 80);
		tap(400, 180);
		tap(400, 240);
	}

	private void drive(float x){
		while(InGame.state == 1){
			// Pinning x each frame holds the line: 0 keeps full speed, 1 rides the edge at half
			// speed.
			InGame.player.x = x;
			frames(1);
		}
	}

	private void tilt(float... values){
		SensorManager sensors = (SensorManager) activity.getSystemService(JumpyBall.SENSOR_SERVICE);
		// The event goes to registered listeners, which JumpyBall made the surface.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), values).build());
	}

	// With z 1, a tangent on another axis tilts by exactly that many degrees.
	private static float tan(int degrees){
		return (float) Math.tan(Math.toRadians(degrees));
	}

	private AlertDialog dialog(){
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private void click(AlertDialog dialog, int button){
		dialog.getButton(button).performClick();
		// Runs what the click posted to the main looper.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void startsWithTheSplashThenTheMenu(){
		frames(60);
		assertEquals(GLSurface.SPLASH_SCREEN, GLSurface.state);
		frames(1);
		assertEquals(GLSurface.MENU, GLSurface.state);
	}

	@Test
	public void menuByTouchAndKeysOffersOnlyWhatIsUnlocked(){
		// Taps pick levels and press the level button, which stays on 0 with one unlocked; keys
		// then turn control to -1, pick free race, cycle track and ship (still 0) and move mode
		// from 0 to 1. The first back returns to the main menu, the second finishes the activity.
		frames(61);
		tap(400, 80);
		tap(400, 80);
		assertEquals(10, Menu.state);
		assertEquals(0, Tracks.currentLvl);
		key(KEYCODE_BACK, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_ENTER);
		assertEquals(-1, InGame.controlMode);
		key(KEYCODE_DPAD_UP, KEYCODE_BUTTON_A, KEYCODE_ENTER, KEYCODE_DPAD_DOWN, KEYCODE_ENTER, KEYCODE_DPAD_DOWN, KEYCODE_ENTER);
		assertEquals(2, Menu.state);
		assertEquals(1, Tracks.mode);
		assertEquals(0, Tracks.currentTrack + Tracks.currentBaseship);
		assertEquals(1, Tracks.currentMode);
		key(KEYCODE_BACK);
		assertFalse(activity.isFinishing());
		key(KEYCODE_BACK);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aRaceWaitsForAKeyOrATap(){
		frames(61);
		tap(400, 80);
		tap(400, 180);
		frames(5);
		// Five frames pass with the race still waiting.
		assertEquals(5, InGame.state);
		key(KEYCODE_1);
		frames(1);
		assertEquals(1, InGame.state);
		assertTrue(InGame.player.dist > 0);
	}

	@Test
	public void tiltSteersSmoothed(){
		race();
		// 10 degrees expects -15; the following 11-degree reading expects -15.75, halfway between
		// -15 and the -16.5 it gives alone, while control mode -1 expects +16.5, flipped, and
		// steers right.
		tilt(0, -tan(10), 1);
		assertEquals(-15, InGame.lastZ, 0.01);
		tilt(0, -tan(11), 1);
		assertEquals(-15.75, InGame.lastZ, 0.01);
		InGame.controlMode = -1;
		tilt(0, -tan(11), 1);
		frames(1);
		assertEquals(16.5, InGame.lastZ, 0.01);
		assertTrue(InGame.player.x > 0);
	}

	@Test
	public void tiltOnALandscapeDeviceSwapsTheAxes(){
		// At rotation 90 the portrait test device counts as naturally landscape, so a tilt on the
		// x axis reads as the y tilt did before.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		launch();
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, GLSurface.defOrientation);
		tilt(tan(10), 0, 1);
		assertEquals(-15, InGame.lastZ, 0.01);
	}

	@Test
	public void keysAndTheScreenSidesSteerInKeyMode(){
		InGame.controlMode = 2;
		race();
		// Holding left for three frames steers left; release and a touch past x 640 then set and
		// clear the key-mode value.
		keyEvent(ACTION_DOWN, KEYCODE_DPAD_LEFT);
		frames(3);
		assertTrue(InGame.player.x < 0);
		keyEvent(ACTION_UP, KEYCODE_DPAD_LEFT);
		assertEquals(0, InGame.lastZT);
		touch(MotionEvent.ACTION_DOWN, 700, 240);
		assertEquals(35, InGame.lastZT);
		touch(MotionEvent.ACTION_UP, 700, 240);
		assertEquals(0, InGame.lastZT);
	}

	@Test
	public void weaponsHitTheNearestRivalAheadWithinReachThreeTimes(){
		InGame.controlMode = 2;
		race();
		// At -45 the nearest rival is 55 ahead, out of reach, so the first shot misses but counts;
		// at 0 the tap hits the rival at 10, the next shot the rival at 20, and the third finds no
		// shots left.
		InGame.player.dist = -45;
		key(KEYCODE_SPACE);
		InGame.player.dist = 0;
		tap(400, 240);
		key(KEYCODE_SPACE, KEYCODE_SPACE);
		float[] dist = new float[3];
		for(int i = 0; i < 3; i++) dist[i] = GLSurface.inGame.rivals.get(i).dist;
		assertArrayEquals(new float[]{-20, -10, 30}, dist, 0);
	}

	@Test
	public void onTheRacingLineTheRaceIsWonFirst(){
		race();
		drive(0);
		// Track 0 is 600 long, so at speed 40 the race ends at 15 s, with the rivals at 490, 530
		// and 570.
		assertEquals(3, InGame.state);
		assertEquals(1, InGame.pos);
		assertEquals(15, Brironix2D3D.second);
	}

	@Test
	public void eachModeIsLostItsOwnWay(){
		BrironixTools.setValue("unlockedtracks", 2);
		BrironixTools.setValue("best0m1", 75);
		frames(61);
		tap(400, 80);
		// The level screen opens on level 1, the highest unlocked, and shows its time-trial
		// record.
		assertEquals(75, (int) ReflectionHelpers.getField(GLSurface.menu, "best"));
		tap(400, 80);
		tap(400, 180);
		tap(400, 240);
		// On the edge the player runs 20, finishing last, fourth, where place 3 was needed.
		drive(1);
		assertEquals(4, InGame.pos);
		assertEquals(2, InGame.state);
		tap(400, 240);
		tap(400, 80);
		assertEquals(0, Tracks.currentLvl);
		tap(400, 80);
		tap(400, 180);
		tap(400, 240);
		// Level 1 at half speed takes 30 s against its 20 s limit.
		drive(1);
		assertEquals(2, InGame.state);
		// From the main menu the keys pick free race, move the mode from time trial to endless,
		// press Go and start.
		key(KEYCODE_BACK, KEYCODE_BACK, KEYCODE_DPAD_DOWN, KEYCODE_ENTER, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_ENTER, KEYCODE_DPAD_DOWN, KEYCODE_ENTER, KEYCODE_1);
		// Full steer against a small bend carries the player past the edge, which ends an endless
		// race.
		InGame.lastZ = 35;
		while(InGame.state == 1) frames(1);
		assertEquals(2, InGame.mode);
		assertEquals(2, InGame.state);
		assertTrue(InGame.scoreInfini > 0);
	}

	@Test
	public void backPausesAndASecondBackGoesToTheMenu(){
		race();
		key(KEYCODE_BACK);
		assertEquals("Paused", shadowOf(dialog()).getMessage());
		// While paused, frames leave the player unmoved.
		frames(3);
		assertEquals(0, InGame.player.dist, 0);
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(InGame.paused);
		key(KEYCODE_BACK, KEYCODE_BACK);
		assertEquals(GLSurface.MENU, GLSurface.state);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void keyOnlyPausesWithoutADialogAndShowsTheResultInTheMenu(){
		race();
		// With KEYONLY set, start toggles the pause and no dialog appears.
		JumpyBall.KEYONLY = true;
		key(KEYCODE_BUTTON_START);
		assertTrue(InGame.paused);
		assertNull(dialog());
		key(KEYCODE_BUTTON_START);
		assertFalse(InGame.paused);
		drive(0);
		key(KEYCODE_1, KEYCODE_ENTER);
		assertEquals(0, Tracks.currentLvl);
		key(KEYCODE_ENTER);
		// Level 1 is reachable only because the win unlocked it.
		assertEquals(1, Tracks.currentLvl);
	}

	@Test
	public void resultsKeepTheBestUnlockAndSubmitThenOfferTheFullVersion(){
		// 20 s is stored, so the 15 s win is the new record, a lower time being better.
		BrironixTools.setValue("best0m0", 20);
		race();
		drive(0);
		tap(400, 240);
		assertEquals(2, BrironixTools.getIntValue("unlockedtracks", 1));
		assertEquals(15, BrironixTools.getIntValue("best0m0", -1));
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// The results dialog is second to last; its positive button opens the score page, and the
		// last dialog's positive opens fullURL and finishes the activity.
		AlertDialog results = (AlertDialog) shown.get(shown.size() - 2);
		assertEquals("New record!\nFirst place! Time: 00:15\nNext level unlocked!\nSubmit your score?", shadowOf(results).getMessage());
		click(results, AlertDialog.BUTTON_POSITIVE);
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("?code=60051446&"));
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(JumpyBall.fullURL, shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void enterOnAResultShowsItOnce(){
		race();
		drive(0);
		key(KEYCODE_ENTER);
		// Two dialogs in all, the results and the one after, so Enter does not show the results
		// again.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void onBlackBerryTheTopRightCornerIsBack(){
		ShadowBuild.setManufacturer("BlackBerry");
		launch();
		race();
		// With the blackberry flag set, a tap in the top-right corner acts as back and pauses the
		// race.
		tap(750, 50);
		assertTrue(InGame.paused);
	}
}
