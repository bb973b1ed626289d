// Stand-in for the ad SDK's banner view (the real SDK can't be had here): it shows a plain
// placeholder banner and fetches nothing.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public final class AdView extends TextView {

	private final AdSize size;
	AdRequest request;

	/**
	 * publisherId is ignored here, while the real AdView uses it to request ads for that
	 * publisher.
	 */
	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
		this.size = size;
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
	}

	// Loads the request: the stand-in only keeps it
	public final void loadAd(AdRequest request) {
		this.request = request;
	}

	// Destroys the banner
	public final void destroy() {
		request = null;
		setVisibility(GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (size.width * density), widthMeasureSpec),
				resolveSize((int) (size.height * density), heightMeasureSpec));
	}
}
