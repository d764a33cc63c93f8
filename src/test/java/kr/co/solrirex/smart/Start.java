package kr.co.solrirex.smart;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.solrirex.smart.activities.FirstActivity;

/**
 * The start: Robolectric is the app's host here. It launches FirstActivity from the launcher's
 * intent (a deeplink given as the first argument goes in as the extra "deeplink", as a tapped
 * push notification's does), with the network up and the permissions granted, lets the splash pass,
 * starts the activity that the app asked for and prints it with the URL that its WebView loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("deeplink", args[0]);
        }
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (System.getProperty("deeplink") != null) {
            launch.putExtra("deeplink", System.getProperty("deeplink"));
        }
        Activity first = Robolectric.buildActivity(FirstActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent next = shadowOf(first).getNextStartedActivity();
        Class<? extends Activity> shownClass =
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity shown = Robolectric.buildActivity(shownClass, next).setup().get();
        WebView webView = shown.findViewById(R.id.webView);
        System.out.println(shown.getClass().getName());
        System.out.println(shadowOf(webView).getLastLoadedUrl());
    }
}
