// Stand-in for the ad SDK's banner size (the real SDK can't be had here).
package com.google.ads;

public final class as {

	public static final as a = new as(320, 50);

	final int width;
	final int height;

	private as(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
