package com.dordenia.android.appslockfree.storage;

/**
 * Only the type of a field in VoiceProcess that nothing assigns or calls.
 */
public class TxtFileToDB {
}
