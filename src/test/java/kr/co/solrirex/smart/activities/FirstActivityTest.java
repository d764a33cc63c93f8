/*
 * Launches the splash screen from the launcher's intent and checks what it does next: which dialog
 * it shows, which permissions it requests, and which activity it starts with which extras. The
 * helpers encode the required order. Permissions are granted on the shadow application before
 * launch, or left ungranted. After launch the main looper is idled so the delayed hand-over runs.
 * The explanatory dialog must be confirmed before the permission request exists. Each call to
 * getNextStartedActivity removes one intent from the queue, so the prompt is consumed before the
 * activity that follows it is checked.
 */
package kr.co.solrirex.smart.activities;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.co.solrirex.smart.R;
import kr.co.solrirex.smart.globals.Global;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    private final Application _app = RuntimeEnvironment.getApplication();

    /** Launches the splash from the launcher's intent and lets its 1 s pass. */
    private FirstActivity launch(String deeplink) {
        // The launcher intent is resolved from the manifest, so the test starts whichever activity
        // the manifest marks as the entry point.
        Intent intent = _app.getPackageManager().getLaunchIntentForPackage(_app.getPackageName());
        if (deeplink != null) {
            intent.putExtra("deeplink", deeplink);
        }
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class, intent).setup().get();
        // idleFor runs the main-looper tasks due within one second. A splash delay longer than
        // that would leave nothing started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return first;
    }

    private void grantPermissions() {
        shadowOf(_app).grantPermissions(READ_MEDIA_IMAGES, POST_NOTIFICATIONS);
    }

    /**
     * After the positive click, idling the looper runs whatever the click posted, such as
     * finishing the activity or asking for permissions.
     */
    private AlertDialog confirmDialog(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * The request is checked in exact order, images then notifications. The prompt activity it
     * started is taken off the queue so startedClass then sees the activity started after the
     * result.
     */
    private PermissionsRequest askForPermissions(FirstActivity first) {
        confirmDialog("앱을 이용하기 위한 권한이 필요합니다.");
        PermissionsRequest request = shadowOf(first).getLastRequestedPermission();
        assertArrayEquals(new String[]{READ_MEDIA_IMAGES, POST_NOTIFICATIONS}, request.requestedPermissions);
        // The system's permission prompt.
        shadowOf(first).getNextStartedActivity();
        return request;
    }

    private static String startedClass(FirstActivity first) {
        return shadowOf(first).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launchSetsTheGlobalsAndHandsOverToMainActivity() {
        grantPermissions();
        FirstActivity first = launch(null);

        assertEquals("https://y.storefront.example/", Global.appUrl);
        // UUID.fromString throws IllegalArgumentException on a malformed value, so this line alone
        // asserts that Global.uuid is a valid UUID.
        UUID.fromString(Global.uuid);
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());
        // Building MainActivity from the splash's own intent checks that the hand-over carries no
        // deeplink, so MainActivity loads Global.appUrl.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(Global.appUrl, shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void noNetworkShowsTheMessageAndConfirmClosesTheApp() {
        grantPermissions();
        // A null active network info makes the shadow ConnectivityManager report no connection.
        shadowOf(_app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        FirstActivity first = launch(null);

        confirmDialog("인터넷 연결 상태를 확인해주세요.");
        assertTrue(first.isFinishing());
        // A null here shows the splash started nothing, not even MainActivity.
        assertNull(shadowOf(first).getNextStartedActivity());
    }

    @Test
    public void missingPermissionsAreAskedForAndGrantingStartsMainActivity() {
        FirstActivity first = launch(null);
        PermissionsRequest request = askForPermissions(first);

        // Robolectric does not deliver permission results by itself, so the callback is invoked
        // with the same request code and permissions it asked for.
        first.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertEquals(MainActivity.class.getName(), startedClass(first));
    }

    @Test
    public void deniedPermissionFinishesTheSplash() {
        FirstActivity first = launch(null);
        PermissionsRequest request = askForPermissions(first);

        first.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PERMISSION_DENIED, PERMISSION_GRANTED});
        assertTrue(first.isFinishing());
        assertNull(shadowOf(first).getNextStartedActivity());
    }

    @Test
    public void deeplinkToTheAppHostIsLoadedByMainActivity() {
        grantPermissions();
        // A subdomain of the app host is passed through as the deeplink.
        Intent next = shadowOf(launch("https://m.y.storefront.example/event")).getNextStartedActivity();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("https://m.y.storefront.example/event",
                shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void deeplinkRuleTakesHttpAndDropsOtherHostsSchemesAndNoHost() {
        grantPermissions();
        // An http scheme and an upper-case host are both accepted, and the link is passed on
        // unchanged, keeping its case.
        assertEquals("http://Y.storefront.example/a",
                shadowOf(launch("http://Y.storefront.example/a")).getNextStartedActivity().getStringExtra("deeplink"));
        // These fail for different reasons: "xy." only shares the host's ending without a dot
        // boundary, ftp is not an allowed scheme, and the last has no scheme and so no host.
        // MainActivity is still started but without the extra.
        for (String link : new String[]{"https://xy.storefront.example/", "ftp://y.storefront.example/", "y.storefront.example/a"}) {
            Intent next = shadowOf(launch(link)).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            // The link is the assertion message, so a failure names the input that got through.
            assertNull(link, next.getStringExtra("deeplink"));
        }
    }
}
