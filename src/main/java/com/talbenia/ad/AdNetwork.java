package com.talbenia.ad;

import android.view.ViewGroup;

/**
 * Common contract for every ad provider; TalbeniaAd both implements it and delegates to one chosen
 * provider.
 */
interface AdNetwork {
	void create();
	void destroy();
	void loadBanner();
	void loadInter(AdCallback adCallback);
	void loadRewarded(AdCallback adCallback);
	void showBanner(ViewGroup viewGroup);
	void showInter();
	void showRewarded();
	boolean isBanner();
	boolean isInter();
	boolean isRewarded();
	boolean isRewardedAvailable();
}
