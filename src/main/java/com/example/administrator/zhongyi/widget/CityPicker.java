/*
 * Shows two side-by-side NumberPickers for province and city, filled from a JSON object whose keys
 * are province names and whose values are arrays of city names. The constructor loads the data,
 * fills the province picker and shows the first province's cities. After that, each province
 * change refills the city picker through onValueChange. mProvinces and mCities are parallel lists,
 * so one index selects both a province and its city array, and getCity_string joins the two
 * selected names.
 */
package com.example.administrator.zhongyi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 省市选择器，数据来自 assets/area.json（省 -> 市的列表）
 */
public class CityPicker extends LinearLayout implements NumberPicker.OnValueChangeListener {

    private final NumberPicker mProvincePicker;
    private final NumberPicker mCityPicker;
    /**
     * Parallel to mCities: entry i is the province whose cities are mCities.get(i).
     */
    private final List<String> mProvinces = new ArrayList<>();
    private final List<String[]> mCities = new ArrayList<>();

    public CityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Must run before the pickers are filled, because the province range comes from the size
        // of the loaded list.
        readArea(context);
        mProvincePicker = new NumberPicker(context);
        mCityPicker = new NumberPicker(context);
        // Zero width with weight 1 gives each picker half of the row.
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        addView(mProvincePicker, params);
        addView(mCityPicker, params);
        mProvincePicker.setDisplayedValues(mProvinces.toArray(new String[0]));
        mProvincePicker.setMinValue(0);
        // Indexes 0 to size-1 map onto the province names; with 34 provinces the range is 0 to 33.
        mProvincePicker.setMaxValue(mProvinces.size() - 1);
        mProvincePicker.setOnValueChangedListener(this);
        showCities(0);
    }

    private void readArea(Context context) {
        try {
            InputStream in = context.getAssets().open("area.json");
            // The \A delimiter makes the whole file the scanner's single token.
            JSONObject area = new JSONObject(new Scanner(in, "utf-8").useDelimiter("\\A").next());
            in.close();
            // Provinces appear in the order in which JSONObject iterates its keys.
            for (Iterator<String> it = area.keys(); it.hasNext(); ) {
                String province = it.next();
                JSONArray cities = area.getJSONArray(province);
                String[] names = new String[cities.length()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = cities.getString(i);
                }
                mProvinces.add(province);
                mCities.add(names);
            }
        } catch (IOException | JSONException e) {
            // A missing or malformed file becomes an unchecked exception, so the view fails to
            // construct.
            throw new IllegalStateException("assets/area.json", e);
        }
    }

    private void showCities(int province) {
        String[] cities = mCities.get(province);
        // The displayed names are cleared before the range changes, so the picker never pairs the
        // old province's name array with the new range.
        mCityPicker.setDisplayedValues(null);
        mCityPicker.setMinValue(0);
        mCityPicker.setMaxValue(cities.length - 1);
        mCityPicker.setDisplayedValues(cities);
        // Every province switch moves the city selection back to its first entry.
        mCityPicker.setValue(0);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        showCities(newVal);
    }

    /**
     * 选中的省市，如 广东省深圳市
     */
    public String getCity_string() {
        int province = mProvincePicker.getValue();
        // Both picker values are indexes; province 1 and city 3 read mProvinces.get(1) and
        // mCities.get(1)[3] and join them with no separator.
        return mProvinces.get(province) + mCities.get(province)[mCityPicker.getValue()];
    }
}
