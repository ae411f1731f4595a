// Stand-in for the CityPicker library (com.lljjcoder.citypickerview), not served by any
// registry: a dialog of three wheels, province, city and district, read from the asset
// citypicker_data.txt (src/main/assets), a handful of provinces.
package com.lljjcoder.citypickerview.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CityPicker {

    public interface OnCityItemClickListener {
        /** Province, city and district. */
        void onSelected(String... citySelected);
    }

    private final Builder mConfig;
    private final List<String> mProvinces = new ArrayList<String>();
    /** Per province its cities; per city its districts. */
    private final List<List<String>> mCities = new ArrayList<List<String>>();
    private final List<List<String[]>> mDistricts = new ArrayList<List<String[]>>();
    private Dialog mDialog;
    private NumberPicker mProvince;
    private NumberPicker mCity;
    private NumberPicker mDistrict;
    private OnCityItemClickListener mListener;

    private CityPicker(Builder config) {
        mConfig = config;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    config.context.getAssets().open("citypicker_data.txt"), "UTF-8"));
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    if (line.trim().isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] parts = line.trim().split("\\|");
                    List<String> cities = new ArrayList<String>();
                    List<String[]> districts = new ArrayList<String[]>();
                    for (int i = 1; i < parts.length; i++) {
                        String[] city = parts[i].split(":");
                        cities.add(city[0]);
                        districts.add(city[1].split(","));
                    }
                    mProvinces.add(parts[0]);
                    mCities.add(cities);
                    mDistricts.add(districts);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("citypicker_data.txt unreadable", e);
        }
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        mListener = listener;
    }

    public void show() {
        if (mDialog == null) {
            mDialog = createDialog();
        }
        mDialog.show();
    }

    private Dialog createDialog() {
        Context context = mConfig.context;
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(Color.parseColor(mConfig.titleBackgroundColor));
        TextView cancel = barText(context, "取消", mConfig.cancelTextColor, pad);
        TextView title = barText(context, mConfig.title, "#000000", pad);
        title.setGravity(Gravity.CENTER);
        TextView confirm = barText(context, "确定", mConfig.confirmTextColor, pad);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm);

        LinearLayout wheels = new LinearLayout(context);
        mProvince = wheel(wheels);
        mCity = wheel(wheels);
        mDistrict = wheel(wheels);
        fill(mProvince, mProvinces, mConfig.province, mConfig.provinceCyclic);
        fillCities();
        mProvince.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillCities();
            }
        });
        mCity.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillDistricts();
            }
        });

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(bar);
        root.addView(wheels);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mListener != null) {
                    int p = mProvince.getValue();
                    int c = mCity.getValue();
                    mListener.onSelected(mProvinces.get(p), mCities.get(p).get(c),
                            mDistricts.get(p).get(c)[mDistrict.getValue()]);
                }
            }
        });
        return dialog;
    }

    private static TextView barText(Context context, String text, String color, int pad) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.parseColor(color));
        view.setTextSize(16);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    private NumberPicker wheel(LinearLayout parent) {
        NumberPicker picker = new NumberPicker(mConfig.context);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        if (Build.VERSION.SDK_INT >= 29) {
            picker.setTextColor(mConfig.textColor);
            picker.setTextSize(mConfig.textSize * mConfig.context.getResources().getDisplayMetrics().scaledDensity);
        }
        parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /** Shows the names, selecting the given one (else the first). */
    private static void fill(NumberPicker picker, List<String> names, String selected, boolean cyclic) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.size() - 1);
        picker.setDisplayedValues(names.toArray(new String[0]));
        picker.setValue(Math.max(0, names.indexOf(selected)));
        picker.setWrapSelectorWheel(cyclic);
    }

    private void fillCities() {
        fill(mCity, mCities.get(mProvince.getValue()), mConfig.city, mConfig.cityCyclic);
        fillDistricts();
    }

    private void fillDistricts() {
        String[] districts = mDistricts.get(mProvince.getValue()).get(mCity.getValue());
        fill(mDistrict, Arrays.asList(districts), mConfig.district, mConfig.districtCyclic);
    }

    public static class Builder {
        private final Context context;
        private int textSize = 18;
        private int textColor = Color.BLACK;
        private String title = "";
        private String titleBackgroundColor = "#E9E9E9";
        private String confirmTextColor = "#000000";
        private String cancelTextColor = "#000000";
        private String province;
        private String city;
        private String district;
        private boolean provinceCyclic;
        private boolean cityCyclic;
        private boolean districtCyclic;

        public Builder(Context context) {
            this.context = context;
        }

        /** In sp; it and textColor apply from Android 10, where the wheel can set them. */
        public Builder textSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleBackgroundColor(String color) {
            this.titleBackgroundColor = color;
            return this;
        }

        public Builder confirTextColor(String color) {
            this.confirmTextColor = color;
            return this;
        }

        public Builder cancelTextColor(String color) {
            this.cancelTextColor = color;
            return this;
        }

        public Builder province(String province) {
            this.province = province;
            return this;
        }

        public Builder city(String city) {
            this.city = city;
            return this;
        }

        public Builder district(String district) {
            this.district = district;
            return this;
        }

        public Builder provinceCyclic(boolean cyclic) {
            this.provinceCyclic = cyclic;
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            this.cityCyclic = cyclic;
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            this.districtCyclic = cyclic;
            return this;
        }

        /** The wheel always shows three rows: kept for the callers. */
        public Builder visibleItemsCount(int count) {
            return this;
        }

        /** The wheel sets its own row spacing: kept for the callers. */
        public Builder itemPadding(int padding) {
            return this;
        }

        public CityPicker build() {
            return new CityPicker(this);
        }
    }
}
