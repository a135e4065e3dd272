/*
 * Binds an array of option values to list rows that show a label and a check mark on the selected
 * value. The from string names the settings screen using the adapter and picks how a raw value is
 * turned into its label: a time zone string resource, a localized date pattern, a language label
 * or a PIR sensitivity label, with the raw value shown otherwise. The check mark always compares
 * the raw value, not the displayed label, with selectedLabel.
 */
package com.teltenex.gardepro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.activity.SettingDateFormatActivity;
import com.teltenex.gardepro.activity.SettingLanguageActivity;
import com.teltenex.gardepro.activity.SettingPIRSensitivityActivity;
import com.teltenex.gardepro.activity.SettingTimeZoneActivity;
import com.teltenex.gardepro.fragment.SettingsFragment;

public class ChooserAdapter extends BaseAdapter {
    private static final String TAG = "ChooserAdapter";

    private Context context = null;
    ViewHolder mHolder;

    private int itemViewResourceId;
    /**
     * Raw option values; getCount, getItem and the selection test all read from this array.
     */
    private String[] data;
    private String selectedLabel;
    /**
     * Compared with a settings activity's simple class name, ignoring case.
     */
    private String from;

    public ChooserAdapter(Context context) {
        this.context = context;
    }

    public ChooserAdapter(Context context, int itemViewResourceId, String[] data, String selectedLabel, String from) {
        this.context = context;
        this.itemViewResourceId = itemViewResourceId;
        this.data = data;
        this.selectedLabel = selectedLabel;
        this.from = from;
    }

    public ChooserAdapter(Context context, int itemViewResourceId, String[] data, String selectedLabel) {
        // An empty from matches no activity name, so rows show the raw values.
        this(context, itemViewResourceId, data, selectedLabel, "");
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    this.itemViewResourceId, null, true);
            mHolder.tvItemName = convertView.findViewById(R.id.tv_item_name);
            mHolder.ivSelected = convertView.findViewById(R.id.iv_item_selected);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // Each branch checks one activity name; when none match, the raw value is shown as is.
        if (from.equalsIgnoreCase(SettingTimeZoneActivity.class.getSimpleName())) {
            mHolder.tvItemName.setText(context.getString(SettingsFragment.getTimeZoneStringId(data[position])));
        } else if (from.equalsIgnoreCase(SettingDateFormatActivity.class.getSimpleName())) {
            // Replaces the pattern letters with localized words, e.g. "Y-M-D" becomes the year,
            // month and day strings joined by dashes.
            mHolder.tvItemName.setText(data[position].replace("Y", context.getString(R.string.year))
                    .replace("M", context.getString(R.string.month))
                    .replace("D", context.getString(R.string.day)));
        } else if (from.equalsIgnoreCase(SettingLanguageActivity.class.getSimpleName())) {
            mHolder.tvItemName.setText(SettingsFragment.getLanguageLabel(context, data[position]));
        } else if (from.equalsIgnoreCase(SettingPIRSensitivityActivity.class.getSimpleName())) {
            // Sensitivity labels are looked up by row position, not by the value stored at that
            // position.
            mHolder.tvItemName.setText(SettingsFragment.getPirSensitivityLable(context, position));
        } else {
            mHolder.tvItemName.setText(data[position]);
        }
        // The check mark appears only when the raw value equals selectedLabel exactly and is
        // hidden on every other row, including recycled ones.
        if (data[position].equals(selectedLabel)) {
            mHolder.ivSelected.setVisibility(View.VISIBLE);
        } else {
            mHolder.ivSelected.setVisibility(View.GONE);
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView tvItemName;
        public ImageView ivSelected;
    }
}
