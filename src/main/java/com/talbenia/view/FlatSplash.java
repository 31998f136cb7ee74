/*
 * Shows a splash view that, once attached, centers the app icon, name and version (or a full-size
 * splash image instead) and docks either a policy panel with an agree button or an ads-consent
 * panel to the bottom edge. initialize builds three helpers in order: TalbeniaView owns the child
 * views, TalbeniaData applies defaults and XML attributes and exposes setters, and ClickListeners
 * reacts to taps. A default-preferences flag under firstRunKey decides which bottom panel shows.
 * The agree button clears that flag, swaps to the consent panel when consent is CONSENT_ASK, and
 * otherwise applies the preset choice. Consent choices go to TalbeniaAd and, like agreement and
 * policy-link taps, to an optional Callback.
 */
package com.talbenia.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbenia.ad.TalbeniaAd;
import com.talbenia.lib.Helper;
import com.talbenia.lib.R;
import com.talbenia.lib.Theme;

/**
 * Simple splash screen:
 * <ul>
 * <li>Display application details (icon, name, version) or a splash image.</li>
 * <li>On first run, display EULA and Privacy Policy with an agree button.</li>
 * <li>Possible to display user consent for displaying personalized ads.</li>
 * </ul>
 * <br/>
 * <i>To use XML resource:</i> Implement 'FlatSplash' attributes:<br/>
 * <ul>
 * <li>Splash background color: splashColor - color</li>
 * <li>Splash logo: splashImage - drawable</li>
 * <li>EULA link: urlEula - string</li>
 * <li>Privacy Policy link: urlPrivacy - string</li>
 * <li>User consent: userConsent - (ask - 0, yes - 1, no - 2)</li>
 * <li>Language: langPolicy - string</li>
 * <li>Language: langEula - string</li>
 * <li>Language: langPrivacy - string</li>
 * <li>Language: langAgree - string</li>
 * <li>Language: langPersonalizedAds - string</li>
 * <li>Language: langNonPersonalizedAds - string</li>
 * </ul>
 */
public class FlatSplash extends Layout {

    /* Constants */
    public static final int CONSENT_ASK = 0;
    /**
     * With YES or NO preset, agreeing leaves the consent panel hidden and runs the matching
     * consent listener directly; with ASK the user picks by button.
     */
    public static final int CONSENT_YES = 1;
    public static final int CONSENT_NO = 2;

    /* Preferences, stored variables and keys: */
    private static final String firstRunKey = FlatSplash.class.getName() + ".first";

    /* Application components */
    private TalbeniaView views;
    /**
     * Created in initialize(), which runs from the Layout constructor before this class's field
     * initializers, so views must already exist when TalbeniaData's constructor touches them.
     */
    private TalbeniaData data;
    /**
     * None of these three fields has an initializer, so the values assigned in initialize(), which
     * runs inside the superclass constructor, are not overwritten when this class's own field
     * initialization runs afterwards.
     */
    private ClickListeners listeners;

    /************************************************************************************************************************************************
     * Initializations
     ***********************************************************************************************************************************************/

    public FlatSplash(Context context)
    {
        super(context);
    }

    public FlatSplash(Context context, AttributeSet attrs)
    {
        // Inflation path: attrs reach initialize(), so the FlatSplash XML attributes can be
        // applied.
        super(context, attrs);
    }

    public FlatSplash(Context context, int defStyle)
    {
        // Layout passes null attributes to initialize() here, so only defStyle reaches
        // TalbeniaData.
        super(context, defStyle);
    }

    @Override
    public void initialize(AttributeSet attrs, int defStyle)
    {
        // Configure view
        setBackgroundColor(Theme.getColorPrimaryDark(getContext()));

        // Initialize internal components
        views = new TalbeniaView(this);
        // Must follow the views line: the TalbeniaData constructor reads splash.views to hide the
        // splash image and colour the wrappers.
        data = new TalbeniaData(this, attrs, defStyle);
        // ClickListeners is an inner class, so its listeners read data and views each time they
        // fire rather than capturing them now.
        listeners = new ClickListeners();
    }

    /************************************************************************************************************************************************
     * Lifecycle callbacks
     ***********************************************************************************************************************************************/

