/*
 * Activity base that holds a single progress dialog and offers helpers to rebuild, fill, show and
 * dismiss it. Each helper replaces progressDialog with a new indeterminate dialog before setting
 * its text. The post variants only prepare the dialog on the UI thread without showing it, while
 * the show variants build and show it straight away.
 */
package com.galronor.now.nowrun.activities;

import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.proyecto.atoquedepito.R;

public class ProgressDialogActivity extends AppCompatActivity {

    /**
     * Public and replaced on every createProgressDialog call, so callers should not keep an old
     * reference.
     */
    public MaterialDialog progressDialog;

    // Rebuilds the dialog on the UI thread; returns the dialog held at call time
    public final MaterialDialog postProgressMessage(final String message) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                createProgressDialog();
                progressDialog.setContent(message);
                progressDialog.setCancelable(false);
            }
        });

        return progressDialog;
    }

    public final void showProgressMessage(String message) {
        createProgressDialog();
        progressDialog.setContent(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Same as postProgressMessage but with a string resource; if called off the UI thread, the
     * returned dialog may be the one from before the runnable ran.
     */
    public final MaterialDialog postProgressResource(final int resourceId) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                createProgressDialog();
                progressDialog.setContent(getString(resourceId));
                progressDialog.setCancelable(false);
            }
        });

        return progressDialog;
    }

    public final void showProgressResource(int resourceId) {
        createProgressDialog();
        progressDialog.setContent(getString(resourceId));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Unlike the other show helpers, this dialog is cancelable.
     */
    public final void showCheckingProgress() {
        createProgressDialog();
        progressDialog.setContent(getString(R.string.entreno_comprobando));
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * A dialog is created when none exists, so dismissing before anything was shown is harmless.
     */
    public final void dismissProgress() {
        if (progressDialog == null) {
            createProgressDialog();
        }
        progressDialog.dismiss();
    }

    final void createProgressDialog() {
        // progress(true, 0) gives an indeterminate spinner with no maximum.
        progressDialog = new MaterialDialog.Builder(this).progress(true, 0).build();
    }
}
