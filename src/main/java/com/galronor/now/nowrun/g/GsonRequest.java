package com.galronor.now.nowrun.g;

import android.app.ProgressDialog;
import android.widget.ProgressBar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.galronor.now.nowrun.callbacks.ResultCallback;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Request that always sends the same two headers and a fixed set of form parameters. Results go to
 * an optional ResultCallback. A progress view, if one is given, is hidden before either callback
 * runs.
 */
public final class GsonRequest<T> extends Request<T> {

    /**
     * May stay null. The response is then dropped silently after the progress view is hidden.
     */
    public ResultCallback<T> listener = null;
    private Object progressView;
    private final Gson gson = new Gson();
    private final Type responseType;
    private final Map<String, String> headers;
    private final Map<String, String> params;
    private String[] keys;
    private String[] values;

    /**
     * Make a GET request and return a parsed object from JSON.
     *
     * @param url URL of the request to make
     * @param responseType Relevant class object, for Gson's reflection
     * @param keys Names of the request parameters
     * @param values Values of the request parameters
     */
    public GsonRequest(String url, Type responseType, String[] keys, String[] values) {
        super(Method.GET, url, null);
        this.responseType = responseType;
        Map<String,String> headersMap = new HashMap<String,String>();
        // Every instance sends only these two headers. The caller's arrays never reach the header
        // map.
        headersMap.put("Accept-Charset", "utf-8");
        headersMap.put("Accept", "application/json");
        this.keys = keys;
        // The values are paired with the keys by index in buildParams.
        this.values = values;
        this.headers=headersMap;
        this.params = buildParams();
    }

    /**
     * Make a POST request and return a parsed object from JSON.
     *
     * @param url URL of the request to make
     * @param keys Names of the request parameters
     * @param values Values of the request parameters
     * @param responseType Relevant class object, for Gson's reflection
     */
    public GsonRequest(String url, String[] keys, String[] values, Type responseType) {
        super(Method.POST, url, null);
        this.responseType = responseType;
        Map<String,String> headersMap = new HashMap<String,String>();
        headersMap.put("Accept-Charset", "utf-8");
        headersMap.put("Accept", "application/json");
        this.keys = keys;
        this.values = values;
        this.headers=headersMap;
        this.params = buildParams();
        // Only the POST constructors turn caching off and set this retry policy. The GET
        // constructor keeps the request's defaults.
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(3000, 4, 1.1F));
    }

    /**
     * Make a POST request and return a parsed object from JSON.
     *
     * @param progressView View on which to display a progress indicator.
     * @param url URL of the request to make
     * @param keys Names of the request parameters
     * @param values Values of the request parameters
     * @param responseType Relevant class object, for Gson's reflection
     */
    public GsonRequest(Object progressView, String url, String[] keys, String[] values, Type responseType) {
        super(Method.POST, url, null);
        this.responseType = responseType;
        this.progressView = progressView;
        Map<String,String> headersMap = new HashMap<String,String>();
        headersMap.put("Accept-Charset", "utf-8");
        headersMap.put("Accept", "application/json");
        this.keys = keys;
        this.values = values;
        this.headers=headersMap;
        this.params = buildParams();
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(3000, 4, 1.1F));
    }

    /**
     * Remove the progress indicator.
     */
    private void dismissProgress() {
        // Only ProgressDialog and ProgressBar are recognised. Any other object is ignored.
        if(progressView != null) {
            if (progressView instanceof ProgressDialog) {
                ((ProgressDialog) progressView).dismiss();
            } else if (progressView instanceof ProgressBar) {
                ((ProgressBar) progressView).setVisibility(ProgressBar.GONE);
            }
        }
    }

    /**
     * Build an hashmap to map key and values
     */
    private HashMap<String, String> buildParams() {
        HashMap<String,String> params=new HashMap<String,String>();
        // If either array is null, the result is an empty map, never null.
        if(this.keys!=null && this.values!=null) {
            // The loop runs over keys.length, so values must be at least as long or an
            // ArrayIndexOutOfBoundsException is thrown. Extra values are ignored, and with a
            // duplicate key the later value wins.
            for (int i = 0; i < this.keys.length; i++) {
                params.put(keys[i], values[i]);
            }
        }
        return params;
    }

    /**
     * Parses the response body as JSON into the response type.
     */
    @Override
    protected final Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Always decoded as UTF-8, matching the Accept-Charset header sent.
            String json = new String(response.data, "UTF-8");
            return Response.success(gson.<T>fromJson(json, responseType), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // Failures are wrapped in a ParseError and returned through Response.error rather than thrown.
            return Response.error(new ParseError(e));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Returns the request headers.
     */
    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        if (headers != null)
            return headers;
        return super.getHeaders();
    }

    /**
     * Set a ResultCallback to get the response
     * @param listener extends of ResultCallback
     */
    public final void setListener(ResultCallback<T> listener) {
        this.listener = listener;
    }
    
    /**
     * Delivers a parsed response to the listener.
     */
    @Override
    protected final void deliverResponse(T response) {
        // Hidden before the listener runs, so the listener may show the same view again for a
        // follow-up request.
        dismissProgress();
        if(listener!=null){
            listener.onSuccess(response);
        }
    }

    /**
     * Delivers an error to the listener.
     */
    @Override
    public final void deliverError(VolleyError error) {
        // Same order as on success, so the indicator goes away whether or not a listener is set.
        dismissProgress();
        if(listener!=null){
            listener.onError(error);
        }
    }
    
    /**
     * Returns the request parameters.
     */
    @Override
    protected final Map<String, String> getParams() throws AuthFailureError {
        if (params != null)
            return  params;
        return super.getParams();
    }

}
