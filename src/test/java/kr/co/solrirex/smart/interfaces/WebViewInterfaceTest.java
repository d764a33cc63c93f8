/*
 * Calls the page bridge that MainActivity registered as "Android", the same instance the page's
 * JavaScript reaches. The tests check the loading dialog, the toast duration threshold and
 * cancelling, the FCM token handed over from the push service, and logging out. Results are read
 * from Robolectric's latest dialog and toast shadows, from Global's static fields and from the
 * CookieManager.
 */
package kr.co.solrirex.smart.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.co.solrirex.smart.MyFirebaseMessagingService;
import kr.co.solrirex.smart.R;
import kr.co.solrirex.smart.activities.MainActivity;
import kr.co.solrirex.smart.globals.Global;

/** The page's calls, made on the bridge that MainActivity registered. */
@RunWith(RobolectricTestRunner.class)
public class WebViewInterfaceTest {

    private MainActivity _main;
    private WebViewInterface _page;

    @Before
    public void setUp() {
        Global.appUrl = "https://y.storefront.example/";
        _main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = _main.findViewById(R.id.webView);
        // The bridge is taken from the WebView instead of being constructed here, so the tests use
        // the activity and WebView it was built with.
        _page = (WebViewInterface) shadowOf(webView).getJavascriptInterface("Android");
    }

    @Test
    public void processStartShowsTheLoadingDialogAndAnyOtherStateHidesIt() {
        _page.process("start");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(_main.getString(R.string.loading_message), shadowOf(dialog).getMessage());

        // Only "complete" is exercised as the closing state; the same dialog object must now be
        // hidden.
        _page.process("complete");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void messageShowsAShortToastUnderFiveSeconds() {
        // 4999 ms is just under the five-second threshold, so the toast is short.
        _page.message("info", "저장되었습니다.", 4999);
        assertEquals("저장되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void toastIsLongAtFiveSecondsOrWithNoDurationAndHideCancelsIt() {
        _page.message("info", "a", 5000);
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        // A null duration also gives a long toast.
        _page.message("info", "b", null);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());

        // "hide" cancels the toast from the previous call; the text and duration are passed as
        // null.
        _page.message("hide", null, null);
        assertTrue(shadowOf(toast).isCancelled());
    }

    @Test
    public void getFcmTokenReturnsTheTokenThatThePushServiceGave() {
        // Global.fcmToken is static and may keep a value from an earlier test, so it is cleared
        // first.
        Global.fcmToken = null;
        assertNull(_page.getFcmToken());
        // A separate service instance sets the token, so the bridge can only see it through
        // Global.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-1");
        assertEquals("token-1", _page.getFcmToken());
    }

    @Test
    public void logOutEndsTheLoginState() {
        Global.token = "session";
        // A cookie is set for appUrl so the null below shows that logOut cleared it, not that none
        // existed.
        CookieManager.getInstance().setCookie(Global.appUrl, "sid=1");
        _page.logOut();
        assertNull(Global.token);
        assertNull(CookieManager.getInstance().getCookie(Global.appUrl));
    }
}
