/*
 * Builds MainActivity directly with Global.appUrl preset and checks its WebView setup, the Back
 * key behaviour and the QR scan round trip. The scan is started through the registered page
 * bridge, as the page itself would start it. Its result is fed back with receiveResult so that
 * onActivityResult gets the request code that ZXing's IntentIntegrator recognises.
 */
package kr.co.solrirex.smart.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.google.zxing.client.android.Intents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import kr.co.solrirex.smart.R;
import kr.co.solrirex.smart.globals.Global;
import kr.co.solrirex.smart.interfaces.WebViewInterface;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity _main;
    private WebView _webView;

    @Before
    public void setUp() {
        // Normally the splash sets this. MainActivity falls back to it when there is no deeplink,
        // and the intent built below has none.
        Global.appUrl = "https://y.storefront.example/";
        _main = Robolectric.buildActivity(MainActivity.class).setup().get();
        _webView = _main.findViewById(R.id.webView);
    }

    @Test
    public void webViewRunsThePageWithTheBridgeAndGoesBackBeforeAskingToExit() {
        ShadowWebView webView = shadowOf(_webView);
        assertTrue(_webView.getSettings().getJavaScriptEnabled());
        assertNotNull(webView.getWebViewClient());
        assertTrue(webView.getJavascriptInterface("Android") instanceof WebViewInterface);

        webView.setCanGoBack(true);
        _main.onBackPressed();
        // With history available, Back only navigates the WebView and shows no exit dialog.
        assertEquals(1, webView.getGoBackInvocations());

        webView.setCanGoBack(false);
        _main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(_main.getString(R.string.exit_message), shadowOf(dialog).getMessage());
        // Pressing Back with no history only asks; the activity finishes only after the positive
        // button is clicked.
        assertFalse(_main.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(_main.isFinishing());
    }

    @Test
    public void scannedTextIsOpenedAndACancelledScanLeavesThePage() {
        ((WebViewInterface) shadowOf(_webView).getJavascriptInterface("Android")).startQRScanner();
        IntentForResult scan = shadowOf(_main).getNextStartedActivityForResult();
        assertEquals(CaptureActivityPortrait.class.getName(), scan.intent.getComponent().getClassName());

        // Reusing the started intent keeps the request code, so IntentIntegrator parses the
        // result. A cancelled scan has null contents, and the page stays at appUrl.
        shadowOf(_main).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Global.appUrl, shadowOf(_webView).getLastLoadedUrl());

        // Intents.Scan.RESULT is the extra that IntentResult reads as the scanned contents.
        shadowOf(_main).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "https://y.storefront.example/qr"));
        assertEquals("https://y.storefront.example/qr", shadowOf(_webView).getLastLoadedUrl());
    }
}
