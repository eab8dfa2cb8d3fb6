/*
 * Shows a hard-coded list of sample enterprises for one of five categories. onCreate reads an int
 * "type" extra (default 0), uses it to pick the title from types, and then calls init to build the
 * list for that category. Only after that is the adapter created over the list. Nothing is loaded
 * from the network.
 */
package com.velmevex.carsunion;

import android.os.Bundle;
import android.widget.ListView;

import com.velmevex.carsunion.adapter.EnterpriseAdapter;
import com.velmevex.carsunion.bean.Enterprise;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业显示
 */

public class EnterpriseActivity extends BaseActivity {

    private EnterpriseAdapter enterpriseAdapter;

    private ListView enterpriseListView;

    private List<Enterprise> enterprises;

    /**
     * Selects both the title in types and the case in init. Values 0 to 4 are handled; any other
     * value throws at types[type] in onCreate.
     */
    private int type = 0;

    /**
     * Position i is the title for category i and must match case i in init. For example, type 2
     * gives the title 干粉砂浆 and the two entries of case 2.
     */
    private String[] types = new String[]{"水泥", "混凝土", "干粉砂浆", "新型墙体", "生产设备"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_enterprise);

        this.type = this.getIntent().getIntExtra("type", 0);
        this.setTitle(this.types[this.type]);
        this.enterpriseListView = (ListView) this.findViewById(R.id.enterpriseListView);
        // init must run before the adapter is built because init creates the enterprises list;
        // building the adapter first would hand it null.
        this.init();
        this.enterpriseAdapter = new EnterpriseAdapter(this, this.enterprises);
        this.enterpriseListView.setAdapter(this.enterpriseAdapter);

    }

    /**
     * Replaces enterprises with a new list on each call and appends the entries for the current
     * type. Each entry takes a drawable resource and three strings.
     */
    private void init() {

        this.enterprises = new ArrayList<Enterprise>();

        // The cases add 2, 14, 2, 3 and 2 entries for types 0 to 4. There is no default branch, so
        // an unmatched type would leave the list empty.
        switch (this.type) {

            case 0:

                this.enterprises.add(new Enterprise(R.drawable.enterprise_img_aohan, "示例企业01", "示例地址01", "000-0000001"));
                // Entries without their own image share the enterprise_com_img drawable; only a
                // few use a dedicated one.
                this.enterprises.add(new Enterprise(R.drawable.enterprise_com_img, "示例企业02", "示例地址02", "000-0000002"));

                break;

            case 1:

                this.enterprises.add(new Enterprise(R.drawable.enterprise_img_baoye, "示例企业03", "示例地址03", "000-0000003"));
                this.enterprises.add(new Enterprise(R.drawable.enterprise_img_meixin, "示例企业04", "示例地址04", "000-0000004"));
                this.enterprises.add(new Enterprise(R.drawable.enterprise_com_img, "示例企业05", "示例地址05", "000-0000005"));
                this.enterprises.add(new Enterprise(R.drawable.enterprise_com_img, "示例企业06", "示例地址06", "000-0000006"));
                this.enterprises.add(new Enterprise(R.drawable.enterprise_com_img, "示例企业07", "示例地址07", "000-0000007"));
                this.enterprises.add(new Enterprise(R.drawable.enterprise_com_img, "示例企业08", "示例地址08", "000-0000008"));
                this.enterprises.add(new Enterprise(R.drawable.enterprise_com_img, "示例企业09", "示例地址09", "000-0000009"));
                this.enterprises.add(new Enterprise(R.drawable.enterprise_com_img, "示例企业10", "示例地址10", "000-0000010"));
                this.enterprises.add(new Enterprise(R.drawable.enterprise_com_img, "示例企业11", "示例地址11", "000-0000011"));
                this.enterprises.add(new Enterprise(R.drawable.enterprise_com_img, "示例企业12", "示例地址12", "000-0000012"));
                this.enterprises.add(new Enterprise(R.drawable.enterprise_com_img, "示例企业13", "示例地址13", "000-0000013"));
                this.enterprises.add(new Enterprise(R.drawable.enterprise_com_img, "示例企业14", "示例地址14", "000-0000014"));
                this.enterprises.add(new Enterprise(R.drawable.enterprise_com_img, "示例企业15", "示例地址15", "000-0000015"));
                this.enterprises.add(new Enterprise(R.drawable.enterprise_com_img, "示例企业16", "示例地址16", "000-0000016"));

                break;

            case 2:

                this.enterprises.add(new Enterprise(R.drawable.enterprise_com_img, "示例企业17", "示例地址17", "000-0000017"));
                this.enterprises.add(new Enterprise(R.drawable.enterprise_com_img, "示例企业18", "示例地址18", "000-0000018"));

                break;

            case 3:

                this.enterprises.add(new Enterprise(R.drawable.enterprise_com_img, "示例企业19", "示例地址19", "000-0000019"));
                this.enterprises.add(new Enterprise(R.drawable.enterprise_img_shengzhang, "示例企业20", "示例企业20", "000-0000020"));
                this.enterprises.add(new Enterprise(R.drawable.enterprise_com_img, "示例企业21", "示例地址21", "000-0000021"));
                break;

            case 4:
                this.enterprises.add(new Enterprise(R.drawable.enterprise_com_img, "示例企业22", "示例地址22", "000-0000022"));
                this.enterprises.add(new Enterprise(R.drawable.enterprise_com_img, "示例企业20", "示例企业20", "000-0000020"));
                break;

        }

    }
}
