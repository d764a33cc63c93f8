/*
 * Manages one non-cancelable horizontal ProgressDialog that shows the loading_message string.
 * progress(true) builds the dialog if needed and shows it. progress(false) dismisses it and drops
 * it, so the next start builds a new one. dismiss() closes it but keeps the reference.
 */
package kr.co.solrirex.smart.libraries;

import android.app.ProgressDialog;
import android.content.Context;

import kr.co.solrirex.smart.R;

public class DialogLibrary {
    Context _context;

    ProgressDialog _progressDialog;

    public DialogLibrary(Context context) {
        _context = context;
    }

    /** Progress */
    public void progress(boolean start) {

        // This runs even for progress(false), so stopping with no dialog first builds one and then
        // dismisses it.
        if (_progressDialog == null) {
            _progressDialog = new ProgressDialog(_context);
            _progressDialog.setMessage(_context.getResources().getString(R.string.loading_message));
            _progressDialog.setCancelable(false);
            _progressDialog.setCanceledOnTouchOutside(false);
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }

        if (start) {
            _progressDialog.show();
        }
        else {
            _progressDialog.hide();
            _progressDialog.dismiss();
            _progressDialog = null;
        }

    }

    public void dismiss() {
        if (_progressDialog != null) {
            _progressDialog.dismiss();
        }
    }

}
