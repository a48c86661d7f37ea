/*
 * Turns raw Android input into game actions and handles end-of-game results for a GL view whose
 * static `state` field picks MENU or GAME routing. Accelerometer readings become a smoothed pitch
 * angle that sets the in-game steering value, and key presses steer, fire, pause or resume play.
 * Touches are rescaled to an 800x480 virtual screen and handed to the menu or the game. When a run
 * ends, doWinLose unlocks levels, keeps the best result, shows a result dialog and sends the app
 * back to the menu. The static `inGame` and `menu` fields must be set before input arrives in the
 * matching state.
 */
package net.brironix.turbofly.glsurface;

import static android.view.KeyEvent.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import net.brironix.tools.Dialog;
import net.brironix.tools.Brironix2D3D;
import net.brironix.tools.BrironixTools;
import net.brironix.turbofly.InGame;
import net.brironix.turbofly.JumpyBall;
import net.brironix.turbofly.Menu;
import net.brironix.turbofly.Messages;
import net.brironix.turbofly.SplashScreen;
import net.brironix.turbofly.levels.Tracks;
import net.brironix.turbofly_ag.R;

/**
 * Receives both surface-holder and sensor callbacks, so one object serves as the view and the
 * accelerometer listener.
 */
public class GLSurface extends GLSurfaceView implements SurfaceHolder.Callback,SensorEventListener {

	public static final int SPLASH_SCREEN = 1;
	public static final int GAME = 2;
	public static final int MENU = 3;
	/**
	 * Shared static screen selector read by every input path, so only one view's routing is
	 * meaningful at a time.
	 */
	public static int state = SPLASH_SCREEN;
	public Activity context;
	/**
	 * Anything other than portrait makes onSensorChanged swap and negate the x/y axes so tilt
	 * keeps the same meaning in landscape.
	 */
	public static int defOrientation;
	public static InGame inGame = null;
	public static Menu menu = null;

