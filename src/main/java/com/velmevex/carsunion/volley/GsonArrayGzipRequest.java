package com.velmevex.carsunion.volley;

import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * A form POST whose reply is the Base64 text of a gzipped JSON array; it becomes a List of T.
 */
public class GsonArrayGzipRequest<T> extends GsonArrayRequest<T> {
    public GsonArrayGzipRequest(String url, Class<T> clazz, Response.Listener<List<T>> listener, Response.ErrorListener errorListener) {
        super(url, clazz, listener, errorListener);
    }

    @Override
    protected String bodyOf(NetworkResponse response) throws Exception {
        byte[] zipped = Base64.decode(super.bodyOf(response).trim(), Base64.DEFAULT);
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
