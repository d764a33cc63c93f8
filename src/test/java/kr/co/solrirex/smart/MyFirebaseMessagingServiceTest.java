/*
 * Drives the push service under Robolectric by calling its callbacks directly with hand-built
 * RemoteMessage bundles, then reads what it posted through the shadow NotificationManager. It
 * covers four things: token storage in Global, the notification's channel, text and icon, the
 * deeplink carried by the tap intent, and image fetching through getbitmap. Each test gets a fresh
 * service and manager because JUnit builds a new instance of the class per test method.
 * Global.fcmToken is static, so its value is shared with the WebViewInterface tests that read it
 * back through the page bridge.
 */
package kr.co.solrirex.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.solrirex.smart.activities.MainActivity;
import kr.co.solrirex.smart.globals.Global;

/** The push service's part is done by calling the service's own callbacks. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * setupService creates the service and runs its onCreate, the same lifecycle start the system
     * would give it.
     */
    private final MyFirebaseMessagingService _service = Robolectric.setupService(MyFirebaseMessagingService.class);
    private final NotificationManager _notifications = _service.getSystemService(NotificationManager.class);

    @Test
    public void onNewTokenKeepsTheToken() {
        // The token is only checked through the static Global field, not through any return value,
        // because that field is how other code reads it.
        _service.onNewToken("token-2");
        assertEquals("token-2", Global.fcmToken);
    }

    @Test
    public void notificationIsPostedAndItsTapOpensTheDeeplinkInMainActivity() {
        Bundle bundle = new Bundle();
        // The "gcm.n." keys fill the message's notification part, and "gcm.n.e" set to "1" marks
        // the bundle as a notification message; dataOnlyMessagePostsNothing leaves these keys out.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "세일");
        bundle.putString("gcm.n.body", "오늘만");
        bundle.putString("deeplink", "https://y.storefront.example/sale");
        _service.onMessageReceived(new RemoteMessage(bundle));

        assertNotNull(_notifications.getNotificationChannel("solrirex_smart_default_channel"));
        // get(0) is the first notification posted since the test began, which is the only one
        // here.
        Notification notification = shadowOf(_notifications).getAllNotifications().get(0);
        assertEquals("solrirex_smart_default_channel", notification.getChannelId());
        assertEquals("세일", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("오늘만", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.mipmap.ic_launcher_round, notification.getSmallIcon().getResId());

        // The saved intent is the one the PendingIntent wraps, so building MainActivity from it
        // stands in for the user tapping the notification.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        assertEquals("https://y.storefront.example/sale",
                shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aSecondPushBeforeTheFirstIsTappedOpensItsOwnDeeplink() {
        for (String page : new String[] {"sale", "event"}) {
            Bundle bundle = new Bundle();
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.body", page);
            bundle.putString("deeplink", "https://y.storefront.example/" + page);
            _service.onMessageReceived(new RemoteMessage(bundle));
        }
        // getNotification(0) finds the notification posted under id 0 with no tag. The test
        // expects the one there to carry the second push's deeplink, so a tap intent left over
        // from the first push would fail it.
        Notification notification = shadowOf(_notifications).getNotification(0);
        assertEquals("https://y.storefront.example/event",
                shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("deeplink"));
    }

    @Test
    public void dataOnlyMessagePostsNothing() {
        Bundle bundle = new Bundle();
        bundle.putString("deeplink", "https://y.storefront.example/sale");
        _service.onMessageReceived(new RemoteMessage(bundle));
        assertTrue(shadowOf(_notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void getbitmapDecodesTheImageAndIsNullWhenTheFetchFails() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 3 by 2 PNG gives distinct width and height, so swapped dimensions would be
        // caught.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB), "png", png);
        // Port 0 lets the system pick a free port, which is read back from getAddress below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/image.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Bitmap bitmap = MyFirebaseMessagingService.getbitmap(base + "/image.png");
            assertEquals(3, bitmap.getWidth());
            assertEquals(2, bitmap.getHeight());
            // No context is registered for /missing.png, so the server answers 404 and getbitmap
            // is expected to give null rather than throw.
            assertNull(MyFirebaseMessagingService.getbitmap(base + "/missing.png"));
        } finally {
            // stop(0) runs in finally so the port is released even when an assertion fails.
            server.stop(0);
        }
    }
}
