/*
 * Draws every screen into one shared 1024x512 ARGB bitmap through a Canvas, then uploads that
 * bitmap as a GL texture and stretches its 800x480 corner across the view. box only paints into
 * the bitmap, so show must run once after the last box of a frame, and width and height must
 * already hold the view's pixel size. minute and second carry the race clock that InGame writes.
 */
package net.brironix.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLES11Ext;
import android.opengl.GLUtils;

// A plain stand-in for the maker's renderer: solid boxes with words, drawn on one bitmap in an
// 800x480 space and shown over the whole GL view.
public class Brironix2D3D {

	public static int width, height;
	public static int minute, second;
	private static final Bitmap bitmap = Bitmap.createBitmap(1024, 512, Bitmap.Config.ARGB_8888);
	private static final Canvas canvas = new Canvas(bitmap);
	private static final Paint paint = new Paint();

	public static void box(float x, float y, float w, float h, int color, String word){
		paint.setColor(color);
		canvas.drawRect(x, y, x + w, y + h, paint);
		if(word != null){
			paint.setColor(0xFFFFFFFF);
			paint.setTextSize(26);
			// The text starts 12 in from the left edge, with its baseline 9 below the box's
			// middle: a box at y 40 with height 80 puts the baseline at 89.
			canvas.drawText(word, x + 12, y + h / 2 + 9, paint);
		}
	}

	public static void show(){
		GLES10.glEnable(GLES10.GL_TEXTURE_2D);
		// Texture name 1 is bound and refilled from the bitmap on every call, so each frame shows
		// whatever was boxed since the last one.
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, 1);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_LINEAR);
		GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bitmap, 0);
		// The crop starts at row 480 with height -480, so the 800x480 region is drawn flipped
		// vertically; bitmap rows run top down while GL texture rows run bottom up.
		GLES11.glTexParameteriv(GLES10.GL_TEXTURE_2D, GLES11Ext.GL_TEXTURE_CROP_RECT_OES, new int[]{0, 480, 800, -480}, 0);
		// Draws at the origin, scaled to the whole view whatever its aspect.
		GLES11Ext.glDrawTexfOES(0, 0, 0, width, height);
	}
}
