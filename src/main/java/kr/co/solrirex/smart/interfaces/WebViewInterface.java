/*
 * Lets scripts in the WebView call native actions. These actions clear the session token and
 * cookies, open the QR scanner, show or hide a progress dialog, show or cancel toasts, and return
 * the stored FCM token. The methods share the static Global fields and one DialogLibrary built in
 * the constructor. The context must be a MainActivity, because startQRScanner casts it to one.
 */
package kr.co.solrirex.smart.interfaces;

import android.app.Activity;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import kr.co.solrirex.smart.activities.MainActivity;
import kr.co.solrirex.smart.globals.Global;
import kr.co.solrirex.smart.libraries.DialogLibrary;

public class WebViewInterface {
    private WebView _webView;
    private Activity _context;
    Toast _toast;

    DialogLibrary _dialogLib;

    /** 생성자 */
    public WebViewInterface(Activity context, WebView webView) {
        _webView = webView;
        _context = context;
        _dialogLib = new DialogLibrary(_context);
    }

    @JavascriptInterface
    public void logOut() {
        Global.token = null;
        CookieManager.getInstance().removeAllCookies(null);
    }

    /**
     * QR 코드 카메라
     */
    @JavascriptInterface
    public void startQRScanner(){
        ((MainActivity)_context).startQRScanner();
    }

    /**
     * process / complete
     */
    @JavascriptInterface
    public void process(String state) {

        // Any other state, including null, ends progress. progress(false) already dismisses the
        // dialog and clears it, so the dismiss() after it finds nothing to close.
        if (state != null && state.equals("start")) {
            _dialogLib.progress(true);
        } else {
            _dialogLib.progress(false);
            _dialogLib.dismiss();
        }

    }

    /**
     * 메시지 출력
     */
    @JavascriptInterface
    public void message(String type, String message, Integer duration) {

        // A null type or "hide" cancels the last toast, if one was shown, and shows nothing new.
        if (type == null || type.equals("hide")) {
            if (_toast != null) {
                _toast.cancel();
            }
            return;
        }

        int length = Toast.LENGTH_LONG;
        if (duration != null) {
            // A duration below 5000 (for example 3000) gives LENGTH_SHORT. A duration of 5000 or
            // more keeps LENGTH_LONG.
            length = duration < 5000 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
        }

        // The toast is stored so that a later "hide" call can cancel it.
        _toast = Toast.makeText(_context, message, length);
        _toast.show();
    }

    /**
     * FCM - 토큰 받기
     */
    @JavascriptInterface
    public String getFcmToken() {
        try {
            Log.d("WebViewInterface", "Refreshed token requested");
            // This is null until something sets Global.fcmToken.
            return Global.fcmToken;
        }
        catch (Exception e) {
            Log.d(".", String.valueOf(e));
        }

        return null;
    }

}
