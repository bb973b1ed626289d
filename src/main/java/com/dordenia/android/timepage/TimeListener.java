/*
 * An empty type that TimeContainer holds through its static setListener.
 */
package com.dordenia.android.timepage;

public interface TimeListener {

}
