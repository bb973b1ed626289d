// Stand-in for the ad SDK's banner size (the real SDK can't be had here).
package com.google.ads;

public final class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
