/*
 * Handles page events for a WebBrowser view: it shows and hides the progress bar, switches between
 * the WebView and an error panel, routes custom URL schemes, and asks for HTTP auth credentials in
 * a dialog. errorShown links the steps: showError sets it, page start and reload clear it, and
 * onPageFinished reveals the WebView only while it is false. Swipe refresh and the reload button
 * share one reload path. Finished pages also drive the interstitial counter.
 */
package com.talbenia.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talbenia.lib.Helper;
import com.talbenia.lib.ZipArchive;
import com.talbenia.view.WebBrowser;

public class BrowserViewClient extends WebViewClient implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
	private WebBrowser browser;
	private boolean errorShown;
	private String positiveLabel;
	private String authTitle;
	private String usernameHint;
	private String passwordHint;

	public BrowserViewClient(WebBrowser browser) { this.browser = browser; }

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Cleared at each start so an error from the previous page does not keep the new one
		// hidden.
		errorShown = false;
		browser.view().getProgress().setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		browser.view().getProgress().setVisibility(View.GONE);
		// Counts only pages at the front of history; a page reached by going back still has
		// forward entries and is not counted.
		if (!view.canGoForward()) browser.ad().showInterEvery();
		// The WebView is revealed only if neither this client nor the browser's data flagged an
		// error.
		if (!errorShown && !browser.data().isError()) {
			view.setVisibility(View.VISIBLE);
			browser.view().getErrorWrapper().setVisibility(View.GONE);
		}
		// Stops the swipe-refresh spinner started through onRefresh.
		browser.view().getRefresh().setRefreshing(false);
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		showError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
		super.onReceivedError(view, request, error);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		showError(view, errorCode, description, failingUrl);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	private void showError(WebView view, int errorCode, String description, String failingUrl) {
		// Only an error for the main page switches to the error panel. Failures of subresources
		// with other URLs are ignored. With no URL yet, the first page itself failed.
		if (view.getUrl() == null || view.getUrl().equals(failingUrl) || view.getOriginalUrl().equals(failingUrl)) {
			errorShown = true;
			browser.view().getErrorMessage().setText("ERROR " + errorCode + "\n" + description);
			browser.view().getWebView().setVisibility(View.GONE);
			browser.view().getErrorWrapper().setVisibility(View.VISIBLE);
			// The reload button routes to onClick here, which clears the error state before
			// reloading.
			browser.view().getReload().setOnClickListener(this);
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		return handleUrl(view, request.getUrl().toString());
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return handleUrl(view, url);
	}

	private boolean handleUrl(WebView view, String url) {
		// URLs in standard schemes return false, so WebView loads them itself; only other schemes
		// are handled here.
		if (!URLUtil.isAboutUrl(url) && !URLUtil.isAssetUrl(url) && !URLUtil.isContentUrl(url) && !URLUtil.isDataUrl(url)
				&& !URLUtil.isJavaScriptUrl(url) && !URLUtil.isFileUrl(url) && !URLUtil.isNetworkUrl(url)) {
			ZipArchive zipArchive = browser.data().getZipArchive();
			if (zipArchive != null && ZipArchive.isZipUrl(url)) {
				// The zip URL is rewritten to a loadable one, and returning true stops WebView
				// from trying the original.
				view.loadUrl(zipArchive.translateZipUrl(url));
				return true;
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// Other schemes are given to whatever app handles ACTION_VIEW; with none, the link
				// does nothing.
				try {
					browser.getContext().startActivity(intent);
				} catch (ActivityNotFoundException ignored) { }
				return true;
			}
		}
		return false;
	}

	@Override
	public void onRefresh() {
		// Swipe refresh reuses the reload button's path, so both reset the error panel the same
		// way.
		onClick(browser.view().getReload());
	}

	@Override
	public void onClick(View view) {
		// Resetting before the reload lets onPageFinished show the WebView again if the retry
		// succeeds.
		errorShown = false;
		browser.view().getErrorWrapper().setVisibility(View.GONE);
		browser.view().getWebView().reload();
	}

	public boolean isErrorShown() {
		return errorShown;
	}

	public void setAuthTitle(String authTitle) {
		this.authTitle = authTitle;
	}

	public void setUsernameHint(String usernameHint) {
		this.usernameHint = usernameHint;
	}

	public void setPasswordHint(String passwordHint) {
		this.passwordHint = passwordHint;
	}

	public void setPositiveLabel(String positiveLabel) {
		this.positiveLabel = positiveLabel;
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
		LinearLayout layout = new LinearLayout(browser.getContext());
		int paddingPx = Helper.dpToPx(browser.getContext(), 16);
		layout.setPadding(paddingPx, 0, paddingPx, 0);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText usernameInput = new EditText(browser.getContext());
		layout.addView(usernameInput);
		usernameInput.setInputType(InputType.TYPE_CLASS_TEXT);
		usernameInput.setHint(usernameHint);
		final EditText passwordInput = new EditText(browser.getContext());
		layout.addView(passwordInput);
		// Both the password input type and the transformation method are set, so the typed
		// characters are masked.
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
		passwordInput.setHint(passwordHint);
		new AlertDialog.Builder(browser.getContext()).setTitle(authTitle).setView(layout)
				.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				String username = usernameInput.getText().toString();
				String password = passwordInput.getText().toString();
				handler.proceed(username, password);
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.cancel();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				handler.cancel();
			}
		}).show();
		// Helper.showKeyboard needs an Activity, so the keyboard is opened only when the context
		// is one.
		if (browser.getContext() instanceof Activity)
			Helper.showKeyboard((Activity) browser.getContext());
	}
}
