/*
 * Activity that shows the search layout and reads the "query" extra from the intent that started
 * it.
 */
package com.velmevex.carsunion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class MainSearchActivity extends AppCompatActivity{
    private static final String TAG = "MainSearchActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_search);
        Intent intent = getIntent();
        intent.getStringExtra("query");
    }
}
