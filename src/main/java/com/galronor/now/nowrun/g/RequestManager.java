package com.galronor.now.nowrun.g;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.utilities.Utility;

/**
 * Holds a single request queue shared by the whole process.
 */
public final class RequestManager {
    private static RequestQueue requestQueue;

    public static RequestQueue getRequestQueue(Context context) {
        // Created on first use from the given context and reused afterwards.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context);
        // Runs on every access, not only when the queue is created.
        requestQueue.getCache().clear();
        return requestQueue;
    }

    /**
     * Puts request in queue with a spinner.
     *
     * @param activity The activity
     * @param request The request.
     * @param progressView The view on which to display a progress indicator. Can be null.
     */
    public static void addRequestWithProgress(Activity activity, Request<?> request, final Object progressView) {
        if(Utility.isNetworkAvailable(activity)){
            if(progressView != null) {
                // Showing is posted to the UI thread, so callers may be off it. The request is
                // enqueued without waiting for the view.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressView instanceof ProgressDialog) {
                            ((ProgressDialog) progressView).show();
                        } else  if (progressView instanceof ProgressBar) {
                            ((ProgressBar) progressView).setVisibility(ProgressBar.VISIBLE);
                        }
                    }
                });
            }
            getRequestQueue(activity).add(request);
        } else {
            // Offline, the request is dropped rather than queued, and the progress view is never
            // shown.
            Toast.makeText(activity, R.string.error_sin_internet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Puts request in queue.
     *
     * @param context The context
     * @param request The request.
     */
    public static void addRequest(Context context, Request<?> request) {
        if(Utility.isNetworkAvailable(context)){
            getRequestQueue(context).add(request);
        } else {
            Toast.makeText(context, R.string.error_sin_internet, Toast.LENGTH_SHORT).show();
        }
    }
}
