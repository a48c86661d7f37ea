/*
 * Sets up the game's activity: stores itself for the preference and string helpers, notes key-only
 * devices and the blackberry flag, works out the device's natural orientation, then hosts a
 * GLSurface sized to the display and starts its splash. The accelerometer listener is tied to
 * resume and pause, so readings reach the surface only while the activity is in front.
 */
package net.brironix.turbofly;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Surface;

import net.brironix.tools.BrironixTools;
import net.brironix.turbofly.glsurface.GLSurface;

public class JumpyBall extends Activity {

	public static boolean KEYONLY;
	public static boolean blackberry;
	public static boolean essai = true;
	public static String fullURL = "market://details?id=net.brironix.turbofly";
	private GLSurface surface;
	private SensorManager sensors;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		BrironixTools.activity = this;
		// KEYONLY is true when the device reports no touchscreen.
		KEYONLY = !getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
		blackberry = Build.MANUFACTURER.equalsIgnoreCase("BlackBerry");

		// Turned a quarter from its natural orientation, the device shows the other one.
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		boolean quarter = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		// A device held at rotation 90 in landscape counts as naturally portrait; one at rotation
		// 0 in landscape counts as naturally landscape.
		GLSurface.defOrientation = quarter != landscape ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The surface gets the display's pixel size as it is when created.
		surface = new GLSurface(this, metrics.widthPixels, metrics.heightPixels);
		setContentView(surface);
		surface.setFocusableInTouchMode(true);
		surface.requestFocus();
		surface.initSplash();
		sensors = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	@Override
	protected void onResume(){
		super.onResume();
		surface.onResume();
		// Registered here and removed in onPause, so the sensor runs only between the two.
		sensors.registerListener(surface, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause(){
		super.onPause();
		surface.onPause();
		sensors.unregisterListener(surface);
	}

	// Back closes the game from the main menu only: in a race GLSurface pauses on it.
	@Override
	public void onBackPressed(){
		// Outside the main menu the event is swallowed here.
		if(Menu.state == 0) super.onBackPressed();
	}
}
