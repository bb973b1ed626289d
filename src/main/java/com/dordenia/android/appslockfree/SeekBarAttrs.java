package com.dordenia.android.appslockfree;

/** The styleable that CustomSeekBar reads, declared in res/values/attrs.xml. */
public class SeekBarAttrs {

	public static final int[] CustomSeekBar = R.styleable.CustomSeekBar;
}
