/*
 * Contract for objects that rebuild their content when a tick message reaches them.
 */
package com.dordenia.android.timepage;

interface Refreshable {
    void refresh();
}
