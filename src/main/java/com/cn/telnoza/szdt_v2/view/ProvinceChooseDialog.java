/*
 * Three linked lists pick a province, a city and a district from the AREAS table. Choosing at one
 * level clears and refills every level below it, and choosing a district saves the joined
 * "province city district" string under the "dialog" preference and closes. setDialogView removes
 * "dialog" first, so a caller that finds it set knows a full pick was made. getData returns the
 * same joined form at any time, with "null" for each part not yet chosen.
 */
package com.cn.telnoza.szdt_v2.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v3.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 选择省、市、县；选定县后把 "dialog" 记下并关闭，getData() 给出 "省 市 县" */
public class ProvinceChooseDialog extends Dialog {

    /**
     * Each entry has the form province/city:district,district/city:...; fill splits on '/', ':'
     * and ',', so names must not contain those characters, nor a space, which getData and
     * setDialogView use as the separator.
     */
    private static final String[] AREAS = {
            "北京市/北京市:东城区,朝阳区,海淀区",
            "广东省/广州市:天河区,越秀区,海珠区/深圳市:南山区,福田区",
            "湖北省/武汉市:江岸区,武昌区,洪山区/宜昌市:西陵区,夷陵区",
    };
    /**
     * One ListView per level, in the order province, city, district; chosen holds the picked name
     * for each level, or null.
     */
    private final ListView[] lists = new ListView[3];
    private final String[] chosen = new String[3];

    public ProvinceChooseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.province_choose_dialog);
        int[] ids = {R.id.province_lv, R.id.city_lv, R.id.district_lv};
        for (int i = 0; i < 3; i++) {
            // The loop variable is copied to a final local so that each listener keeps its own
            // level.
            final int level = i;
            lists[i] = (ListView) findViewById(ids[i]);
            lists[i].setOnItemClickListener((parent, view, position, id) -> choose(level, (String) parent.getItemAtPosition(position)));
        }
    }

    /** nowProvince: "省 市 县" already chosen, or null */
    public void setDialogView(String nowProvince) {
        SharedPreferencesUtil.removeStringData(getContext(), "dialog");
        if (nowProvince != null) {
            // nowProvince must split into at least three space-separated parts, or arraycopy
            // throws; any extra parts are ignored.
            System.arraycopy(nowProvince.split(" "), 0, chosen, 0, 3);
        }
        // Lists are filled from the top down because each lower level filters on the choice above
        // it; a preset choice is checked again in each list.
        for (int l = 0; l < 3; l++) {
            fill(l);
        }
    }

    public String getData() {
        return chosen[0] + " " + chosen[1] + " " + chosen[2];
    }

    /**
     * Picking a level invalidates every lower choice. For example, choosing a province at level 0
     * nulls chosen[1] and chosen[2], refills list 1 with that province's cities, and leaves list 2
     * empty because no city matches null.
     */
    private void choose(int level, String name) {
        chosen[level] = name;
        for (int l = level + 1; l < 3; l++) {
            chosen[l] = null;
            fill(l);
        }
        // Only a district pick completes the selection, so only that pick saves and closes.
        if (level == 2) {
            SharedPreferencesUtil.saveStringData(getContext(), "dialog", getData());
            dismiss();
        }
    }

    /**
     * Builds the items for one level by scanning AREAS: level 0 takes every province, level 1 the
     * cities of chosen[0], and level 2 the districts of chosen[1] within chosen[0].
     */
    private void fill(int level) {
        List<String> items = new ArrayList<String>();
        for (String area : AREAS) {
            String[] p = area.split("/");
            if (level == 0) {
                items.add(p[0]);
            } else if (p[0].equals(chosen[0])) {
                for (int i = 1; i < p.length; i++) {
                    String[] city = p[i].split(":");
                    if (level == 1) {
                        items.add(city[0]);
                    } else if (city[0].equals(chosen[1])) {
                        items.addAll(Arrays.asList(city[1].split(",")));
                    }
                }
            }
        }
        lists[level].setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_activated_1, items));
        // Checks the row that matches the current choice, so a preset value shows as selected; a
        // null choice matches no row.
        if (items.contains(chosen[level])) {
            lists[level].setItemChecked(items.indexOf(chosen[level]), true);
        }
    }
}
