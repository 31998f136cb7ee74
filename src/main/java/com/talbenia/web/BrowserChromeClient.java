/*
 * Handles browser-level callbacks for a WebBrowser view: it draws load progress as the width of a
 * progress bar, logs page console messages, and answers JavaScript alert, confirm and prompt with
 * AlertDialogs that resolve the page's pending result. The remaining overrides defer to the
 * default behaviour.
 */
package com.talbenia.web;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talbenia.lib.Helper;
import com.talbenia.view.WebBrowser;

public class BrowserChromeClient extends WebChromeClient {
	private WebBrowser browser;

	public BrowserChromeClient(WebBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Before layout the view has no width, so there is nothing to scale the bar against.
		if (browser.getWidth() == 0) return;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) browser.view().getProgress().getLayoutParams();
		// Example: a 1080 px wide browser at 40 percent gives 1080 * 40 / 100 = 432 px.
		layoutParams.width = browser.getWidth()*newProgress/100;
		browser.view().getProgress().setLayoutParams(layoutParams);
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage message) {
		Log.d("Console", message.sourceId() + ":" + message.lineNumber() + " " + message.message());
		// Returning true marks the message handled, so WebView does not log it again itself.
		return true;
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		// Returning true means the app owns the dialog and must resolve the result; dismissing it
		// with back or outside touch cancels, so the script never waits forever.
		new AlertDialog.Builder(browser.getContext()).setMessage(message).setPositiveButton(android.R.string.ok, new ConfirmListener(result)).setOnCancelListener(new CancelListener(result)).show();
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		new AlertDialog.Builder(browser.getContext()).setMessage(message)
				   .setPositiveButton(android.R.string.ok, new ConfirmListener(result))
				   .setNegativeButton(android.R.string.cancel, new CancelListener(result))
				   .setOnCancelListener(new CancelListener(result)).show();
		return true;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
		LinearLayout layout = new LinearLayout(browser.getContext());
		// 16 dp converted to pixels keeps the field in line with the dialog text on any screen
		// density.
		int paddingPx = Helper.dpToPx(browser.getContext(), 16);
		layout.setPadding(paddingPx, 0, paddingPx, 0);
		final EditText input = new EditText(browser.getContext());
		layout.addView(input);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setText(defaultValue);
		new AlertDialog.Builder(browser.getContext()).setMessage(message).setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// Sends the typed text back as the prompt's return value; Cancel or
						// dismissal resolves it with cancel instead.
						result.confirm(input.getText().toString());
					}
				})
				.setNegativeButton(android.R.string.cancel, new CancelListener(result))
				.setOnCancelListener(new CancelListener(result))
				.show();
		return true;
	}

	@Override
	public void onPermissionRequest(PermissionRequest request) {
		super.onPermissionRequest(request);
	}

	@Override
	public void onPermissionRequestCanceled(PermissionRequest request) {
		super.onPermissionRequestCanceled(request);
	}

	private class ConfirmListener implements DialogInterface.OnClickListener {
		private final JsResult result;

		ConfirmListener(JsResult result) {
			this.result = result;
		}

		public void onClick(DialogInterface dialog, int which) {
			result.confirm();
		}
	}

	/**
	 * One listener serves both the Cancel button and dialog dismissal, so every way out resolves
	 * the result.
	 */
	private class CancelListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
		private final JsResult result;

		CancelListener(JsResult result) {
			this.result = result;
		}

		public void onClick(DialogInterface dialog, int which) {
			result.cancel();
		}

		public void onCancel(DialogInterface dialog) {
			result.cancel();
		}
	}
}
