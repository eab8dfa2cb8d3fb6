package com.velmevex.carsunion.volley;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.velmevex.carsunion.bean.Result;

/** A form POST whose reply is a Result envelope holding one T. */
public class ResultRequest<T> extends GsonRequest<Result<T>> {
    public ResultRequest(String url, Class<T> clazz, Response.Listener<Result<T>> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, TypeToken.getParameterized(Result.class, clazz).getType(), listener, errorListener);
    }
}
