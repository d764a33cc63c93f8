/*
 * Acts as the launch screen: one second after creation it checks network connectivity and runtime
 * permissions, then starts MainActivity and finishes. When there is no connection or an exception
 * occurs, it shows a dialog whose button closes the app. When permissions are missing, the
 * dialog's button requests them, and onRequestPermissionsResult then either runs runApp or
 * finishes. runApp sets the app URL and uuid globals, then forwards a "deeplink" extra to
 * MainActivity only when its host matches the app URL's host. isActive, cleared in onDestroy,
 * stops the delayed task and dialogs from acting after the activity is gone.
 */
package kr.co.solrirex.smart.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import kr.co.solrirex.smart.R;
import kr.co.solrirex.smart.globals.Global;
import kr.co.solrirex.smart.libraries.CommonLibrary;
import kr.co.solrirex.smart.libraries.DialogLibrary;

public class FirstActivity extends AppCompatActivity {

    private Context _context;

    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    private CommonLibrary _commonLib;
    private DialogLibrary _dialogLib;
    /**
     * One builder is reused for every dialog; each showAlertDialog call replaces its message and
     * button listener before creating a new dialog.
     */
    private AlertDialog.Builder _builder;
    /**
     * Kept so a visible dialog can be dismissed before another is shown and in onDestroy, which
     * prevents a leaked window.
     */
    private AlertDialog currentDialog;
    private boolean isActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);

        _context = this;
        _commonLib = new CommonLibrary();
        _dialogLib = new DialogLibrary(_context);
        _builder = new AlertDialog.Builder(_context);
        isActive = true;

        // The handler binds to the main looper because onCreate runs on the main thread. The 1000
        // ms delay keeps the splash layout visible for at least a second. The callback is never
        // removed, so the isActive check inside it is the only thing that stops it from acting on
        // a destroyed activity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isActive) return;

                try {
                    ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    // getActiveNetworkInfo returns null when there is no default network, and that
                    // case shows the same message as a disconnected network.
                    NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                    if (networkInfo == null || !networkInfo.isConnected()) {
                        showAlertDialog("인터넷 연결 상태를 확인해주세요.", true);
                    } else {
                        if (arePermissionsGranted()) {
                            runApp();
                        } else {
                            showAlertDialog("앱을 이용하기 위한 권한이 필요합니다.", false);
                        }
                    }
                } catch (Exception e) {
                    // Any exception thrown by the checks above ends in a dialog whose button
                    // closes the app.
                    showAlertDialog("오류가 있습니다.", true);
                }
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
        if (_dialogLib != null) {
            _dialogLib.dismiss();
        }
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is tested, which is READ_MEDIA_IMAGES on API 33 and later and
        // READ_PHONE_STATE before that, so the app proceeds even if the other requested
        // permissions were denied. An empty result array, which is returned when the request is
        // interrupted, finishes the activity.
        if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            runApp();
        } else {
            finish();
        }
    }

    /**
     * When finishOnDismiss is true, the button calls finishAffinity, which closes this activity
     * and those below it with the same affinity. When it is false, the button asks for the
     * permissions again.
     */
    private void showAlertDialog(String message, boolean finishOnDismiss) {
        // 액티비티가 이미 파괴된 상태라면 다이얼로그를 띄우지 않음
        if (!isActive) return;

        // 이미 표시된 다이얼로그가 있으면 제거
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }

        // setCancelable(false) blocks the back key and outside touches, so the positive button is
        // the only way out of the dialog.
        currentDialog = _builder.setMessage(message)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishOnDismiss) {
                            finishAffinity();
                        } else {
                            requestPermissions();
                        }
                    }
                })
                .setCancelable(false)
                .create();

        currentDialog.show();
    }

    private boolean arePermissionsGranted() {
        boolean result;
        // API 33 replaced broad storage access with media permissions and made POST_NOTIFICATIONS
        // a runtime permission, so each branch checks a different set; every permission in the set
        // must be granted for true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            result = ActivityCompat.checkSelfPermission(_context, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(_context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        } else {
            result = ActivityCompat.checkSelfPermission(_context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(_context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(_context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
        return result;
    }

    /**
     * These lists match arePermissionsGranted, so the same set that was checked is the set
     * requested.
     */
    private void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.POST_NOTIFICATIONS}, REQUEST_ID_MULTIPLE_PERMISSIONS);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_ID_MULTIPLE_PERMISSIONS);
        }
    }

    private void runApp() {
        // This must be set before isAppDeeplink runs, because that method reads the host from
        // Global.appUrl.
        Global.appUrl = "https://y.storefront.example/";
        Global.uuid = _commonLib.getUuid(_context);

        // Every path that does not forward a deeplink starts MainActivity with no extras; the
        // deeplink read here comes from the intent that launched this activity.
        if (getIntent().getExtras() != null) {
            if (null != getIntent().getExtras()) {
                String deeplink = getIntent().getStringExtra("deeplink");
                if (null != deeplink) {
                    if (isAppDeeplink(deeplink)) {
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.putExtra("deeplink", deeplink);
                        startActivity(intent);
                        getIntent().removeExtra("search");
                    } else {
                        startActivity(new Intent(_context, MainActivity.class));
                    }
                } else {
                    startActivity(new Intent(_context, MainActivity.class));
                }
            } else {
                startActivity(new Intent(_context, MainActivity.class));
            }
        } else {
            startActivity(new Intent(_context, MainActivity.class));
        }
        // Finishing removes the launch screen from the back stack, so pressing back in
        // MainActivity does not return here.
        finish();
    }

    private boolean isAppDeeplink(String deeplink) {
        Uri uri = Uri.parse(deeplink);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String appHost = Uri.parse(Global.appUrl).getHost();
        // Uri.getHost returns null for relative or opaque strings, such as "page" or "mailto:x",
        // so these are rejected rather than throwing later.
        if (scheme == null || host == null || appHost == null) {
            return false;
        }
        if (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)) {
            return false;
        }
        // Locale.ROOT keeps the lowercase conversion independent of the device locale, where
        // language-specific rules could change letters such as "I" and make equal hosts compare as
        // different.
        host = host.toLowerCase(java.util.Locale.ROOT);
        appHost = appHost.toLowerCase(java.util.Locale.ROOT);
        return host.equals(appHost) || host.endsWith("." + appHost);
    }
}
