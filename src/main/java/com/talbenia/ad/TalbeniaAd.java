/*
 * Chooses one ad provider per consent cycle and gates every banner, interstitial and rewarded call
 * behind local settings and counters kept in SharedPreferences. Providers are registered through
 * setXml or the set* methods. create then picks one provider from a stored count and initialises
 * it, and the load and show methods forward to it only while the matching is* check passes.
 * setUserConsent advances that count and clears the per-cycle counters, while markRewardCompleted
 * sets a flag that turns every is* check false. Configuration must come before create, since the
 * provider is chosen only there.
 */
package com.talbenia.ad;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

import com.talbenia.lib.Helper;
import com.talbenia.lib.R;
import com.talbenia.lib.Theme;

import java.util.LinkedHashMap;
import java.util.Map;

public class TalbeniaAd implements AdNetwork {
	/**
	 * Keys carry the class name as a prefix so they cannot clash with other entries in the
	 * app-wide default preferences.
	 */
	static final String CONSENT_KEY = TalbeniaAd.class.getName() + ".consent.ad";
	static final String CONSENT_TIME_KEY = TalbeniaAd.class.getName() + ".consent.time";
	private static final String AD_COUNT_KEY = TalbeniaAd.class.getName() + ".ad.count";
	private static final String INTER_COUNT_KEY = TalbeniaAd.class.getName() + ".ad.inter";
	private static final String AD_SHOWN_KEY = TalbeniaAd.class.getName() + ".ad.shown";
	private static final String REWARDED_KEY = TalbeniaAd.class.getName() + ".ad.rewarded";
	private final Context context;
	/**
	 * Fallback provider, used when no network is registered and on every count divisible by five.
	 */
	private final AppLovinProvider houseAd;
	private final Map<Class,AdNetwork> networks;
	private final BannerSettings bannerSettings;
	private final InterSettings interSettings;
	private final AvailabilityLabels rewardedLabels;
	private final SharedPreferences prefs;
	/**
	 * Null until create runs, so every is* check returns false and every load or show call does
	 * nothing before then.
	 */
	private AdNetwork activeAd;

