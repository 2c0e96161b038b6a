/*
 * Collects user feedback (a free-text message, an optional contact string and one of three
 * feedback types), sends it to a server, and closes the screen once the server reports success.
 * onCreate builds the title-to-type table, finds the views and wires the listeners. The type
 * button opens a popup list, and the choice made there sets both the button label and the numeric
 * type. The submit button reads the fields and that type to start the network request. Two
 * character-counting watchers cap the text fields and update their counters while the user types.
 */
package com.renvevia.kingscleanmaster.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevia.kingscleanmaster.R;
import com.renvevia.kingscleanmaster.net.NetConnectTask;
import com.renvevia.kingscleanmaster.net.NetworkUtil;
import com.renvevia.kingscleanmaster.util.SystemUtil;
import com.renvevia.kingscleanmaster.view.MyTitleView;
import com.belvanex.sdks.optimize.KgLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈页面(结合服务端)
 */

public class FeedBackActivity extends Activity implements View.OnClickListener {

    /**
     * Maps each localized type title to its type constant. The popup's item click looks titles up
     * here, so every entry of the type string array must match one of these three strings exactly,
     * or the unboxed lookup fails.
     */
    private HashMap<String, Integer> feedBackMaps = new HashMap<String, Integer>();
    private EditText et_feed_content;
    private EditText et_contact_way;
    private Button btn_feed_back_type;
    private Button btn_submit;
    private Button btn_reset;
    private MyTitleView myTitleView;
    private TextView tv_feed_content_count;
    private TextView tv_contact_way_count;

    /**
     * Type codes are sent on submit as decimal strings, so 0x0001 becomes "1" and 0x003 becomes
     * "3".
     */
    private static final int FEED_BACK_TYPE_PRODUCT_USE = 0x0001;
    private static final int FEED_BACK_TYPE_FUCTION_SUGGESTION = 0x0002;
    private static final int FEED_BACK_TYPE_EXCEPTION_FEEDBACK = 0x003;
    private PopupWindow popupWindow;
    private static final int MSG_DISS_POPUP_WINDOW = 1;

