package kr.co.solrirex.smart.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import kr.co.solrirex.smart.R;
import kr.co.solrirex.smart.globals.Global;
import kr.co.solrirex.smart.interfaces.WebViewInterface;

/**
 * Main screen: the store's site in a WebView, with WebViewInterface given to the page as "Android".
 */
public class MainActivity extends AppCompatActivity {

    private WebView _webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        _webView = findViewById(R.id.webView);
        _webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside the WebView instead of the browser.
        _webView.setWebViewClient(new WebViewClient());
        _webView.addJavascriptInterface(new WebViewInterface(this, _webView), "Android");

        // FirstActivity and a tapped notification pass the page to open as "deeplink".
        String deeplink = getIntent().getStringExtra("deeplink");
        _webView.loadUrl(deeplink != null ? deeplink : Global.appUrl);
    }

    @Override
    public void onBackPressed() {
        if (_webView.canGoBack()) {
            _webView.goBack();
            return;
        }

        new AlertDialog.Builder(this)
                .setMessage(R.string.exit_message)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("취소", null)
                .show();
    }

    /**
     * Opens ZXing's scanner in portrait. The result comes back in onActivityResult.
     */
    public void startQRScanner() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(CaptureActivityPortrait.class);
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // A cancelled scan has no contents and leaves the page as it was.
        if (result.getContents() != null) {
            _webView.loadUrl(result.getContents());
        }
    }
}
