/*
 * Settings screen for two linked options stored through PreferencesData: a checkbox saved with
 * setRawOverLimit, and a percentage chosen from 80%, 85% and 90% and saved with setRawOverNum. The
 * percentage row is only active while the checkbox is on. checkedSecond darkens the row and makes
 * it open the choice dialog, while uncheckedSecond greys it and removes the click handler. The
 * dialog lists dialogList through MyAdapter and marks the stored value. A tap saves the new value,
 * shows it in the row and closes the dialog.
 */
package com.renvevia.kingscleanmaster.activities;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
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

public class CleanTaskSettings extends Activity {
    private MyTitleView mTitlteView;
    /**
     * Row-two views are fields because checkedSecond and uncheckedSecond restyle them whenever the
     * checkbox changes.
     */
    View  twoView;
    TextView twoTitleText;
    TextView twoDesText;
    TextView ramText;
    private LayoutInflater mInflater;
    /**
     * Choice labels in a fixed order. onItemClick maps positions 0, 1 and 2 to 80, 85 and 90, so
     * the order here must match.
     */
    private List<String> dialogList = new ArrayList<String>();
    /**
     * Most recently shown choice dialog, dismissed after a selection.
     */
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taskclean_set);
        mInflater = LayoutInflater.from(this);
        // initData fills dialogList before any view or adapter reads it.
        initData();
        initViews();
    }

    private void initViews() {
        mTitlteView = (MyTitleView)findViewById(R.id.title_bar);
        mTitlteView.setTitleText(getString(R.string.clean_task_menu_settings));
        View oneView = findViewById(R.id.setting_one);
        TextView oneTitleText = (TextView)oneView.findViewById(R.id.name);
        oneTitleText.setText(getString(R.string.tips_over_memory));
        CheckBox checkbox = (CheckBox)oneView.findViewById(R.id.checkbox);
        boolean isRawOverLimit = PreferencesData.isRawOverLimit(getApplicationContext());
        // The saved state is applied before the listener is attached, so it does not run the
        // listener. The listener's handlers use twoTitleText and the other row-two views, which
        // are assigned further down.
        checkbox.setChecked(isRawOverLimit);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MyLog.i("ydy4", " cleanTaskSetting onCheck88 " + isChecked);

                PreferencesData.setRawOverLimit(getApplicationContext(), isChecked);
                if (isChecked) {
                    checkedSecond();
                }else {
                    uncheckedSecond();
                }
            }
        });
        twoView = findViewById(R.id.setting_two);
        twoTitleText = (TextView)twoView.findViewById(R.id.name);
        twoTitleText.setText(getString(R.string.tips_quota_memory));
        twoDesText = (TextView)twoView.findViewById(R.id.des);
        twoDesText.setText(getString(R.string.tips_over_proportion));
        ramText = (TextView)twoView.findViewById(R.id.des_note);
        
        int rawOverNum = PreferencesData.getRawOverNum(getApplicationContext());
        // Shows the saved value as a percentage, for example 85 as "85%".
        ramText.setText(rawOverNum + "%");
        // Applies the starting state of row two, once all its views have been found.
        if (checkbox.isChecked()) {
            checkedSecond();
        } else {
            uncheckedSecond();
        }
    }

    private void checkedSecond() {
        twoTitleText.setTextColor(Color.parseColor("#333333"));
        twoDesText.setTextColor(Color.parseColor("#8f8f8f"));
        ramText.setTextColor(Color.parseColor("#333333"));

        twoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    private void uncheckedSecond() {
        twoTitleText.setTextColor(Color.parseColor("#cccccc"));
        twoDesText.setTextColor(Color.parseColor("#cccccc"));
        ramText.setTextColor(Color.parseColor("#cccccc"));

        twoView.setOnClickListener(null);
    }

    public void showDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_listview, null, false);
        ListView listv = (ListView)view.findViewById(android.R.id.list);
        listv.setAdapter(new MyAdapter());
        listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
                ImageView img = (ImageView)convertView.findViewById(R.id.icon);
                img.setImageResource(R.drawable.btn_radiobtn_green);
                ramText.setText(dialogList.get(position));
                // The limit comes from the position, not the label text: 0 gives 80, 2 gives 90,
                // and anything else (position 1) gives 85.
                int limit = 85;
                if(position == 2) {
                    limit = 90;
                }else if(position == 0) {
                    limit = 80;
                }
                PreferencesData.setRawOverNum(getApplicationContext(), limit);
                if(dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog = new Dialog(this, R.style.system_widget);
        dialog.setContentView(view);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The dialog is 80% of the screen width, for example 864 pixels on a 1080-pixel-wide
        // screen, and as tall as its list.
        int mWidth = dm.widthPixels;
        int mHeight = dm.heightPixels;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int)(mWidth * 0.8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    private void initData() {
        dialogList.add("80%");
        dialogList.add("85%");
        dialogList.add("90%");
    }

    /**
     * Cached child views of one dialog row, kept in the row's tag so getView skips repeated
     * lookups.
     */
    private static class TaskViewHolder {
        public ImageView img;
        public TextView title;
    }

    class MyAdapter extends BaseAdapter {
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TaskViewHolder holder = null;
            // Row views are reused. A missing view is inflated and its new holder stored as the
            // tag; otherwise the holder is taken from the recycled view's tag.
            if(convertView == null) {
                holder = new TaskViewHolder();

                convertView = mInflater.inflate(R.layout.dialog_single_item, null);

                holder.img = (ImageView)convertView.findViewById(R.id.icon);

                holder.title = (TextView)convertView.findViewById(R.id.title);

                convertView.setTag(holder);
            } else {
                holder = (TaskViewHolder)convertView.getTag();
            }
            if(position < dialogList.size()) {
                holder.title.setText(dialogList.get(position));
                int num = PreferencesData.getRawOverNum(getApplicationContext());
                // The stored number is turned into label form to find its row. A saved 90 matches
                // "90%" and gets the green marker, and every other row gets the grey one.
                if((num + "%").equalsIgnoreCase(dialogList.get(position))) {
                    holder.img.setImageResource(R.drawable.btn_radiobtn_green);
                }else {
                    holder.img.setImageResource(R.drawable.btn_radiobtn_gray);
                }
            }
           
            return convertView;
        }

    }
}
