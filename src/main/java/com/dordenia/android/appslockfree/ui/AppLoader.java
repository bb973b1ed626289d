package com.dordenia.android.appslockfree.ui;

/**
 * Only the type of IconDialogListPreference.appLoader, which nothing assigns.
 */
public class AppLoader {
}
