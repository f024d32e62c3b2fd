/*
 * Stand-in for com.lljjcoder:citypicker (not served by any registry): CityPickerView, a dialog with
 * three wheels (province, city, district) filled from the data file /citypicker/cities.json on the
 * class path (stubs/resources). Changing the province refills the cities, changing the city refills
 * the districts. 确定 reports the three names to the listener; 取消 only closes the dialog.
 */
package com.lljjcoder.citypickerview.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CityPickerView {

    public interface OnCityItemClickListener {
        void onSelected(String... citySelected);
    }

    private final Activity activity;
    private OnCityItemClickListener listener;
    private JSONArray provinces;
    private NumberPicker provincePicker;
    private NumberPicker cityPicker;
    private NumberPicker districtPicker;

    public CityPickerView(Activity activity) {
        this.activity = activity;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        provinces = loadData();
        provincePicker = newPicker();
        cityPicker = newPicker();
        districtPicker = newPicker();
        provincePicker.setOnValueChangedListener((picker, oldVal, newVal) -> fillCities());
        cityPicker.setOnValueChangedListener((picker, oldVal, newVal) -> fillDistricts());

        LinearLayout wheels = new LinearLayout(activity);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        wheels.addView(provincePicker, lp);
        wheels.addView(cityPicker, new LinearLayout.LayoutParams(lp));
        wheels.addView(districtPicker, new LinearLayout.LayoutParams(lp));

        String[] names = new String[provinces.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = provinces.optJSONObject(i).optString("name");
        }
        setValues(provincePicker, names);
        fillCities();

        // The library's CityPickerView is a PopupWindow with its own wheel views and its own 取消/确定
        // bar; this stub puts three NumberPickers in a plain AlertDialog instead, so its look,
        // placement and dismissal differ from the library's.
        new AlertDialog.Builder(activity)
                .setTitle("选择地区")
                .setView(wheels)
                .setPositiveButton("确定", (dialog, which) -> listener.onSelected(
                        selected(provincePicker), selected(cityPicker), selected(districtPicker)))
                .setNegativeButton("取消", null)
                .show();
    }

    private NumberPicker newPicker() {
        NumberPicker picker = new NumberPicker(activity);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        return picker;
    }

    private JSONArray cities() {
        return provinces.optJSONObject(provincePicker.getValue()).optJSONArray("city");
    }

    private void fillCities() {
        JSONArray cities = cities();
        String[] names = new String[cities.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = cities.optJSONObject(i).optString("name");
        }
        setValues(cityPicker, names);
        fillDistricts();
    }

    private void fillDistricts() {
        JSONArray areas = cities().optJSONObject(cityPicker.getValue()).optJSONArray("area");
        String[] names = new String[areas.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = areas.optString(i);
        }
        setValues(districtPicker, names);
    }

    private static void setValues(NumberPicker picker, String[] names) {
        // The old names are dropped first, so a shorter list never meets a larger max value.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setValue(0);
    }

    private static String selected(NumberPicker picker) {
        return picker.getDisplayedValues()[picker.getValue()];
    }

    private JSONArray loadData() {
        try (InputStream in = getClass().getResourceAsStream("/citypicker/cities.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new JSONArray(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("city data /citypicker/cities.json cannot be read", e);
        }
    }
}
