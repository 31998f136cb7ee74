/*
 * Callbacks an ad provider fires as a loaded ad changes state.
 */
package com.talbenia.ad;

public interface AdCallback {
	void onLoaded();
	void onClosed();
	void onError();
	void onCompleted();
}
