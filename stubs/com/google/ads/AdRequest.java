// Stand-in for the ad SDK's ad request (the real SDK can't be had here): it only keeps its keywords.
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public final class AdRequest {

	final Set keywords = new HashSet();

	public final AdRequest addKeywords(Set words) {
		keywords.addAll(words);
		return this;
	}

	public final AdRequest a() {
		return this;
	}
}