    /**
     * Dismisses the type popup when MSG_DISS_POPUP_WINDOW arrives; the popup's item click posts
     * that message with a 100 ms delay. Any exception from dismiss is swallowed, which also covers
     * popupWindow having been set to null by the menu-key handlers.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISS_POPUP_WINDOW:
                    try {
                        popupWindow.dismiss();
                    } catch (Exception e2) {
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Rebuilt from the string array each time the popup opens. The adapter and the item click both
     * index into it by list position.
     */
    private ArrayList<Map<String, String>> feedBackTypeList;
    /**
     * Current type code. It starts at product use and changes only through a popup selection or a
     * reset.
     */
    int fadeBackType = FEED_BACK_TYPE_PRODUCT_USE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        // initListeners uses the views that initViews looks up, so initViews must run before it.
        initVariables();
        initViews();
        initListeners();
    }

    private void initVariables() {
        feedBackMaps.put(getString(R.string.txt_feed_back_type_product_use), FEED_BACK_TYPE_PRODUCT_USE);
        feedBackMaps.put(getString(R.string.txt_feed_back_type_fuction_suggestion), FEED_BACK_TYPE_FUCTION_SUGGESTION);
        feedBackMaps.put(getString(R.string.txt_feed_back_type_exception_feedback), FEED_BACK_TYPE_EXCEPTION_FEEDBACK);
    }

    private void initViews() {
        // Keeps the soft keyboard hidden when the screen opens, although the content field is an
        // EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        btn_feed_back_type = (Button) findViewById(R.id.btn_feed_back_type);
        et_feed_content = (EditText) findViewById(R.id.et_feed_content);
        tv_feed_content_count = (TextView) findViewById(R.id.tv_feed_content_count);
        et_contact_way = (EditText) findViewById(R.id.et_contact_way);
        tv_contact_way_count = (TextView) findViewById(R.id.tv_contact_way_count);
        btn_reset = (Button) findViewById(R.id.btn_reset);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        myTitleView = (MyTitleView) findViewById(R.id.title_bar);
        myTitleView.setTitle(R.string.menu_suggestion);
    }

    private void initListeners() {
        btn_feed_back_type.setOnClickListener(this);
        // Content is capped at 140 characters and the contact field at 50. Each watcher also
        // writes "n/limit" into its own counter view.
        et_feed_content.addTextChangedListener(new EditTextWatcher(et_feed_content, 140, tv_feed_content_count));
        et_contact_way.addTextChangedListener(new EditTextWatcher(et_contact_way, 50, tv_contact_way_count));
        btn_reset.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_feed_back_type:
                // Passes the button itself, so the chosen title is written back onto it and the
                // popup is placed relative to it.
                showTitlePp(btn_feed_back_type,R.array.feed_back_type);
                break;
            case R.id.btn_reset:
                resetPageStatus();
                break;
            case R.id.btn_submit:

                KgLog.d("lijc0807","---------btn_submit clicked ------------");


                submitFeedBack();
                break;
            default:
                break;
        }
    }

    /**
     * This clears both fields and restores the first type, on the button label and as the type
     * sent on submit.
     */
    private void resetPageStatus() {
        et_feed_content.setText(null);
        et_contact_way.setText(null);
        btn_feed_back_type.setText(R.string.txt_feed_back_type_product_use);
        fadeBackType = FEED_BACK_TYPE_PRODUCT_USE;
    }

    private void submitFeedBack() {
        // When offline, only a toast is shown and nothing else changes, so both buttons stay
        // enabled.
        if (!NetworkUtil.isNetWorking(this)) {
            Toast.makeText(this, getString(R.string.toast_no_network), Toast.LENGTH_SHORT).show();
        } else {
            String feedContentStr = et_feed_content.getText().toString();
            String contactWayStr = et_contact_way.getText().toString();
            String fadeBackTypeStr = btn_feed_back_type.getText().toString();

            // Content made only of whitespace counts as empty. The contact string is sent as typed
            // with no check, so it may be empty.
            if (TextUtils.isEmpty(feedContentStr.trim())) {
                SystemUtil.showToast(this, getString(R.string.please_fill_in));
                // Lets the content field take focus again; it does not request focus itself.
                et_feed_content.setFocusable(true);
                et_feed_content.setFocusableInTouchMode(true);
            } else {
                // The type travels as the decimal string of its code, for example "2" for function
                // suggestion. The listener below receives either the server's raw response bytes
                // or a network failure.
                NetConnectTask fadeBackTask = NetworkUtil.requestSuggestFadeBack(getApplicationContext(), feedContentStr, contactWayStr, String.valueOf(fadeBackType));
                fadeBackTask.setListener(new NetConnectTask.TaskListener() {
                    @Override
                    public void onPostExecute(byte[] bytes) {

                        KgLog.d("fadeback","fadeBackTask ---onPostExecute -- new String(bytes): "+new String(bytes));

                        try {
                            // The response must be a JSON object with integer STATUS and DATA
                            // fields. A missing key or a non-JSON body throws JSONException and
                            // takes the failure branch below.
                            JSONObject response = new JSONObject(new String(bytes));
                            int status = response.getInt("STATUS");

                            KgLog.d("fadeback","fadeBackTask ---onPostExecute -- response: "+response);

                            int data = response.getInt("DATA");

                            // Either field being 0 counts as failure. For example,
                            // {"STATUS":1,"DATA":0} shows the fail toast and re-enables the
                            // buttons, while any two non-zero values close the screen.
                            if (status == 0 || data == 0) {
                                Toast.makeText(getApplicationContext(), getString(R.string.submit_suggest_fail), Toast.LENGTH_SHORT).show();
                                btn_submit.setClickable(true);
                                btn_reset.setClickable(true);
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.submit_suggest_success), Toast.LENGTH_SHORT).show();
                                //点击提交按钮,提交成功,则finish该页
                                finish();
                            }

                        } catch (JSONException e) {

                            KgLog.d("fadeback","fadeBackTask ---onPostExecute -- JSONException: "+e.getMessage());

                            Toast.makeText(getApplicationContext(), getString(R.string.submit_suggest_fail), Toast.LENGTH_SHORT).show();
                            btn_submit.setClickable(true);
                            btn_reset.setClickable(true);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNoNetworking() {
                        // The no-network case reuses the error handling, so both cases show the
                        // same fail toast and re-enable the buttons.
                        onNetworkingError();
                    }

                    @Override
                    public void onNetworkingError() {
                        Toast.makeText(getApplicationContext(), getString(R.string.submit_suggest_fail), Toast.LENGTH_SHORT).show();
                        btn_submit.setClickable(true);
                        btn_reset.setClickable(true);
                    }
                });

                // Both buttons stay disabled while the request runs. Every failure enables them
                // again.
                btn_submit.setClickable(false);
                btn_reset.setClickable(false);
                Toast.makeText(getApplicationContext(), getString(R.string.submit_suggest), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Builds a popup list from the titles of the given string array and shows it above show_view.
     * Row heights come from a screen-width table rather than from measuring the rows, and that
     * estimate decides both the popup's height cap and its vertical position.
     */
    private void showTitlePp(final TextView show_view, int array) {
        feedBackTypeList = new ArrayList<Map<String, String>>();
        String[] type_array = getResources().getStringArray(array);
        for(int i=0;i<type_array.length;i++){
            Map<String, String> map = new HashMap<String, String>();
            map.put("title", type_array[i]);
            feedBackTypeList.add(map);
        }

        // The list is never null at this point, so this returns only when the array is empty,
        // before anything is inflated.
        if (feedBackTypeList == null || feedBackTypeList.size() <= 0) {
            return;
        }

        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewGroup menuViews = (ViewGroup) mLayoutInflater.inflate(
                R.layout.single_select_text, null, true);

        ListView text_list = (ListView) menuViews.findViewById(R.id.single_choose_list_text);
        text_list.setAdapter(new FeedBackTypeAdapter());

        text_list.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen title's type constant is what submit sends.
                fadeBackType = feedBackMaps.get(feedBackTypeList.get(position).get("title"));
                // The button label set next is what the adapter compares against to highlight the
                // current row the next time the popup opens.
                handler.sendEmptyMessageDelayed(MSG_DISS_POPUP_WINDOW, 100);
                show_view.setText(feedBackTypeList.get(position).get("title"));
            }
        });

        LinearLayout pp_ll_top = (LinearLayout) menuViews.findViewById(R.id.pp_ll_top);
        pp_ll_top.setFocusable(true);
        pp_ll_top.setFocusableInTouchMode(true);
        // The menu key on the top layout closes the popup and clears the field. Returning false
        // lets the key continue on to other handlers.
        pp_ll_top.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MENU:
                        try {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                                popupWindow = null;
                            }
                        } catch (Exception e) {

                        }
                        break;
                }
                return false;
            }
        });

        // Same menu-key dismissal on the root view, but returning true here consumes every key
        // that reaches this view, not only the menu key.
        menuViews.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MENU:
                        try {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                                popupWindow = null;
                            }
                        } catch (Exception e) {

                        }
                        break;
                }
                return true;
            }

        });

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);



        KgLog.d("display", "widthPixels: " + dm.widthPixels + " ;heightPixels: "
                + dm.heightPixels + " ;density: " + dm.density + " ;densityDpi: " + dm.densityDpi);

        int item_height;
        // Picks the row height in pixels from the screen width. Exactly 800 gives 87, 1080 or more
        // gives 135, 720–1079 gives 90, 331–719 gives 65, 251–330 gives 44, and anything narrower
        // gives 33. Because 800 is tested first, it gets 87 rather than 90.
        if (dm.widthPixels == 800) {
            item_height = 87;
        } else if (dm.widthPixels >= 1080) {
            item_height = 135;
        }
        else if (dm.widthPixels >= 720) {
            item_height = 90;
        }
        else if (dm.widthPixels > 330) {
            item_height = 65;
        }
        else if (dm.widthPixels > 250) {
            item_height = 44;
        }
        else {
            item_height = 33;
        }

        Rect frame = new Rect();
        FeedBackActivity.this.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);
        // The top of the visible frame is used as the status bar height, i.e. the highest y the
        // popup is allowed to reach.
        final int statusBarHeight = frame.top;

        int[] location = new int[2];
        show_view.getLocationOnScreen(location);

        // The button's top edge in screen coordinates; the popup is drawn upward from here.
        final int y = location[1];

        int show_height = show_view.getHeight();
        int show_width = show_view.getWidth() /2;

        int popup_height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Estimated list height is rows times row height plus a 3 dp gap between each pair of
        // rows. For example, three rows on a 1080 px wide screen give 405 px plus two gaps.
        int get_p_height = item_height * feedBackTypeList.size() + SystemUtil.dip2px(this, 3) * (feedBackTypeList.size() - 1);
        // If the list would run above the status bar, the popup height is cut to the space between
        // status bar and button plus 9 dp. Otherwise the height stays WRAP_CONTENT.
        if (get_p_height > Math.abs(y - statusBarHeight)) {
            popup_height = Math.abs(y - statusBarHeight)
                    + SystemUtil.dip2px(this, 9);
        }

        // Width is half the button's width plus 30 dp. The last argument makes the popup
        // focusable, so its views receive the key events handled above.
        popupWindow = new PopupWindow(menuViews, SystemUtil.dip2px(this, 30) + show_width, popup_height, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.PopupAnimationUp);
        // x puts the popup's right edge 20 dp from the screen's right edge. y is the button top
        // minus the estimated height, so the list's bottom meets the button's top. y uses the
        // uncapped estimate even when the height was cut.
        popupWindow.showAtLocation(show_view, Gravity.NO_GRAVITY,
                dm.widthPixels - SystemUtil.dip2px(this, 20) - popupWindow.getWidth(), y - get_p_height);
        popupWindow.update();

    }

    /**
     * Caps an EditText at a fixed length and shows "current/limit" in a counter view. The same
     * class serves both fields, each with its own limit.
     */
    private final class EditTextWatcher implements TextWatcher {
        private int maxContentNumLimit;
        private EditText watchedEditText;
        private TextView tv_count;

        /**
         * 该输入框允许输入的最大的字数
         *
         * @param targeEditText
         * @param maxLimit
         */
        public EditTextWatcher(EditText targeEditText, int maxLimit, TextView textView) {
            maxContentNumLimit = maxLimit;
            watchedEditText = targeEditText;
            tv_count = textView;
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                int selectionStart = 0;
                int selectionEnd = 0;

                // When the text exceeds the limit, removes the character just before the cursor.
                // For example, with a limit of 50 and the 51st character typed at the end, the
                // selection is 51, delete(50, 51) leaves 50 characters, and the cursor goes to 50.
                if ((TextUtils.isEmpty(watchedEditText.getText()) ? 0
                        : watchedEditText.getText().length()) > maxContentNumLimit) {
                    selectionStart = watchedEditText.getSelectionStart();
                    selectionEnd = watchedEditText.getSelectionEnd();
                    s.delete(selectionStart - 1, selectionEnd);
                    // setText fires this watcher again, but the length is then within the limit,
                    // so nothing more is removed. Any exception is printed and swallowed.
                    watchedEditText.setText(s);
                    watchedEditText.setSelection(selectionStart - 1);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            //EditText内容改变,则改变对应的计数器
            int current_size = TextUtils.isEmpty(watchedEditText.getText()) ? 0
                    : watchedEditText.getText().length();
            tv_count.setText(current_size + "/" + maxContentNumLimit);
        }

    }

    /**
     * Supplies the type titles to the popup list and marks as selected the row whose title equals
     * the type button's current label.
     */
    private final class FeedBackTypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return feedBackTypeList.size();
        }

        @Override
        public Object getItem(int position) {
            return feedBackTypeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, String> data = feedBackTypeList.get(position);

            String feedBackTitle = data.get("title");

            // A fresh row is inflated on each call; convertView is not reused.
            View view = getLayoutInflater().inflate(R.layout.pp_list_item, null);
            final TextView textView = (TextView) view.findViewById(R.id.text1);
            textView.setText(data.get("title"));

            if (feedBackTitle.equals(btn_feed_back_type.getText().toString())) {
                textView.setSelected(true);
            } else {
                textView.setSelected(false);
            }
            return view;

        }

    }

}
