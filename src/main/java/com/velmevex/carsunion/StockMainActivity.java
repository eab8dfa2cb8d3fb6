/*
 * Shows the stock-tank management layout under its title and has no behaviour of its own.
 */
package com.velmevex.carsunion;

import android.os.Bundle;

/**
 * 料罐管理: the menu item's screen, a title only.
 */
public class StockMainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_main);
        setTitle("料罐管理");
    }
}
