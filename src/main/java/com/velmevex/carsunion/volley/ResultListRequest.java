package com.velmevex.carsunion.volley;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.velmevex.carsunion.bean.ResultList;

/** A form POST whose reply is a ResultList envelope holding a list of T. */
public class ResultListRequest<T> extends GsonRequest<ResultList<T>> {
    public ResultListRequest(String url, Class<T> clazz, Response.Listener<ResultList<T>> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, TypeToken.getParameterized(ResultList.class, clazz).getType(), listener, errorListener);
    }
}
