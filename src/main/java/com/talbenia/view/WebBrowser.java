/*
 * Hosts a WebView inside a swipe-to-refresh container, with a thin progress bar and a centred
 * error panel, and can serve pages unpacked from a zip archive. `initialize` builds `TalbeniaView`
 * (the child views) before `TalbeniaData` (clients, URL, zip source, error flag), because the data
 * object wires its clients into the WebView as it is constructed. `onCreate` then assembles the
 * view tree and starts unpacking the zip if one was set. `WebCallbacks` writes into both objects:
 * on zip success it stores the archive and loads the pending URL through it, and on failure it
 * sets the error flag and shows the message. Back presses step through WebView history before
 * falling back to the parent.
 */
package com.talbenia.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbenia.web.BrowserChromeClient;
import com.talbenia.web.BrowserViewClient;
import com.talbenia.lib.Helper;
import com.talbenia.lib.R;
import com.talbenia.lib.Theme;
import com.talbenia.lib.ZipArchive;

import java.io.File;

public class WebBrowser extends LayoutAd {

    public WebBrowser(Context context) {
        super(context);
    }

    public WebBrowser(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WebBrowser(Context context, int defStyleAttr) {
        super(context, defStyleAttr);
    }

    /**
     * Null until `initialize` runs. Everything below dereferences it without a check.
     */
    private TalbeniaView devView;
    /**
     * Creates the child views but does not arrange them; `onCreate` attaches them and sets their
     * styling.
     */
    public static class TalbeniaView {

        private Context context;
        private WebView webView;
        private SwipeRefreshLayout refresh;
        private View progress;
        private LinearLayout errorWrapper;
        private TextView errorMessage;
        private ImageButton reload;

        /**
         * Creates every child view up front. TalbeniaData reaches into webView as soon as it is
         * constructed, so this object must exist before it.
         */
        private TalbeniaView(WebBrowser browser) {
            this.context = browser.getContext();
            this.webView = new WebView(context);
            this.refresh = new SwipeRefreshLayout(context);
            this.progress = new View(context);
            this.errorWrapper = new LinearLayout(context);
            this.errorMessage = new TextView(context);
            this.reload = new ImageButton(context);
        }

        public WebView getWebView() {
            return webView;
        }

        public SwipeRefreshLayout getRefresh() {
            return refresh;
        }

        public View getProgress() {
            return progress;
        }

        public LinearLayout getErrorWrapper() {
            return errorWrapper;
        }

        public TextView getErrorMessage() {
            return errorMessage;
        }

        public ImageButton getReload() {
            return reload;
        }
    }

    /**
     * Holds the page state and clients. It is built in `initialize` right after `devView`.
     */
    private TalbeniaData devData;
    /**
     * Every navigation method here works on the WebView owned by `browser.devView`.
     */
    public static class TalbeniaData {

        private WebBrowser browser;
        private Context context;
        private File zipFile;
        private int zipResId;
        private BrowserViewClient webViewClient;
        private BrowserChromeClient chromeClient;
        private ZipArchive zipArchive;
        private String url;
        /**
         * Set only by `WebCallbacks.onError` and never cleared, so `isError()` stays true after a
         * zip failure.
         */
        private boolean hasError;

        private TalbeniaData(WebBrowser browser, AttributeSet attrs, int defStyleAttr) {
            this.browser = browser;
            this.context = browser.getContext();
            this.webViewClient = new BrowserViewClient(browser);
            this.chromeClient = new BrowserChromeClient(browser);

            browser.devView.webView.setWebViewClient(webViewClient);
            browser.devView.webView.setWebChromeClient(chromeClient);

            // XML attributes are read only when `Theme.available` reports them; otherwise no URL,
            // zip or labels are set here.
            if (Theme.available(attrs, defStyleAttr)) setXml(attrs, defStyleAttr);
        }

        public void setXml(AttributeSet attrs, int defStyleAttr) {
            Theme theme = new Theme(context, attrs, defStyleAttr, R.styleable.WebBrowser, R.styleable.WebBrowser_webBrowser);

            // The URL is read before the zip. A zip URL is therefore only stored at this point,
            // because no archive exists yet.
            if (theme.hasValue(R.styleable.WebBrowser_url)) loadUrl(theme.getString(R.styleable.WebBrowser_url));
            if (theme.hasValue(R.styleable.WebBrowser_zip)) loadZip(theme.getResourceId(R.styleable.WebBrowser_zip, 0));
            // Each label falls back to the app's own string resource when the attribute is absent.
            setLangAuthRequired(theme.getString(R.styleable.WebBrowser_langAuthRequired, context.getString(R.string.web_browser_auth_required)));
            setLangLogin(theme.getString(R.styleable.WebBrowser_langLogin, context.getString(R.string.web_browser_login)));
            setLangUsername(theme.getString(R.styleable.WebBrowser_langUsername, context.getString(R.string.web_browser_username)));
            setLangPassword(theme.getString(R.styleable.WebBrowser_langPassword, context.getString(R.string.web_browser_password)));

            theme.recycle();
        }

        /**
         * Only records the source. Unpacking starts in `onCreate`, so this must be called before
         * then, and a file takes precedence over a resource ID.
         */
        public void loadZip(File file) {
            this.zipFile = file;
        }

        /**
         * A value of 0 means no resource, matching the check in `onCreate`.
         */
        public void loadZip(int resId) {
            this.zipResId = resId;
        }

        public void loadUrl(String url) {
            // The URL is kept even when loading is deferred, so `onSuccess` can load it once the
            // archive is ready.
            this.url = url;

            // Zip URLs are loaded once the archive is ready, translated to its unpacked files
            if (!(ZipArchive.isZipUrl(url) && zipArchive == null)) browser.devView.webView.loadUrl(ZipArchive.isZipUrl(url) ? zipArchive.translateZipUrl(url) : url);
        }

        public boolean isHomePage() {
            // Compares the first history entry with the current URL. With no first entry, the root
            // is null and the result is false.
            WebHistoryItem first = browser.devView.webView.copyBackForwardList().getItemAtIndex(0);
            String root = first != null ? first.getUrl() : null;
            String now = browser.devView.webView.getUrl();
            return root != null && root.equals(now);
        }

        public boolean isError() {
            // True after a zip failure, or while the view client reports that its error is shown.
            return hasError || webViewClient.isErrorShown();
        }

        public WebViewClient getWebViewClient() {
            return webViewClient;
        }

        public WebChromeClient getWebChromeClient() {
            return chromeClient;
        }

        public boolean canGoBack() {
            WebBackForwardList list = browser.devView.webView.copyBackForwardList();
            // A missing or empty history means there is nothing to go back to.
            if (list == null || list.getSize() == 0) return false;

            WebHistoryItem item = list.getItemAtIndex(0);
            // Back is allowed only when the current page differs from the first entry in both URL
            // and original URL and the WebView has history. At the first page, `onBackPressed`
            // therefore defers to the parent.
            return item != null && !item.getUrl().equals(browser.devView.webView.getUrl()) && !item.getOriginalUrl().equals(browser.devView.webView.getOriginalUrl()) && browser.devView.webView.canGoBack();
        }

        public ZipArchive getZipArchive() {
            return zipArchive;
        }

        public boolean canGoForward() {
            return browser.devView.webView.canGoForward();
        }

        public void goBack() {
            browser.devView.webView.goBack();
        }

        public void goForward() {
            browser.devView.webView.goForward();
        }

        public void setLangAuthRequired(String value) {
            webViewClient.setAuthTitle(value);
        }

        public void setLangLogin(String value) {
            webViewClient.setPositiveLabel(value);
        }

        public void setLangUsername(String value) {
            webViewClient.setUsernameHint(value);
        }

        public void setLangPassword(String value) {
            webViewClient.setPasswordHint(value);
        }
    }

    @Override
    public void initialize(AttributeSet attrs, int defStyleAttr) {
        super.initialize(attrs, defStyleAttr);

        // The order matters: `TalbeniaData` reads `devView.webView` in its constructor, so
        // `devView` must exist first.
        devView = new TalbeniaView(this);
        devData = new TalbeniaData(this, attrs, defStyleAttr);
        // Created last; `onCreate` registers it as the download listener and the zip callback.
        callbacks = new WebCallbacks(this);
    }

    public TalbeniaView view() {return devView;}
    public TalbeniaData data() {return devData;}

    @Override
    public void onCreate() {
        super.onCreate();

        // The refresh container fills the layout, a 2dp progress strip sits on top, and the error
        // panel is centred over both.
        RelativeLayout progressLayout = new RelativeLayout(getContext());
        getFrame().addView(progressLayout);
        progressLayout.addView(devView.refresh, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        progressLayout.addView(devView.progress, LayoutParams.MATCH_PARENT, Helper.dpToPx(getContext(), 2));

        RelativeLayout.LayoutParams errorLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        errorLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressLayout.addView(devView.errorWrapper, errorLayoutParams);

        devView.refresh.addView(devView.webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        devView.refresh.setColorSchemeColors(Theme.getColorAccent(getContext()));
        // The view client also handles swipe-to-refresh.
        devView.refresh.setOnRefreshListener(devData.webViewClient);
        devView.webView.setDownloadListener(callbacks);
        // JavaScript and DOM storage are turned on for every page this browser loads.
        devView.webView.getSettings().setJavaScriptEnabled(true);
        devView.webView.getSettings().setDomStorageEnabled(true);
        devView.progress.setBackgroundColor(Theme.getColorAccent(getContext()));
        devView.errorWrapper.addView(devView.errorMessage);
        devView.errorWrapper.addView(devView.reload);
        // The error panel stays hidden until `onError` shows it.
        devView.errorWrapper.setVisibility(View.GONE);
        devView.errorWrapper.setGravity(Gravity.CENTER);
        devView.errorWrapper.setOrientation(LinearLayout.VERTICAL);
        int padding = Helper.dpToPx(getContext(), 10);
        devView.errorMessage.setPadding(padding, padding, padding, padding);
        devView.errorMessage.setGravity(Gravity.CENTER);
        devView.reload.setImageResource(R.drawable.webbrowser_reload);
        devView.reload.setColorFilter(Theme.getColorText(getContext()));

        // A zip file is used over a resource ID when both are set. When neither is set, no archive
        // is created and zip URLs stay deferred.
        if (devData.zipFile != null) ZipArchive.clone(getContext(), devData.zipFile, callbacks);
        else if (devData.zipResId != 0) ZipArchive.clone(getContext(), devData.zipResId, callbacks);
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press while WebView history allows it; otherwise the parent decides.
        if (devData.canGoBack()) {
            devData.goBack();
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the WebView after the parent's teardown; the view is unusable after this.
        devView.webView.destroy();
    }

    private WebCallbacks callbacks;
    private static class WebCallbacks implements DownloadListener, ZipArchive.Callback {

        private WebBrowser browser;

        public WebCallbacks(WebBrowser browser) {
            this.browser = browser;
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads are handed to whatever app handles ACTION_VIEW for the URL instead of
            // being saved here; when no app does, the download is left alone.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
                browser.getContext().startActivity(intent);
            } catch (ActivityNotFoundException ignored) { }
        }

        @Override
        public void onSuccess(ZipArchive zipArchive) {
            // The archive is stored first, so later `loadUrl` calls translate zip URLs right away.
            // Then the URL stored by `loadUrl` is loaded through it.
            browser.devData.zipArchive = zipArchive;
            browser.devView.webView.loadUrl(zipArchive.translateZipUrl(browser.devData.url));
        }

        @Override
        public void onProgress(int progress) {
            // Passes unpacking progress to the chrome client's `onProgressChanged` for this
            // WebView.
            browser.devData.chromeClient.onProgressChanged(browser.devView.webView, progress);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onError(Exception e) {
            // Marks the browser as errored, hides the WebView and shows the message panel. The
            // reload button is hidden, so this state offers no retry.
            browser.devData.hasError = true;
            browser.devView.errorMessage.setText("ERROR\n" + e.getMessage());
            browser.devView.webView.setVisibility(View.GONE);
            browser.devView.errorWrapper.setVisibility(View.VISIBLE);
            browser.devView.reload.setVisibility(View.GONE);
        }
    }
}