	public TalbeniaAd(Context context) {
		this.context = context;
		houseAd = new AppLovinProvider(context);
		// A LinkedHashMap keeps registration order, which create's index relies on; registering
		// the same provider class again replaces it but keeps its original slot.
		networks = new LinkedHashMap<Class, AdNetwork>();
		bannerSettings = new BannerSettings(true, Color.BLACK, Gravity.BOTTOM);
		interSettings = new InterSettings(true, 10);
		rewardedLabels = new AvailabilityLabels(true, context.getString(R.string.talbenia_ad_available), context.getString(R.string.talbenia_ad_unavailable));
		// Uses the application context, so these are the same preferences the static
		// setUserConsent and markRewardCompleted write.
		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	/**
	 * Only attributes the theme supplies change anything, because each current setting is passed
	 * as the default. Provider attributes are read only if a format is still enabled after the
	 * three flags are applied.
	 */
	public void setXml(AttributeSet attrs, int defStyleAttr) {
		if (Theme.available(attrs, defStyleAttr)) {
			Theme theme = new Theme(context, attrs, defStyleAttr, R.styleable.TalbeniaAd, R.styleable.TalbeniaAd_talbeniaAd);
			setBanner(theme.getBoolean(R.styleable.TalbeniaAd_banner, bannerSettings.enabled));
			setInter(theme.getBoolean(R.styleable.TalbeniaAd_inter, interSettings.enabled));
			setRewarded(theme.getBoolean(R.styleable.TalbeniaAd_rewarded, rewardedLabels.enabled));
			if (bannerSettings.enabled || interSettings.enabled || rewardedLabels.enabled) {
				if (theme.getBoolean(R.styleable.TalbeniaAd_admob, false))
					setAdmob(
							theme.getString(R.styleable.TalbeniaAd_admobId),
							theme.getString(R.styleable.TalbeniaAd_admobBanner),
							theme.getString(R.styleable.TalbeniaAd_admobInter),
							theme.getString(R.styleable.TalbeniaAd_admobRewarded));
				if (theme.getBoolean(R.styleable.TalbeniaAd_facebook, false))
					setFacebook(
							theme.getString(R.styleable.TalbeniaAd_facebookBanner),
							theme.getString(R.styleable.TalbeniaAd_facebookInter),
							theme.getString(R.styleable.TalbeniaAd_facebookRewarded));
				if (theme.getBoolean(R.styleable.TalbeniaAd_startApp, false))
					setStartApp(theme.getString(R.styleable.TalbeniaAd_startAppId));
			}
			if (theme.hasValue(R.styleable.TalbeniaAd_langAvailable))
				setLangAvailable(theme.getString(R.styleable.TalbeniaAd_langAvailable, rewardedLabels.availableLabel));
			if (theme.hasValue(R.styleable.TalbeniaAd_langUnavailable))
				setLangUnavailable(theme.getString(R.styleable.TalbeniaAd_langUnavailable, rewardedLabels.unavailableLabel));
			setInterEvery(theme.getInteger(R.styleable.TalbeniaAd_interEvery, interSettings.interEvery));
			setBannerGravity(theme.getInteger(R.styleable.TalbeniaAd_bannerGravity, bannerSettings.bannerGravity));
			setBannerColor(theme.getColor(R.styleable.TalbeniaAd_bannerColor, bannerSettings.bannerColor));
			theme.recycle();
		}
	}

	public void setAdmob(String appId, String adBanner, String adInter, String adRewarded) {
		networks.put(AdMobProvider.class, new AdMobProvider(context, appId, adBanner, adInter, adRewarded));
	}

	public void setFacebook(String adBanner, String adInter, String adRewarded) {
		networks.put(FacebookProvider.class, new FacebookProvider(context, adBanner, adInter, adRewarded));
	}

	public void setStartApp(String appId) {
		networks.put(StartAppProvider.class, new StartAppProvider(context, appId));
	}

	public void setBanner(boolean enabled) {
		this.bannerSettings.enabled = enabled;
	}

	public void setInter(boolean enabled) {
		this.interSettings.enabled = enabled;
	}

	public void setRewarded(boolean enabled) {
		this.rewardedLabels.enabled = enabled;
	}

	public void setLangAvailable(String availableLabel) {
		this.rewardedLabels.availableLabel = availableLabel;
	}

	public void setLangUnavailable(String unavailableLabel) {
		this.rewardedLabels.unavailableLabel = unavailableLabel;
	}

	public void setBannerColor(int bannerColor) {
		this.bannerSettings.bannerColor = bannerColor;
	}

	public void setBannerGravity(int bannerGravity) {
		this.bannerSettings.bannerGravity = bannerGravity;
	}

	public void setInterEvery(int interEvery) {
		this.interSettings.interEvery = interEvery;
	}

	@Override
	public boolean isBanner() {
		// A completed rewarded view hides banners as well, until setUserConsent clears the flag.
		return bannerSettings.enabled && activeAd != null && activeAd.isBanner() && !isRewardedCompleted();
	}

	@Override
	public boolean isInter() {
		return interSettings.enabled && activeAd != null && activeAd.isInter() && !isRewardedCompleted();
	}

	@Override
	public boolean isRewarded() {
		return rewardedLabels.enabled && activeAd != null && activeAd.isRewarded() && !isRewardedCompleted();
	}

	@Override
	public boolean isRewardedAvailable() {
		// isRewarded has already checked that activeAd is non-null, so the second call cannot
		// dereference null.
		return isRewarded() && activeAd.isRewardedAvailable();
	}

	@Override
	public void create() {
		String key = null;
		try {
			// A missing meta-data bundle raises NullPointerException, which is caught, so key
			// stays null.
			key = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("applovin.sdk.key");
		} catch (PackageManager.NameNotFoundException | NullPointerException e) {}
		// The key's digest from Helper.md5 must match a fixed value, otherwise initialisation
		// stops with an exception.
		if (!"FuinJVWMhwEYRIMvljBOCA".equals(Helper.md5(key)))
			throw new IllegalStateException("You are not allowed to replace applovin.sdk.key in AndroidManifest.xml");
		int adCount = prefs.getInt(AD_COUNT_KEY, 0);
		// Example with two networks: counts 1 to 4 pick indices 1, 0, 1, 0; count 5 takes houseAd;
		// count 6 gives (6 - 1) % 2 = 1. Subtracting adCount / 5 skips the house slots so the
		// rotation stays unbroken.
		int count = networks.size();
		// every fifth count, or with no networks set, the default provider is used
		activeAd = count != 0 && adCount % 5 != 0
				? (AdNetwork) networks.values().toArray()[(adCount - adCount / 5) % count]
				: houseAd;
		// activeAd must be assigned first, because the is* checks read it; the provider is
		// initialised only if at least one format would be used.
		if (isBanner() || isInter() || isRewarded()) activeAd.create();
	}

	@Override
	public void loadBanner() {
		if (isBanner()) activeAd.loadBanner();
	}

	@Override
	public void loadInter(AdCallback adCallback) {
		if (isInter()) activeAd.loadInter(adCallback);
	}

	@Override
	public void loadRewarded(AdCallback adCallback) {
		if (isRewarded()) activeAd.loadRewarded(adCallback);
	}

	@Override
	public void showBanner(ViewGroup viewGroup) {
		if (isBanner()) activeAd.showBanner(viewGroup);
	}

	public int getBannerColor() {
		return bannerSettings.bannerColor;
	}

	public int getBannerGravity() {
		return bannerSettings.bannerGravity;
	}

	@Override
	public void showInter() {
		if (isInter()) {
			activeAd.showInter();
			// The flag is persisted and is reset only by setUserConsent.
			prefs.edit().putBoolean(AD_SHOWN_KEY, true).apply();
		}
	}

	public void showInterEvery() {
		if (!isInter()) return;
		// Example with the default interEvery of 10: calls 1 to 9 only store the counter and call
		// 10 shows the ad. interEvery must be positive, since zero makes the modulo throw
		// ArithmeticException.
		int count = prefs.getInt(INTER_COUNT_KEY, 0) + 1;
		if (count % interSettings.interEvery == 0) showInter();
		// The counter is saved whether or not an ad was shown, and setUserConsent resets it to 0.
		prefs.edit().putInt(INTER_COUNT_KEY, count).apply();
	}

	public boolean isInterShown() {
		return prefs.getBoolean(AD_SHOWN_KEY, false);
	}

	@Override
	public void showRewarded() {
		// The dialog appears regardless of the settings; when no rewarded ad is available it shows
		// only the unavailable label and Cancel.
		AlertDialog.Builder d = new AlertDialog.Builder(context);
		if (isRewardedAvailable()) {
			d.setMessage(rewardedLabels.availableLabel);
			d.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Runs only when the user confirms, so the rewarded ad is never shown without
					// that tap.
					activeAd.showRewarded();
				}
			});
		} else {
			d.setMessage(rewardedLabels.unavailableLabel);
		}
		d.setNegativeButton(android.R.string.cancel, null);
		d.show();
	}

	public static void setUserConsent(Context context, boolean consent) {
		SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		// All values go in one edit so they are saved together; the incremented count takes effect
		// at the next create.
		defaultPref.edit().putBoolean(CONSENT_KEY, consent).putLong(CONSENT_TIME_KEY, System.currentTimeMillis())
				.putInt(AD_COUNT_KEY, defaultPref.getInt(AD_COUNT_KEY, 0) + 1).putInt(INTER_COUNT_KEY, 0)
				.putBoolean(AD_SHOWN_KEY, false).putBoolean(REWARDED_KEY, false).apply();
	}

	static void markRewardCompleted(Context context) {
		// Once set, every is* check returns false until setUserConsent clears it.
		PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit()
				.putBoolean(REWARDED_KEY, true).apply();
	}

	public boolean isRewardedCompleted() {
		return prefs.getBoolean(REWARDED_KEY, false);
	}

	@Override
	public void destroy() {
		// The provider chosen in create is released even when a completed reward has since
		// turned every format off.
		if (activeAd != null) activeAd.destroy();
	}

	private static class BannerSettings {
		boolean enabled;
		int bannerColor;
		int bannerGravity;

		BannerSettings(boolean enabled, int bannerColor, int bannerGravity) {
			this.enabled = enabled;
			this.bannerColor = bannerColor;
			this.bannerGravity = bannerGravity;
		}
	}

	private static class InterSettings {
		boolean enabled;
		int interEvery;

		InterSettings(boolean enabled, int interEvery) {
			this.enabled = enabled;
			this.interEvery = interEvery;
		}
	}

	private static class AvailabilityLabels {
		boolean enabled;
		String availableLabel;
		String unavailableLabel;

		AvailabilityLabels(boolean enabled, String availableLabel, String unavailableLabel) {
			this.enabled = enabled;
			this.availableLabel = availableLabel;
			this.unavailableLabel = unavailableLabel;
		}
	}
}
