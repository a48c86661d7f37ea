/*
 * Drives every screen from one GL renderer: each frame blacks out the 800x480 area, draws the
 * splash, the menu or the race according to GLSurface.state, and uploads the bitmap. After the
 * splash frames it creates the menu and loads the unlocked counts before switching to it.
 * onSurfaceChanged records the view size that show stretches the picture to.
 */
package net.brironix.turbofly;

import android.opengl.GLES10;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.brironix.tools.Brironix2D3D;
import net.brironix.turbofly.glsurface.GLSurface;
import net.brironix.turbofly_ag.R;

public class SplashScreen implements GLSurfaceView.Renderer {

	private static final int SPLASH_FRAMES = 60;
	private int frames;

	public SplashScreen(boolean skipSplash, GLSurface surface){
		// Starting at the limit makes the first frame switch to the menu.
		if(skipSplash) frames = SPLASH_FRAMES;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {}

	public void onSurfaceChanged(GL10 gl, int width, int height){
		Brironix2D3D.width = width;
		Brironix2D3D.height = height;
		GLES10.glViewport(0, 0, width, height);
	}

	// Frames count in frames, at 30 a second, not in wall time.
	public void onDrawFrame(GL10 gl){
		Brironix2D3D.box(0, 0, 800, 480, 0xFF000000, null);
		if(GLSurface.state == GLSurface.SPLASH_SCREEN){
			Brironix2D3D.box(200, 180, 400, 120, 0xFF2050A0, Messages.getString(R.string.app_name));
			// The pre-increment switches on frame 61, not 60.
			if(++frames > SPLASH_FRAMES){
				GLSurface.menu = new Menu();
				GLSurface.menu.load();
				GLSurface.state = GLSurface.MENU;
			}
		}else if(GLSurface.state == GLSurface.MENU){
			GLSurface.menu.draw();
		}else{
			// Update runs before draw so each frame shows the positions just computed.
			GLSurface.inGame.update(1 / 30f);
			GLSurface.inGame.draw();
		}
		Brironix2D3D.show();
	}
}
