package com.velmevex.carsunion.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * A form POST (or the given method) whose JSON reply Gson turns into T. onFinish runs after the
 * listener or the error listener, so a screen can end its progress or poll again there.
 */
public class GsonRequest<T> extends Request<T> {
    protected static final Gson gson = new Gson();
    private final Type type;
    private final Response.Listener<T> listener;

    public GsonRequest(String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.POST, url, clazz, listener, errorListener);
    }

    public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, url, (Type) clazz, listener, errorListener);
    }

    protected GsonRequest(int method, String url, Type type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.type = type;
        this.listener = listener;
    }

    /** The reply's text; GsonArrayGzipRequest unpacks it first. */
    protected String bodyOf(NetworkResponse response) throws Exception {
        return new String(response.data, HttpHeaderParser.parseCharset(response.headers, StandardCharsets.UTF_8.name()));
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            T parsed = gson.fromJson(bodyOf(response), type);
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        try {
            listener.onResponse(response);
        } finally {
            onFinish();
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        try {
            super.deliverError(error);
        } finally {
            onFinish();
        }
    }

    protected void onFinish() {
    }
}
