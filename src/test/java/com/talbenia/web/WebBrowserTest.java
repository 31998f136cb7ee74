/*
 * Exercises WebBrowser's web view clients under Robolectric, with the browser built in a plain
 * Activity. Tests call the view client and chrome client hooks directly, as the WebView would.
 * State flows through browser.data(): loads land on the shadow WebView, the error flag switches
 * views, and the archive exists only after unpack(). Reflection reaches the private callbacks
 * field, used here both as ZipArchive.Callback and as DownloadListener. Dialog tests click buttons
 * on the latest AlertDialog and drain the looper.
 */
package com.talbenia.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;

import com.talbenia.lib.R;
import com.talbenia.lib.ZipArchive;
import com.talbenia.view.WebBrowser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest {
    private static final String PAGE = "https://example.com/";

    private Activity activity;
    private WebBrowser browser;
    private WebView webView;
    private BrowserViewClient client;

    @Before
    public void setUp() {
        // With AsyncTask work run inline, unpack() only needs to drain the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.setupActivity(Activity.class);
        browser = new WebBrowser(activity);
        webView = browser.view().getWebView();
        // The cast requires the browser's client to be a BrowserViewClient; otherwise setUp throws
        // ClassCastException.
        client = (BrowserViewClient) browser.data().getWebViewClient();
    }

    /**
     * Unpacks the archive into the browser as its onCreate does; onCreate itself stops at the ad key check.
     */
    private void unpack() throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is renamed, which fails the
        // test.
        Field callbacks = WebBrowser.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        ZipArchive.clone(activity, R.raw.pages, (ZipArchive.Callback) callbacks.get(browser));
        // Draining delivers onSuccess, which lets the browser load any zip URL it was holding.
        ShadowLooper.idleMainLooper();
    }

    private String lastLoaded() {
        // Stays null until some loadUrl reaches the WebView.
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void aZipUrlWaitsForTheArchiveAndAPlainUrlLoadsAtOnce() throws Exception {
        // A zip URL given before the archive exists loads nothing; it is loaded once unpacking
        // finishes, mapped to the file: path.
        browser.data().loadUrl("zip:///docs/page.html");
        assertNull(lastLoaded());

        unpack();
        assertEquals("file://" + browser.data().getZipArchive().getOutputPath() + "/docs/page.html", lastLoaded());

        browser.data().loadUrl(PAGE);
        assertEquals(PAGE, lastLoaded());
    }

    @Test
    public void aZipUrlLoadedAfterUnpackingOpensFromTheArchive() throws Exception {
        unpack();
        browser.data().loadUrl("zip:///page2.html");
        assertEquals("file://" + browser.data().getZipArchive().getOutputPath() + "/page2.html", lastLoaded());
    }

    @Test
    public void onlyAMainPageErrorShowsTheErrorPanelAndReloadHidesIt() {
        browser.data().loadUrl(PAGE);
        // A failure on a subresource leaves the error flag clear and the page visible.
        client.onReceivedError(webView, -2, "offline", PAGE + "style.css");
        assertFalse(browser.data().isError());
        assertEquals(View.VISIBLE, webView.getVisibility());

        client.onReceivedError(webView, -2, "offline", PAGE);
        assertTrue(browser.data().isError());
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.VISIBLE, browser.view().getErrorWrapper().getVisibility());
        // The message is "ERROR ", the code, a line break, then the description.
        assertEquals("ERROR -2\noffline", browser.view().getErrorMessage().getText().toString());

        // The page stays hidden while the error stands.
        client.onPageFinished(webView, PAGE);
        assertEquals(View.GONE, webView.getVisibility());

        // Reload hides the panel and calls WebView.reload once; the page shows again and the flag
        // clears only on the following onPageFinished.
        browser.view().getReload().performClick();
        assertEquals(View.GONE, browser.view().getErrorWrapper().getVisibility());
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        client.onPageFinished(webView, PAGE);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertFalse(browser.data().isError());
    }

    @Test
    public void aFirstPageThatFailsShowsTheErrorPanel() {
        // With no earlier load, a failure on PAGE still counts as a main page error.
        client.onReceivedError(webView, -2, "offline", PAGE);
        assertTrue(browser.data().isError());
        assertEquals(View.VISIBLE, browser.view().getErrorWrapper().getVisibility());
    }

    @Test
    public void aSchemeOrDownloadThatNoAppOpensIsLeftAlone() throws Exception {
        // With checkActivities on, Robolectric's startActivity throws when nothing resolves the
        // intent. The URL is still consumed (true), and the download starts no activity.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=com.talbenia.example"));

        Field callbacks = WebBrowser.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        ((DownloadListener) callbacks.get(browser)).onDownloadStart(PAGE + "book.pdf", "", "", "application/pdf", 10);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void zipUrlsOpenFromTheArchiveAndOtherSchemesGoToOtherApps() throws Exception {
        // An https URL returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, PAGE));

        // Other schemes become ACTION_VIEW intents carrying the URL as data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:me@example.com"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("mailto:me@example.com", intent.getDataString());

        unpack();
        // A zip URL is also consumed, but it loads into the WebView as a file: URL and starts no
        // activity.
        assertTrue(client.shouldOverrideUrlLoading(webView, "zip://index.html"));
        assertEquals("file://" + browser.data().getZipArchive().getOutputPath() + "/index.html", lastLoaded());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void javaScriptDialogsSettleTheirResults() {
        BrowserChromeClient chrome = (BrowserChromeClient) browser.data().getWebChromeClient();
        // A no-op receiver is enough, since results are read off the JsResult objects.
        JsResult.ResultReceiver receiver = new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) { }
        };

        JsResult alert = new JsResult(receiver);
        // Returning true means the page's alert is handled by the browser's dialog.
        assertTrue(chrome.onJsAlert(webView, PAGE, "Hello", alert));
        assertEquals("Hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(alert.getResult());

        JsResult confirm = new JsResult(receiver);
        chrome.onJsConfirm(webView, PAGE, "Sure?", confirm);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(confirm).wasCancelled());

        JsPromptResult prompt = new JsPromptResult(receiver);
        chrome.onJsPrompt(webView, PAGE, "Name?", "guest", prompt);
        // The prompt dialog's view is a group whose first child is the input, prefilled with the
        // default value.
        EditText input = (EditText) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
        assertEquals("guest", input.getText().toString());
        input.setText("Ana");
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(prompt.getResult());
        assertEquals("Ana", prompt.getStringResult());
    }

    @Test
    public void theAuthDialogProceedsWithWhatWasTyped() {
        final List<String> answers = new ArrayList<>();
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) { answers.add(username + ":" + password); }

            @Override
            public void cancel() { answers.add("cancel"); }
        };
        // The dialog's title and login text come from these strings, set from resources here.
        browser.data().setLangAuthRequired(activity.getString(R.string.web_browser_auth_required));
        browser.data().setLangLogin(activity.getString(R.string.web_browser_login));

        client.onReceivedHttpAuthRequest(webView, handler, "example.com", "members");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Authentication required", shadowOf(dialog).getTitle().toString());
        // The username is child 0 and the password child 1; proceed receives them, logged as
        // "ana:secret".
        ViewGroup fields = (ViewGroup) shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(0)).setText("ana");
        ((EditText) fields.getChildAt(1)).setText("secret");
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[ana:secret]", answers.toString());
    }

    /**
     * AlertDialog runs button listeners through a posted message, so the looper is drained before
     * results are read.
     */
    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }
}
