package com.velmevex.carsunion.volley;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** A form POST whose JSON array reply becomes a List of T. */
public class GsonArrayRequest<T> extends GsonRequest<List<T>> {
    public GsonArrayRequest(String url, Class<T> clazz, Response.Listener<List<T>> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, TypeToken.getParameterized(List.class, clazz).getType(), listener, errorListener);
    }
}
