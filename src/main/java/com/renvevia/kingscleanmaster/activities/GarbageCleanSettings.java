/*
 * Settings screen for junk cleaning with three rows backed by PreferencesData: a storage-warning
 * switch, a threshold row, and a switch for uninstall-leftover notices. The first switch saves its
 * value and also enables or disables the threshold row. When enabled, that row is dark and opens a
 * dialog listing 80%, 85% and 90%; when disabled, it is greyed and ignores taps. Picking a dialog
 * entry saves the matching number, updates the row's label and closes the dialog. initData must
 * fill the percentage list before the dialog is used, since the adapter and the click handler read
 * it by position.
 */
package com.renvevia.kingscleanmaster.activities;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevia.kingscleanmaster.R;
import com.renvevia.kingscleanmaster.data.PreferencesData;
import com.renvevia.kingscleanmaster.util.MyLog;
import com.renvevia.kingscleanmaster.view.MyTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 垃圾清理设置
 */

public class GarbageCleanSettings extends Activity {
    private MyTitleView mTitlteView;
    private LayoutInflater mInflater;
    TextView twoTitleText;
    TextView twoDesText;
    TextView romText;
    View twoView;


    /**
     * The most recently built dialog, kept so the item click can dismiss it.
     */
    Dialog dialog;

    /**
     * Labels shown in the threshold dialog. Their order decides which number each position saves.
     */
    private List<String> dialogList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.garbageclean_set);
        mInflater = LayoutInflater.from(this);
        initData();
        initViews();

    }

    private void initViews() {
        mTitlteView = (MyTitleView) findViewById(R.id.title_bar);
        mTitlteView.setTitle(R.string.clean_task_menu_settings);
        View oneView = findViewById(R.id.setting_one);
        ((TextView) oneView.findViewById(R.id.name)).setText(R.string.txt_outofstorage_tips);
        CheckBox checkbox = (CheckBox) oneView.findViewById(R.id.checkbox);
        // The switch starts from the saved preference. It is set before the listener is attached,
        // so the initial value does not trigger the listener.
        checkbox.setChecked(PreferencesData.isRomOverLimit(getApplicationContext()));
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MyLog.i("ydy4", " cleanTaskSetting onCheck88 " + isChecked);
                PreferencesData.setRomOverLimit(getApplicationContext(), isChecked);
                if (isChecked) {
                    checkedSecond();
                } else {
                    uncheckedSecond();
                }
            }
        });

        twoView = findViewById(R.id.setting_two);
        twoTitleText = (TextView) twoView.findViewById(R.id.name);
        twoTitleText.setText(R.string.txt_storage_tips);
        twoDesText = (TextView) twoView.findViewById(R.id.des);
        twoDesText.setText(R.string.txt_exceed_fixedstorage_tips);

        romText = (TextView) twoView.findViewById(R.id.des_note);
        // Shows the saved threshold as a percentage, e.g. "85%".
        romText.setText(new StringBuilder(String.valueOf(PreferencesData.getRomOverNum(getApplicationContext()))).append("%").toString());
        // Applies row two's enabled state once at startup, because the listener reacts only to
        // later changes.
        if (checkbox.isChecked()) {
            checkedSecond();
        } else {
            uncheckedSecond();
        }
        View threeView = findViewById(R.id.setting_three);
        ((TextView) threeView.findViewById(R.id.name)).setText(R.string.txt_residual_tips);
        ((TextView) threeView.findViewById(R.id.des)).setText(R.string.txt_delete_tips);
        CheckBox threeCheckbox = (CheckBox) threeView.findViewById(R.id.checkbox);
        threeCheckbox.setChecked(PreferencesData.isNoticeUninstallGarbage(getApplicationContext()));

        // The third switch only saves its value and does not affect the other rows.
        threeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MyLog.i("ydy4", " cleanTaskSetting onCheck88 " + isChecked);
                PreferencesData.setNoticeUninstallGarbage(getApplicationContext(), isChecked);
            }
        });

    }

    /**
     * Enabled look for row two. Each call sets a new click listener, replacing any earlier one.
     */
    private void checkedSecond() {
        twoTitleText.setTextColor(Color.parseColor("#333333"));
        twoDesText.setTextColor(Color.parseColor("#8f8f8f"));
        romText.setTextColor(Color.parseColor("#333333"));
        twoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });

    }

    /**
     * Greyed look; removing the listener makes taps on row two do nothing.
     */
    private void uncheckedSecond() {
        twoTitleText.setTextColor(Color.parseColor("#cccccc"));
        twoDesText.setTextColor(Color.parseColor("#cccccc"));
        romText.setTextColor(Color.parseColor("#cccccc"));
        twoView.setOnClickListener(null);
    }

    /**
     * Builds a new dialog on each call, listing dialogList with the saved value marked. It is
     * sized to 80% of the screen width (e.g. 864 px on a 1080 px screen) with the height wrapping
     * the list.
     */
    public void showDialog() {

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_listview, null, false);
        ListView listv = (ListView) dialogView.findViewById(android.R.id.list);
        listv.setAdapter(new MyAdapter());
        listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View convertView, int position, long id) {
                //此处对选中的item进行绘制
                ImageView img = (ImageView) convertView.findViewById(R.id.icon);
                // Only the tapped row turns green and the other icons are left unchanged, but the
                // dialog closes right after.
                img.setImageResource(R.drawable.btn_radiobtn_green);
                romText.setText(dialogList.get(position));
                // Position 0 saves 80, position 2 saves 90, and any other position (in practice 1)
                // saves 85. This mapping must stay in step with the label order in initData.
                int limit = 85;
                if (position == 2) {
                    limit = 90;
                } else if (position == 0) {
                    limit = 80;
                }
                PreferencesData.setRomOverNum(getApplicationContext(), limit);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // The field is reassigned before show, so the click handler dismisses this newest dialog.
        dialog = new Dialog(this, R.style.system_widget);
        dialog.setContentView(dialogView);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        MyLog.i("jyh", "width is ~~~~" + dm.widthPixels + "~~~~height is" + dm.heightPixels);
        int mWidth = dm.widthPixels;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (mWidth * 0.8);
        lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        MyLog.i("jyh", "listview dialog lp.width is ~~~~" + lp.width + "~~~~~~~");
        MyLog.i("jyh", "listview dialog lp.height is ~~~~" + lp.height + "~~~~~~~");
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }


    private void initData() {
        dialogList.add("80%");
        dialogList.add("85%");
        dialogList.add("90%");
    }

    class MyAdapter extends BaseAdapter {
        public MyAdapter() {

        }

        @Override
        public int getCount() {
            return dialogList.size();
        }

        @Override
        public Object getItem(int position) {
            return dialogList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses row views through TaskViewHolder. A row is green when the saved number plus "%"
         * equals its label (saved 90 matches "90%") and gray otherwise, so a saved value not in
         * the list leaves every row gray.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TaskViewHolder holder = null;
            if (convertView == null) {
                holder = new TaskViewHolder();
                convertView = mInflater.inflate(R.layout.dialog_single_item, null);
                holder.img = (ImageView) convertView.findViewById(R.id.icon);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (TaskViewHolder) convertView.getTag();
            }
            if (position < dialogList.size()) {
                holder.title.setText(dialogList.get(position));
                int num = PreferencesData.getRomOverNum(getApplicationContext());

                if (new StringBuilder(String.valueOf(num)).append("%").toString().equalsIgnoreCase(dialogList.get(position))) {
                    holder.img.setImageResource(R.drawable.btn_radiobtn_green);
                } else {
                    holder.img.setImageResource(R.drawable.btn_radiobtn_gray);
                }
            }
            return convertView;
        }
    }

    /**
     * Caches a row's icon and title so getView skips findViewById on recycled views.
     */
    private static class TaskViewHolder {
        public ImageView img;
        public TextView title;

    }

}