    @Override
    public void onCreate()
    {
        // Runs on every attach to a window; a second attach keeps the child views of the first.
        super.onCreate();
        // Adding a child that already has a parent throws IllegalStateException, so an existing
        // parent on the splash wrapper means the hierarchy is in place and building is skipped.
        if (views.getSplashWrapper().getParent() != null) {
            return;
        }

        // Build layout

        // Splash wrapper
        RelativeLayout.LayoutParams paramsWrapper = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsWrapper.addRule(CENTER_IN_PARENT);
        // Children draw in the order added, so the splash image goes over the centered wrapper and
        // the two bottom panels go over the image.
        addView(views.getSplashWrapper(), paramsWrapper);

        // Splash image
        addView(views.getSplashImage(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Policies
        RelativeLayout.LayoutParams paramsPolicy = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both panels are pinned to the bottom edge and overlap; the visibility settings below
        // make exactly one of them visible when built.
        paramsPolicy.addRule(ALIGN_PARENT_BOTTOM);
        addView(views.getPolicyWrapper(), paramsPolicy);

        // User consent
        RelativeLayout.LayoutParams paramsConsent = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsConsent.addRule(ALIGN_PARENT_BOTTOM);
        addView(views.getConsentWrapper(), paramsConsent);

        // 10 dp converted to pixels, reused for the gap above the app name and the padding of both
        // panels and of the policy text.
        final int padding = Helper.dpToPx(getContext(), 10);

        // Splash wrapper
        views.getSplashWrapper().addView(views.getAppIcon(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        views.getSplashWrapper().addView(views.getAppName(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        views.getSplashWrapper().addView(views.getAppVersion(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        views.getSplashWrapper().setGravity(Gravity.CENTER);
        views.getSplashWrapper().setOrientation(LinearLayout.VERTICAL);

        {
            // 128 dp in pixels, used as both the minimum and the maximum width and height of the
            // icon.
            final int size = Helper.dpToPx(getContext(), 128);

            // App icon image
            views.getAppIcon().setMinimumWidth(size);
            views.getAppIcon().setMinimumHeight(size);
            views.getAppIcon().setMaxWidth(size);
            views.getAppIcon().setMaxHeight(size);
            views.getAppIcon().setImageDrawable(Helper.getApplicationIcon(getContext()));

            // App name
            views.getAppName().setTextSize(18f);
            // Keeps the current typeface and adds bold to it.
            views.getAppName().setTypeface(views.getAppName().getTypeface(), Typeface.BOLD);
            views.getAppName().setTextColor(Color.WHITE);
            views.getAppName().setText(Helper.getApplicationName(getContext()));
            // Space above the app name
            views.getAppName().setPadding(0, padding, 0, 0);

            // App version
            views.getAppVersion().setTextSize(14f);
            views.getAppVersion().setTextColor(Color.WHITE);
            views.getAppVersion().setText(Helper.getVersionName(getContext()));
        }

        // Same store and key as the agree listener and TalbeniaData.setCallback; a missing key
        // reads as true, meaning the first run.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());

        // EULA and privacy policy
        views.getPolicyWrapper().addView(views.getPolicy(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        views.getPolicyWrapper().addView(views.getAgree(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        views.getPolicyWrapper().setPadding(padding, padding, padding, padding);
        views.getPolicyWrapper().setOrientation(LinearLayout.VERTICAL);
        // Fresh install: getBoolean returns the default true, so the policy panel is VISIBLE and
        // the consent panel GONE; once agree has stored false, a later build hides the policy
        // panel and shows the consent panel.
        views.getPolicyWrapper().setVisibility(preferences.getBoolean(firstRunKey, true) ? View.VISIBLE : View.GONE);
        views.getPolicyWrapper().setClipToPadding(false);

        // Policy
        views.getPolicy().setPadding(padding, padding, padding, padding);
        views.getPolicy().setTextSize(14f);
        views.getPolicy().setTextColor(Color.WHITE);
        views.getPolicy().setLinkTextColor(Color.WHITE);
        // No coloured highlight is left on a link after it is tapped.
        views.getPolicy().setHighlightColor(Color.TRANSPARENT);
        views.getPolicy().setGravity(Gravity.CENTER);
        // A null typeface with ITALIC gives the default font in italic, discarding any typeface
        // set earlier.
        views.getPolicy().setTypeface(null, Typeface.ITALIC);
        // Link taps are routed to the Callback by this movement method instead of the span's own
        // click handling.
        views.getPolicy().setMovementMethod(listeners.linkMovement);

        // Agree button
        views.getAgree().setTextColor(Theme.getColorPrimaryDark(getContext()));
        views.getAgree().setOnClickListener(listeners.agreeListener);

        // User consent
        views.getConsentWrapper().addView(views.getPersonalizedAds(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        views.getConsentWrapper().addView(views.getNonPersonalizedAds(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        views.getConsentWrapper().setPadding(padding, padding, padding, padding);
        views.getConsentWrapper().setOrientation(LinearLayout.VERTICAL);
        // The reverse of the policy panel test, so once agree has been stored this panel shows on
        // every later build, whatever consent value is set.
        views.getConsentWrapper().setVisibility(preferences.getBoolean(firstRunKey, true) ? View.GONE : View.VISIBLE);
        views.getConsentWrapper().setClipToPadding(false);

        // Personalized ads button
        views.getPersonalizedAds().setTextColor(Theme.getColorPrimaryDark(getContext()));
        views.getPersonalizedAds().setOnClickListener(listeners.personalizedListener);

        // Non-personalized ads button
        views.getNonPersonalizedAds().setTextColor(Theme.getColorPrimaryDark(getContext()));
        views.getNonPersonalizedAds().setOnClickListener(listeners.nonPersonalizedListener);
    }

    /************************************************************************************************************************************************
     * Button callbacks
     ***********************************************************************************************************************************************/

    private class ClickListeners {

        /**
         * Order on tap: store the flag, swap panels for ASK, report onAgree, then apply a preset
         * consent; with CONSENT_YES the callback sees onAgree followed by onConsent(true).
         */
        final OnClickListener agreeListener = new OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Save state
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so a setCallback call made right after already sees a non-first run.
                preferences.edit().putBoolean(firstRunKey, false).apply();

                // Adapt view
                if (data.consent == CONSENT_ASK) {
                    // Only for ASK are the panels swapped; for YES, NO or any other value the
                    // policy panel stays visible.
                    views.getPolicyWrapper().setVisibility(View.GONE);
                    views.getConsentWrapper().setVisibility(View.VISIBLE);
                }

                if (data.callback != null) {
                    data.callback.onAgree();
                }

                // Already known action for personalized ads
                if (data.consent == CONSENT_YES) {
                    // The consent listeners ignore the view they receive; the matching button is
                    // simply passed along.
                    personalizedListener.onClick(views.getPersonalizedAds());
                } else if (data.consent == CONSENT_NO) {
                    nonPersonalizedListener.onClick(views.getNonPersonalizedAds());
                }
            }
        };

        final OnClickListener personalizedListener = new OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Stored through TalbeniaAd, so the choice applies to later ad requests and not to
                // this view alone.
                TalbeniaAd.setUserConsent(getContext(), true);
                // Without a callback the choice is still stored through TalbeniaAd, only not
                // reported.
                if (data.callback != null) {
                    data.callback.onConsent(true);
                }
            }
        };

        final OnClickListener nonPersonalizedListener = new OnClickListener() {
            @Override
            public void onClick(View view)
            {
                TalbeniaAd.setUserConsent(getContext(), false);
                if (data.callback != null) {
                    data.callback.onConsent(false);
                }
            }
        };

        /**
         * Replaces the stock link handling: a released touch on a link only notifies the callback,
         * and nothing in this method opens the URL.
         */
        final LinkMovementMethod linkMovement = new LinkMovementMethod() {
            @Override
            public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
            {
                // Manage availabe text link clicking
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    // Down, move and cancel events keep the stock handling; only the release is
                    // resolved here.
                    return super.onTouchEvent(widget, buffer, event);
                }

                int x = (int) event.getX();
                int y = (int) event.getY();

                // Touch coordinates are relative to the view; removing total padding and adding
                // scroll gives layout coordinates, e.g. x 120 with left padding 20 and scrollX 0
                // gives 100.
                x = x - widget.getTotalPaddingLeft();
                y = y - widget.getTotalPaddingTop();

                x = x + widget.getScrollX();
                y = y + widget.getScrollY();

                final android.text.Layout layout = widget.getLayout();
                final int line = layout.getLineForVertical(y);
                // Maps the layout position to the character offset under the touch on that line.
                final int off = layout.getOffsetForHorizontal(line, x);

                // A zero-length range at the offset finds any URLSpan covering that character.
                final URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
                if (link.length == 0) {
                    // A release outside any link is still reported as handled.
                    return true;
                }

                // Only the first span is used when several cover the offset.
                final String url = link[0].getURL();
                // URLs are compared by exact string equality with the stored EULA and privacy
                // URLs; with no callback set, a link tap does nothing.
                if (url != null && data.callback != null) {
                    if (url.equals(data.eulaUrl)) {
                        data.callback.onEula(data.langEula, url);
                    }
                    // Two separate checks, not else-if: if both stored URLs are equal, one tap
                    // fires onEula and then onPrivacy.
                    if (url.equals(data.privacyUrl)) {
                        data.callback.onPrivacy(data.langPrivacy, url);
                    }
                }
                return true;
            }
        };
    }

    /************************************************************************************************************************************************
     * Containers
     ***********************************************************************************************************************************************/

    public static class TalbeniaData {

        /**
         * Back-reference every setter uses to reach the splash's views and listeners.
         */
        private FlatSplash splash;
        private Context context;
        /**
         * May stay null; every use checks it first.
         */
        private Callback callback;
        private String eulaUrl;
        private String privacyUrl;
        /**
         * Not range-checked: a value other than the three constants matches none of the agree or
         * setCallback branches, so agreeing neither swaps panels nor applies a choice.
         */
        private int consent;
        /**
         * Template text in which [EULA] and [PRIVACY] are replaced by the link labels in
         * updateLinks.
         */
        private String langPolicy;
        private String langEula;
        private String langPrivacy;

        /**
         * Private, so only FlatSplash.initialize creates it, after the views exist.
         */
        private TalbeniaData(FlatSplash splash, AttributeSet attrs, int defStyle)
        {
            this.splash = splash;
            context = splash.getContext();

            // Initialize defaults
            splash.views.getSplashImage().setVisibility(View.GONE);
            setSplashColor(Theme.getColorPrimaryDark(context));

            // XML
            if (Theme.available(attrs, defStyle)) {
                // Without usable attributes the language strings stay null, so the policy text
                // stays empty until langPolicy, langEula and langPrivacy have all been set.
                applyAttributes(attrs, defStyle);
            }
        }

        /**
         * Apply the XML attributes of the view.
         */
        private void applyAttributes(AttributeSet attrs, int defStyle)
        {
            // Reads the FlatSplash styleable with FlatSplash_flatSplash as its style attribute;
            // released by recycle() at the end of this method.
            final Theme theme = new Theme(context, attrs, defStyle, R.styleable.FlatSplash, R.styleable.FlatSplash_flatSplash);

            // Colour is applied before the image because setSplashImage(int) then makes both
            // panels transparent; the reverse order would recolour them.
            setSplashColor(theme.getColor(R.styleable.FlatSplash_splashColor, Theme.getColorPrimaryDark(context)));
            if (theme.hasValue(R.styleable.FlatSplash_splashImage)) {
                // Guarded by hasValue, so the fallback resource id 0 is never passed on.
                setSplashImage(theme.getResourceId(R.styleable.FlatSplash_splashImage, 0));
            }

            if (theme.hasValue(R.styleable.FlatSplash_urlEula)) {
                setUrlEula(theme.getString(R.styleable.FlatSplash_urlEula));
            }
            if (theme.hasValue(R.styleable.FlatSplash_urlPrivacy)) {
                setUrlPrivacy(theme.getString(R.styleable.FlatSplash_urlPrivacy));
            }
            // Defaults to CONSENT_ASK when the attribute is absent.
            setUserConsent(theme.getInt(R.styleable.FlatSplash_userConsent, CONSENT_ASK));

            // Each setter here calls updateLinks, which returns early until all three texts exist:
            // the URL setters and this one return at once, setLangEula too since langPrivacy is
            // still null, and setLangPrivacy finally builds the text.
            setLangPolicy(theme.getString(R.styleable.FlatSplash_langPolicy, context.getString(R.string.flat_splash_policy)));
            setLangEula(theme.getString(R.styleable.FlatSplash_langEula, context.getString(R.string.flat_splash_eula)));
            setLangPrivacy(theme.getString(R.styleable.FlatSplash_langPrivacy, context.getString(R.string.flat_splash_privacy)));
            setLangAgree(theme.getString(R.styleable.FlatSplash_langAgree, context.getString(R.string.flat_splash_agree)));
            setLangPersonalizedAds(theme.getString(R.styleable.FlatSplash_langPersonalizedAds, context.getString(R.string.flat_splash_personalized_ads)));
            setLangNonPersonalizedAds(theme.getString(R.styleable.FlatSplash_langNonPersonalizedAds, context.getString(R.string.flat_splash_non_personalized_ads)));

            theme.recycle();
        }

        /**
         * setCallback()
         * <br/><br/>
         * Set event callback to data.
         * Call callback event directly, if no first run detected.
         */
        public void setCallback(Callback callback)
        {
            // Stored before the first-run check, so agree and link taps report to it either way.
            this.callback = callback;

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            // First run: nothing else happens here; the agree button later drives onAgree and any
            // preset consent.
            if (preferences.getBoolean(firstRunKey, true)) {
                return;
            }

            // On later runs a preset YES or NO is replayed right away, so onConsent reaches the
            // callback before setCallback returns; setUserConsent must be called first for its
            // value to count, and ASK does nothing here.
            if (consent == CONSENT_YES) {
                splash.listeners.personalizedListener.onClick(splash.views.getPersonalizedAds());
            } else if (consent == CONSENT_NO) {
                splash.listeners.nonPersonalizedListener.onClick(splash.views.getNonPersonalizedAds());
            }
        }

        /**
         * Unlike the resource overload, this leaves the panel backgrounds unchanged.
         */
        public void setSplashImage(Drawable drawable)
        {
            splash.views.getSplashImage().setVisibility(View.VISIBLE);
            // Hides the icon, name and version wrapper so the image replaces it.
            splash.views.getSplashWrapper().setVisibility(View.GONE);
            splash.views.getSplashImage().setImageDrawable(drawable);
        }

        public void setSplashImage(int resId)
        {
            splash.views.getSplashImage().setVisibility(View.VISIBLE);
            splash.views.getSplashWrapper().setVisibility(View.GONE);
            splash.views.getSplashImage().setImageResource(resId);

            // Transparent background
            splash.views.getPolicyWrapper().setBackgroundColor(Color.TRANSPARENT);
            splash.views.getConsentWrapper().setBackgroundColor(Color.TRANSPARENT);
        }

        /**
         * Also recolours both panels, undoing the transparency set by setSplashImage(int) if
         * called after it.
         */
        public void setSplashColor(int color)
        {
            splash.setBackgroundColor(color);
            splash.views.getPolicyWrapper().setBackgroundColor(color);
            splash.views.getConsentWrapper().setBackgroundColor(color);
        }

        /**
         * updateLinks()
         * <br/><br/>
         * Update link locations and URLs in EULA and privacy policy texts.
         */
        private void updateLinks()
        {
            // Any missing text leaves the current policy text unchanged.
            if (langPolicy == null || langEula == null || langPrivacy == null) {
                return;
            }

            final String linkEula;
            // A null or invalid URL shows the label as plain text, which then never reaches the
            // link callback.
            if (eulaUrl == null || !URLUtil.isValidUrl(eulaUrl)) {
                linkEula = langEula;
            } else {
                linkEula = "<a href=\"" + eulaUrl + "\">" + langEula + "</a>";
            }

            final String linkPrivacy;
            if (privacyUrl == null || !URLUtil.isValidUrl(privacyUrl)) {
                linkPrivacy = langPrivacy;
            } else {
                linkPrivacy = "<a href=\"" + privacyUrl + "\">" + langPrivacy + "</a>";
            }

            // Display links
            final String html = langPolicy.replace("[EULA]", linkEula).replace("[PRIVACY]", linkPrivacy);
            // With langPolicy "Read the [EULA] and [PRIVACY].", a valid EULA URL and a null
            // privacy URL, the EULA label becomes a link and the privacy label plain text; replace
            // swaps every occurrence, and a missing placeholder drops that label.
            splash.views.getPolicy().setText(Helper.fromHtml(html));
        }

        public void setUrlEula(String url)
        {
            this.eulaUrl = url;
            // Re-renders the policy text, which has an effect only once all three language strings
            // are set.
            updateLinks();
        }

        public void setUrlPrivacy(String url)
        {
            this.privacyUrl = url;
            updateLinks();
        }

        /**
         * setUserConsent()
         *
         * @see {@link #CONSENT_ASK}
         * @see {@link #CONSENT_YES}
         * @see {@link #CONSENT_NO}
         */
        public void setUserConsent(int consent)
        {
            // Only stored; it takes effect on the next agree tap or setCallback call.
            this.consent = consent;
        }

        public void setLangPolicy(String langPolicy)
        {
            this.langPolicy = langPolicy;
            updateLinks();
        }

        public void setLangEula(String langEula)
        {
            this.langEula = langEula;
            updateLinks();
        }

        public void setLangPrivacy(String langPrivacy)
        {
            this.langPrivacy = langPrivacy;
            updateLinks();
        }

        public void setLangAgree(String langAgree)
        {
            // Sets the button text directly; the three button labels do not go through
            // updateLinks.
            splash.views.getAgree().setText(langAgree);
        }

        public void setLangPersonalizedAds(String langPersonalizedAds)
        {
            splash.views.getPersonalizedAds().setText(langPersonalizedAds);
        }

        public void setLangNonPersonalizedAds(String langNonPersonalizedAds)
        {
            splash.views.getNonPersonalizedAds().setText(langNonPersonalizedAds);
        }
    }

    public static class TalbeniaView {

        /* Components */
        private Context context;

        private LinearLayout splashWrapper;
        private ImageView appIcon;
        private TextView appName;
        private TextView appVersion;

        private ImageView splashImage;

        private LinearLayout policyWrapper;
        private TextView policy;
        private Button agree;

        private LinearLayout consentWrapper;
        private Button personalizedAds;
        private Button nonPersonalizedAds;

        /**
         * Creates every child once, unattached; FlatSplash.onCreate adds them to the hierarchy and
         * TalbeniaData configures them, both through the getters, which always return these same
         * instances.
         */
        private TalbeniaView(FlatSplash splash)
        {
            context = splash.getContext();

            splashWrapper = new LinearLayout(context);
            appIcon = new ImageView(context);
            appName = new TextView(context);
            appVersion = new TextView(context);

            splashImage = new ImageView(context);

            policyWrapper = new LinearLayout(context);
            policy = new TextView(context);
            agree = new Button(context);

            consentWrapper = new LinearLayout(context);
            personalizedAds = new Button(context);
            nonPersonalizedAds = new Button(context);
        }

        public LinearLayout getSplashWrapper() {
            return splashWrapper;
        }

        public ImageView getAppIcon() {
            return appIcon;
        }

        public TextView getAppName() {
            return appName;
        }

        public TextView getAppVersion() {
            return appVersion;
        }

        public ImageView getSplashImage() {
            return splashImage;
        }

        public LinearLayout getPolicyWrapper() {
            return policyWrapper;
        }

        public TextView getPolicy() {
            return policy;
        }

        public Button getAgree() {
            return agree;
        }

        public LinearLayout getConsentWrapper() {
            return consentWrapper;
        }

        public Button getPersonalizedAds() {
            return personalizedAds;
        }

        public Button getNonPersonalizedAds() {
            return nonPersonalizedAds;
        }
    }

    /************************************************************************************************************************************************
     * Getters
     ***********************************************************************************************************************************************/

    public TalbeniaView view()
    {
        // The instance built in initialize(), for customising child views directly.
        return views;
    }

    public TalbeniaData data()
    {
        return data;
    }

    /************************************************************************************************************************************************
     * Other classes and interfaces
     ***********************************************************************************************************************************************/

    public interface Callback {
        /**
         * Called after the first-run flag has been cleared.
         */
        void onAgree();

        /**
         * true for the personalized-ads choice, false for non-personalized.
         */
        void onConsent(boolean personalizedAds);

        /**
         * text is the EULA label and url the stored EULA URL that matched the tapped link.
         */
        void onEula(String text, String url);

        void onPrivacy(String text, String url);
    }
}
