/*
 * Inflates a popup layout that holds a track of rows and two arrow images, and wraps it in a
 * focusable PopupWindow. addPopuItem appends one row per item and wires each row's click to the
 * item listener with the row's index and action id; rows can only be added, so indexes match
 * getPopuItem. show measures the content, works out the window's position from the anchor's screen
 * rectangle, picks and places the arrow, and chooses an animation by which third of the screen the
 * anchor sits in. Every close, by item click or otherwise, reaches the dismiss listener.
 */
package com.renvevia.kingscleanmaster.view.menu;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvevia.kingscleanmaster.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup menu anchored at a view: its items stand in a row (HORIZONTAL) or a column (VERTICAL),
 * with an arrow pointing at the anchor. It opens below the anchor, or above it where there is no
 * room below. Choosing an item tells the listener and closes the menu.
 */
public class PopuJar implements PopupWindow.OnDismissListener {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public interface OnPopuItemClickListener {
        void onItemClick(PopuJar source, int pos, int actionId);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final PopupWindow mWindow;
    private final int mOrientation;
    private final View mRootView;
    private final ViewGroup mTrack;
    private final ImageView mArrowUp;
    private final ImageView mArrowDown;
    private final List<PopuItem> mItems = new ArrayList<PopuItem>();
    private OnPopuItemClickListener mItemClickListener;
    private OnDismissListener mDismissListener;

    public PopuJar(Context context, int orientation) {
        mContext = context;
        mOrientation = orientation;
        mInflater = LayoutInflater.from(context);
        mRootView = mInflater.inflate(orientation == HORIZONTAL ? R.layout.popup_horizontal : R.layout.popup_vertical,
                null);
        mTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);
        mArrowUp = (ImageView) mRootView.findViewById(R.id.arrow_up);
        mArrowDown = (ImageView) mRootView.findViewById(R.id.arrow_down);
        mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mWindow = new PopupWindow(context);
        mWindow.setContentView(mRootView);
        mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Color 0 is a fully transparent background, so only the inflated layout shows.
        mWindow.setBackgroundDrawable(new ColorDrawable(0));
        mWindow.setTouchable(true);
        // Focusable so the window takes back presses; outside touchable so a tap elsewhere reaches
        // it and closes it.
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);
        mWindow.setOnDismissListener(this);
    }

    public void addPopuItem(PopuItem item) {
        // pos is the row's index before the add, so the first row is 0; it and actionId are
        // captured for the click listener.
        final int pos = mItems.size();
        final int actionId = item.getActionId();
        mItems.add(item);
        View row = mInflater.inflate(mOrientation == HORIZONTAL ? R.layout.action_item_horizontal
                : R.layout.action_item_vertical, mTrack, false);
        ImageView icon = (ImageView) row.findViewById(R.id.iv_icon);
        TextView title = (TextView) row.findViewById(R.id.tv_title);
        if (item.getIcon() != null) {
            icon.setImageDrawable(item.getIcon());
        } else {
            icon.setVisibility(View.GONE);
        }
        if (item.getTitle() != null) {
            title.setText(item.getTitle());
        } else {
            title.setVisibility(View.GONE);
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(PopuJar.this, pos, actionId);
                }
                mWindow.dismiss();
            }
        });
        row.setFocusable(true);
        row.setClickable(true);
        mTrack.addView(row);
    }

    public PopuItem getPopuItem(int index) {
        return mItems.get(index);
    }

    public void setOnPopuItemClickListener(OnPopuItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mDismissListener = listener;
    }

    public void show(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
                location[1] + anchor.getHeight());
        mRootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int rootWidth = mRootView.getMeasuredWidth();
        int rootHeight = mRootView.getMeasuredHeight();
        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;

        // Centres the popup on the anchor but keeps it on screen: on a 1080 px screen with a 300
        // px popup, an anchor centre of 100 gives 0 and a centre of 1000 gives 780.
        int x = Math.max(0, Math.min(anchorRect.centerX() - rootWidth / 2, screenWidth - rootWidth));
        // Opens below if it fits there, or if it fits in neither place; for example, with screen
        // 1920, popup 400, anchor top 1600 and bottom 1700, the 220 px below is too little, so it
        // opens above at y 1200.
        boolean below = screenHeight - anchorRect.bottom >= rootHeight || anchorRect.top < rootHeight;
        int y = below ? anchorRect.bottom : anchorRect.top - rootHeight;

        ImageView shown = below ? mArrowUp : mArrowDown;
        ImageView hidden = below ? mArrowDown : mArrowUp;
        shown.setVisibility(View.VISIBLE);
        hidden.setVisibility(View.INVISIBLE);
        ViewGroup.MarginLayoutParams arrowParams = (ViewGroup.MarginLayoutParams) shown.getLayoutParams();
        shown.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Sets the arrow's left edge so the arrow points at the anchor's centre within the popup:
        // centre 1000, x 780 and an arrow 40 wide give 200.
        arrowParams.leftMargin = Math.max(0, anchorRect.centerX() - x - shown.getMeasuredWidth() / 2);
        shown.setLayoutParams(arrowParams);

        // The third of the screen holding the anchor's centre picks the animation side; below or
        // above picks its direction.
        int third = screenWidth / 3;
        if (anchorRect.centerX() < third) {
            mWindow.setAnimationStyle(below ? R.style.Animations_PopDownMenu_Left : R.style.Animations_PopUpMenu_Left);
        } else if (anchorRect.centerX() > 2 * third) {
            mWindow.setAnimationStyle(below ? R.style.Animations_PopDownMenu_Right : R.style.Animations_PopUpMenu_Right);
        } else {
            mWindow.setAnimationStyle(below ? R.style.Animations_PopDownMenu_Center : R.style.Animations_PopUpMenu_Center);
        }
        // NO_GRAVITY makes x and y plain screen coordinates; the anchor only supplies the window
        // token.
        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    @Override
    public void onDismiss() {
        // The window calls this on every close, including item clicks, back and outside taps.
        if (mDismissListener != null) {
            mDismissListener.onDismiss();
        }
    }
}
