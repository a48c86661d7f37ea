/*
 * A racer's side position, distance and speed, with speed fixed by the base ship: 40, 50 or 60 for
 * ships 0, 1 and 2. The player also holds three weapon shots that act on the current race's
 * rivals.
 */
package net.brironix.turbofly;

import net.brironix.turbofly.glsurface.GLSurface;

public class Ship {

	private static final float REACH = 50, FALL_BACK = 30;
	// x: the side position, 0 on the racing line, -1 and 1 the track's edges.
	public float x, dist, speed;
	private int weapons = 3;

	public Ship(int baseship){
		speed = 40 + 10 * baseship;
	}

	// The nearest rival ahead within reach falls back.
	public void launchWeapon(){
		// A shot is spent even when no rival is in reach.
		if(weapons == 0) return;
		weapons--;
		Ship target = null;
		for(Ship rival : GLSurface.inGame.rivals)
			if(rival.dist > dist && rival.dist - dist < REACH && (target == null || rival.dist < target.dist)) target = rival;
		if(target != null) target.dist -= FALL_BACK;
	}
}