	public GLSurface(Activity context,int width,int height) {
		super(context);
		// Asks for 8 bits per RGBA channel, a 16-bit depth buffer and no stencil, matching the
		// RGBA_8888 surface format set below.
		setEGLConfigChooser(8,8,8,8,16,0);
		SurfaceHolder holder = getHolder();
		holder.setFormat(PixelFormat.RGBA_8888);
		this.context = context; 
		// The screen size is stored in shared statics that doTouchDown and doTouchUp later divide
		// by to map touches to 800x480.
		Brironix2D3D.width = width;
		Brironix2D3D.height = height;
		setKeepScreenOn(true);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	/**
	 * The last two pitch readings, used to damp small jitter between consecutive samples.
	 */
	private float lastZ_raw1, lastZ_raw2;

	public void initSplash(){
		setRenderer(new SplashScreen(false,this));
	}

	public void onSensorChanged(SensorEvent event) {
		synchronized (this) {
			int sensor = event.sensor.getType();
			if (sensor == Sensor.TYPE_ACCELEROMETER){
				float ax,ay,az;
				ax = event.values[0];
				ay = event.values[1];
				az = event.values[2];

				if(defOrientation != Configuration.ORIENTATION_PORTRAIT){
					ax = event.values[1];
					ay = -event.values[0];
				}

				// Pitch is the angle of the y axis against the full gravity vector, e.g. ax=0,
				// ay=-4.9, az=8.49 gives a length near 9.8, so asin(0.5) is 30 degrees.
				float pitch = (float) Math.toDegrees(Math.asin((-ay / (float) Math.sqrt(ax*ax + ay*ay + az*az))));
				if(pitch > 90)pitch = 180 - pitch;
				if(pitch < -90)pitch = -180 - pitch;

				// Shifts the history so lastZ_raw2 holds the previous sample and lastZ_raw1 the
				// current one.
				lastZ_raw2 = lastZ_raw1;
				lastZ_raw1 = pitch;

				// Changes under 1.5 degrees are averaged with the previous sample, e.g. previous
				// 20 and current 21 give 20.5; larger jumps pass through unchanged.
				if(Math.abs(pitch - lastZ_raw2) < 1.5) pitch = (lastZ_raw1+lastZ_raw2)/2f;

				// Control modes 0 and -1 steer with opposite signs and a 1.5x gain, so 30 degrees
				// becomes lastZ -45 or 45; other modes ignore the sensor.
				if(InGame.controlMode == 0)
					InGame.lastZ = -pitch * 1.5f;

				if(InGame.controlMode == -1)
					InGame.lastZ = pitch * 1.5f;
			}
		}
	}

	@Override
	public boolean onKeyDown(int key, KeyEvent event) {
		// Only the menu path can return true here; the game path sets result to false even when it
		// handled the key.
		boolean result = true;
		if(state == MENU){
			result = menu.doKeyDown(key, event, context);
		}else{

			// A finished run (inGame state 2 or 3, or an endless score above the level target) is
			// closed by a confirm key before any other handling.
			if(state == GAME && (inGame.getState() == 2 || inGame.getState() == 3 || (InGame.mode == 2 && InGame.scoreInfini > Tracks.lvlScore[Tracks.currentLvl])) &&
					(key == KEYCODE_1 || key == KEYCODE_BUTTON_A || (!JumpyBall.KEYONLY && key == KEYCODE_ENTER) || (!JumpyBall.KEYONLY && key == KEYCODE_DPAD_CENTER) ))
			{
				doWinLose();
				return false;
			}

			// While paused or in state 5, a confirm or start key resumes play by forcing
			// InGame.state back to 1.
			if(state == GAME && (inGame.getState() == 5 || InGame.paused) &&
					(key == KEYCODE_1 || key == KEYCODE_BUTTON_A || key == KEYCODE_BUTTON_START || (!JumpyBall.KEYONLY && key == KEYCODE_ENTER) || (!JumpyBall.KEYONLY && key == KEYCODE_DPAD_CENTER) ))
			{
				InGame.state = 1;
				InGame.paused = false;
			} else {

				// In keyboard control mode the left and right keys set a fixed target of -35 or 35
				// that onKeyUp clears.
				if(state == GAME && InGame.state == 1 && InGame.controlMode == 2){
					if(key == KEYCODE_DPAD_LEFT || (!JumpyBall.KEYONLY && key == KEYCODE_A) || key == KEYCODE_Q){
						InGame.lastZT = -35;
						return true;
					}
					if(key == KEYCODE_DPAD_RIGHT || key == KEYCODE_P || key == KEYCODE_D || key == KEYCODE_Z || key == KEYCODE_W){
						InGame.lastZT = 35;
						return true;
					}
					if((!JumpyBall.KEYONLY && (key == KEYCODE_SPACE || key == KEYCODE_ENTER || key == KEYCODE_3 || key == KEYCODE_DPAD_CENTER)) || key == KEYCODE_1 || key == KEYCODE_BUTTON_1 || key == KEYCODE_BUTTON_A){
						InGame.player.launchWeapon();
						return true;
					}
				}

				// The back-style keys act as a pause toggle: the first press pauses and asks, and
				// a second press while paused leaves for the menu.
				if( key != KEYCODE_HOME && ((!JumpyBall.KEYONLY && (key == KEYCODE_BACK || (key == KEYCODE_MENU && state == GAME))) || key == KEYCODE_2 || key == KEYCODE_BUTTON_2 || key == KEYCODE_BUTTON_B || key == KEYCODE_ENTER || key == KEYCODE_BUTTON_START))
				{
					if(state == GAME && (inGame.getState() == 2 || inGame.getState() == 3 || (InGame.mode == 2 && InGame.scoreInfini > Tracks.lvlScore[Tracks.currentLvl])))
					{
						doWinLose();
					} else
						if(state == GAME)
							if(InGame.paused){
								InGame.paused = false;
								if(menu != null){
									state = MENU;
									menu.load();
								}
								return true;
							}
							else
							{
								InGame.paused = true;
								// The prompt is skipped in key-only builds, so there the game
								// stays paused until a resume key arrives.
								if(!JumpyBall.KEYONLY)new AlertDialog.Builder(context).setMessage(Messages.getString(R.string.GLSurfaceViewS3))
								.setNegativeButton(Messages.getString(R.string.GLSurfaceViewS4),
										new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which) {
										// Declining the prompt also releases state 5, the same as
										// the resume keys above.
										if(state == GAME && inGame.getState() == 5)InGame.state = 1;
										InGame.paused = false;
									}
								})
								.setPositiveButton(Messages.getString(R.string.GLSurfaceViewS5),
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										InGame.paused = false;
										if(menu != null){
											state = MENU;
											menu.load();
										}
									}
								})
								.show();
							}
				}
				result = false;
			}
		}

		return result;
	}

	public boolean onKeyUp(int key, KeyEvent event) {
		if(state == GAME && InGame.state == 1 && InGame.controlMode == 2){
			// A release clears the target only if it still holds this key's value, so letting go
			// of left while right is held keeps steering right.
			if((key == KEYCODE_DPAD_LEFT || (!JumpyBall.KEYONLY && key == KEYCODE_A) || key == KEYCODE_Q) && InGame.lastZT == -35){
				InGame.lastZT = 0;
				return true;
			}
			if((key == KEYCODE_DPAD_RIGHT || key == KEYCODE_P || key == KEYCODE_D || key == KEYCODE_Z || key == KEYCODE_W) && InGame.lastZT == 35){
				InGame.lastZT = 0;
				return true;
			}
		}
		return false;
	}

	private void doTouchDown(float x,float y){
		// Maps to the 800x480 virtual screen, e.g. on a 1600-wide display x=800 becomes 400.
		x = 800.0f*x/Brironix2D3D.width;
		y = 480.0f*y/Brironix2D3D.height;
		if(state == MENU){
			menu.doTouchDown(x,y, context);
		}else if(state == GAME){
			inGame.doTouchDown(x, y,context);
		}
	}

	void doTouchUp(float x,float y){
		x = 800.0f*x/Brironix2D3D.width;
		y = 480.0f*y/Brironix2D3D.height;

		if(state == MENU){
			menu.doTouchUp(x, y, context);					
		}else if(state == GAME){

			// On BlackBerry builds the top-right 96x96 virtual corner acts as a back key.
			if(x > 704.0f && y < 96 && JumpyBall.blackberry){
				onKeyDown(KEYCODE_BACK, null);
			}else{
				// Any tap after the run ends in state 2 or 3 opens the result instead of reaching
				// the game.
				if(inGame.getState() == 3 || inGame.getState() == 2){
					doWinLose();
				}else{
					inGame.doTouchUp(x,y, context);
				}
			}


		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if(action == MotionEvent.ACTION_DOWN){
			doTouchDown(event.getX(),event.getY());
		}else if(action == MotionEvent.ACTION_MOVE){
			// Moves reuse the down handler so a held finger keeps updating its position.
			doTouchDown(event.getX(),event.getY());
		}else if(action == MotionEvent.ACTION_UP){
			doTouchUp(event.getX(),event.getY());
		}

		// Consuming every event keeps the MOVE and UP events of the gesture coming to this view.
		return true;
	}

	void doWinLose(){
		String title = "";
		int code = 0;
		int vised = 0;
		String key = "best";
		boolean enableSubmit = false;
		String textScore2 = "";
		int lvl = 0;
		
		// Tracks.mode 0 is the level path with per-level targets; otherwise a free track uses
		// fixed targets per mode.
		if(Tracks.mode == 0){
			lvl = Tracks.lvlTrack[Tracks.currentLvl];
			vised = Tracks.lvlScore[Tracks.currentLvl];
			menu.setState(10);
			//if Game win
			if(Tracks.currentLvl == Tracks.nbUnlocked-1 && Tracks.currentLvl != Tracks.nbLvls-1 && ((Tracks.currentMode == 0 && InGame.pos <= vised) || (Tracks.currentMode == 1 && InGame.state == 3) || (Tracks.currentMode == 2 && InGame.scoreInfini > vised) )){
				textScore2 = Messages.getString(R.string.GLSurfaceViewS8);
				Tracks.nbUnlocked = Math.min(Tracks.nbUnlocked+1,Tracks.nbLvls) ;
				// Ships and solo tracks unlock up to what the newly unlocked level uses, and never
				// shrink below the stored counts.
				Tracks.nbShipUnlocked = Math.max(Tracks.lvlBaseship[Tracks.nbUnlocked-1]+1,Tracks.nbShipUnlocked) ;
				Tracks.nbTrackUnlocked = Math.max(Tracks.lvlTrack[Tracks.nbUnlocked-1]+1,Tracks.nbTrackUnlocked) ;
				BrironixTools.setValue("unlockedtracks", Tracks.nbUnlocked);
				BrironixTools.setValue("unlockedships", Tracks.nbShipUnlocked);
				BrironixTools.setValue("unlockedsolotracks", Tracks.nbTrackUnlocked);
			}
		}else{
			lvl = Tracks.currentTrack;
			if(Tracks.currentMode == 0) vised = 3;
			else if(Tracks.currentMode == 1) vised = 30;
			else if(Tracks.currentMode == 2) vised = 0;
			menu.setState(2);
		}


		// The best-result key joins level and mode, e.g. level 4 in mode 1 gives "best4m1".
		key += lvl;
		key += "m";
		key += Tracks.currentMode;

		title = Messages.getString(R.string.GLSurfaceViewS13);

		// -1 means no stored best yet.
		int best = BrironixTools.getIntValue(key, -1);

		if(Tracks.currentMode == 2)
		{
			// In mode 2 a higher score is better, while modes 0 and 1 keep the lowest time in
			// seconds, e.g. 1:05 is stored as 65.
			if(best == -1 || best < InGame.scoreInfini){
				title = Messages.getString(R.string.GLSurfaceViewS15);
				BrironixTools.setValue(key, InGame.scoreInfini);
			}

		}else{
			if((Tracks.currentMode == 0 && InGame.pos <= vised) || (Tracks.currentMode == 1 && InGame.state == 3)){
				if(best == -1 || best > Brironix2D3D.minute*60 + Brironix2D3D.second){
					title = Messages.getString(R.string.GLSurfaceViewS15);
					BrironixTools.setValue(key, Brironix2D3D.minute*60 + Brironix2D3D.second);
				}
			}
		}

		String textScore = "";
		// Times are printed as mm:ss with zero padding, e.g. minute 1 and second 5 give 01:05;
		// only first place, a mode 1 finish or a mode 2 score above the target enable submission.
		if(Tracks.currentMode == 0 && InGame.pos == 1){
			textScore = Messages.getString(R.string.GLSurfaceViewS17);
			if(Brironix2D3D.minute <10) textScore += "0";
			textScore = textScore + Brironix2D3D.minute;
			textScore = textScore+":";
			if(Brironix2D3D.second <10) textScore += "0";
			textScore = textScore + Brironix2D3D.second;
			enableSubmit=true;
			code = Brironix2D3D.minute*60 + Brironix2D3D.second;
		}else if(Tracks.currentMode == 0 && InGame.pos <= vised){
			textScore = Messages.getString(R.string.GLSurfaceViewS21);
			textScore = textScore + InGame.pos;
		}else if(Tracks.currentMode == 1 && InGame.state == 3){
			textScore = Messages.getString(R.string.GLSurfaceViewS22);
			if(Brironix2D3D.minute <10) textScore += "0";
			textScore = textScore + Brironix2D3D.minute;
			textScore = textScore+":";
			if(Brironix2D3D.second <10) textScore +="0";
			textScore = textScore + Brironix2D3D.second;
			enableSubmit=true;
			code = Brironix2D3D.minute*60 + Brironix2D3D.second;
		}else if(Tracks.currentMode == 2 && InGame.scoreInfini > vised){
			textScore = Messages.getString(R.string.GLSurfaceViewS26);
			textScore = textScore + InGame.scoreInfini;
			enableSubmit=true;
			code = InGame.scoreInfini;
		}else{
			if(Tracks.currentMode != 1 && Tracks.currentMode != 0){
				title = Messages.getString(R.string.GLSurfaceViewS28);
				textScore = Messages.getString(R.string.GLSurfaceViewS29);
				textScore = textScore + InGame.scoreInfini;
			}else{
				title = Messages.getString(R.string.GLSurfaceViewS28);
				textScore = Messages.getString(R.string.GLSurfaceViewS22);
				if(Brironix2D3D.minute <10) textScore +="0";
				textScore = textScore + Brironix2D3D.minute;
				textScore = textScore + ":";

				if(Brironix2D3D.second <10) textScore += "0";
				textScore = textScore + Brironix2D3D.second;
			}
		}

		if(Tracks.mode == 0) menu.loadLevelInfo(Tracks.currentLvl);
		else menu.loadLevelInfo(Tracks.currentTrack);


		// encode the score and prepend a check digit
		int scoreBase = (code + 1759) * 29;
		// The digit (scoreBase mod 10^7 / 17) mod 10 is placed in the ten-millions place, e.g.
		// code 90 gives 1849*29 = 53621, digit 3154 mod 10 = 4, result 40053621.
		int scoreCode = scoreBase + 10000000 * ((scoreBase % 10000000) / 17 % 10);

		// A random id below 10,000,000 is made only when none is stored, and writing it back keeps
		// it for later runs.
		int userid = BrironixTools.getIntValue("userid", (int)(Math.random()*10000000));
		BrironixTools.setValue("userid", userid);

		// With submission, the choice of opening the scoreboard page or returning is left to the
		// dialog; otherwise the result is shown inside the menu at once.
		if(enableSubmit && !JumpyBall.KEYONLY)
		{ 
			new AlertDialog.Builder(context)
			.setMessage(title + "\n" + textScore + "\n" + textScore2  + "\n" + Messages.getString(R.string.GLSurfaceViewS37))
			.setNegativeButton(Messages.getString(R.string.GLSurfaceViewS38),
					new DialogInterface.OnClickListener()
			{
				//cancel
				public void onClick(DialogInterface dialog, int which) {
					state = MENU;
					menu.load();
				}
			})
			.setPositiveButton(Messages.getString(R.string.GLSurfaceViewS39), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.scoreboard.example/scores.php5?code="+ scoreCode +"&p=TurboFly&userid="+userid+"&mode="+Tracks.currentMode+"&level="+Tracks.currentTrack+"&ship="+Tracks.currentBaseship)));
					state = MENU;

				}
			}).show();
		}
		else
		{
			state = MENU;
			menu.load();
			menu.show(new Dialog()
					.setMessage(title + "\n" + textScore + "\n" + textScore2).setNegativeButton(Messages.getString(R.string.GLSurfaceViewS49),Menu.state));
		}

		// Trial builds add a prompt whose positive button opens the full-version page and exits
		// the app.
		if(JumpyBall.essai)
		{
			new AlertDialog.Builder(context)
			.setMessage(Messages.getString(R.string.GLSurfaceViewS50)+Messages.getString(R.string.GLSurfaceViewS51))
			.setNegativeButton(Messages.getString(R.string.GLSurfaceViewS52), null)
			.setPositiveButton(Messages.getString(R.string.GLSurfaceViewS53), new DialogInterface.OnClickListener()
			{
				//open the full version page
				public void onClick(DialogInterface dialog, int which) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(JumpyBall.fullURL)));
					BrironixTools.exit();
				}
			}).show();
		}
	}

}
