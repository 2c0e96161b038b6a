/*
 * Keeps a floating group header in step with the list's scroll position. It installs the adapter
 * and its own scroll, expand and collapse listeners on the list. Each of those events recomputes
 * which group owns the first visible row, then either draws that group's title, size and check box
 * into the header views through the adapter's bindGroup, or hides the header. Expand and collapse
 * are also passed on to the listener, and the push-up panel gets this object so it can call
 * isShowingFirstItem.
 */
package com.renvevia.kingscleanmaster.optimize;

import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevia.kingscleanmaster.activities.GarbageCleanActivity.GarbageCleanItem;
import com.renvevia.kingscleanmaster.imagecache.ImageFetcher;

/**
 * Joins the junk screen's ExpandableListView to its adapter and to the pinned group header
 * above it: while an expanded group's rows scroll under the top, the header shows that group and
 * its check box, and a tap on it closes the group. At most one group is open. It tells its
 * listener of each expand and collapse, and hands itself to the push-up panel (which holds the
 * scan status view), which asks it whether the list shows its first row.
 */
public class KingsPinnedHeaderExpandableListView implements AbsListView.OnScrollListener {

    public interface PinnedHeaderExpandableListViewListener {
        void onGroupExpand(int groupPosition);

        void onGroupCollapse(int groupPosition);
    }

    private final ExpandableListView mListView;
    private final KingsPinnedHeaderExpandableListViewAdapter mAdapter;
    private final View mHeader;
    private final TextView mHeaderTitle;
    private final View mHeaderSelectAllContainer;
    private final ImageView mHeaderIcon;
    private final TextView mHeaderDesc;
    private final CheckBox mHeaderSelectAll;
    private final int mOpenIconRes;
    private ImageFetcher mImageFetcher;
    private PinnedHeaderExpandableListViewListener mListener;
    /**
     * Group position the header currently shows, or -1 when it is hidden; the header click and the
     * check-box refresh act on it.
     */
    private int mPinnedGroup = -1;

    public KingsPinnedHeaderExpandableListView(ExpandableListView listView,
            KingsPinnedHeaderExpandableListViewAdapter adapter, View header, TextView headerTitle,
            View headerSelectAllContainer, ImageView headerIcon, TextView headerDesc, CheckBox headerSelectAll,
            int openIconRes, View scanStatusView, KingsPushUpListView pushUpListView) {
        mListView = listView;
        mAdapter = adapter;
        mHeader = header;
        mHeaderTitle = headerTitle;
        mHeaderSelectAllContainer = headerSelectAllContainer;
        mHeaderIcon = headerIcon;
        mHeaderDesc = headerDesc;
        mHeaderSelectAll = headerSelectAll;
        mOpenIconRes = openIconRes;
        mListView.setAdapter(adapter);
        mListView.setOnScrollListener(this);
        mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (mListener != null) {
                    mListener.onGroupExpand(groupPosition);
                }
                updatePinnedHeader();
            }
        });
        mListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                if (mListener != null) {
                    mListener.onGroupCollapse(groupPosition);
                }
                updatePinnedHeader();
            }
        });
        // Stays hidden until a scroll or an expand puts a group's rows at the top.
        mHeader.setVisibility(View.GONE);
        mHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing the group and selecting it brings its own header row to the top, and
                // the next update then hides the pinned copy.
                if (mPinnedGroup != -1) {
                    mListView.collapseGroup(mPinnedGroup);
                    mListView.setSelectedGroup(mPinnedGroup);
                }
            }
        });
        if (pushUpListView != null) {
            pushUpListView.setPhe(this);
        }
    }

    public void setImageFetcher(ImageFetcher imageFetcher) {
        mImageFetcher = imageFetcher;
    }

    public void setPinnedHeaderExpandableListViewListener(PinnedHeaderExpandableListViewListener listener) {
        mListener = listener;
    }

    /** The open group, or -1. */
    public int getOpenedGroup() {
        // Returns the first expanded group, scanning from position 0.
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            if (mListView.isGroupExpanded(i)) {
                return i;
            }
        }
        return -1;
    }

    /** Whether the list is scrolled to its very top. */
    public boolean isShowingFirstItem() {
        if (mListView.getFirstVisiblePosition() != 0) {
            return false;
        }
        View first = mListView.getChildAt(0);
        // The top padding counts as the top, so a first row starting right at the padding still
        // counts. An empty list also counts as scrolled to the top.
        return first == null || first.getTop() >= mListView.getPaddingTop();
    }

    /** Shows the pinned group's check state again after a row changed it. */
    public void updateTopHeadCheckboxState() {
        if (mPinnedGroup != -1) {
            // The adapter keeps the group's selectall in step with its rows, so this only copies
            // it into the header.
            mHeaderSelectAll.setChecked(mAdapter.getGroup(mPinnedGroup).selectall);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updatePinnedHeader();
    }

    /** The header shows the expanded group whose rows stand at the top of the list. */
    private void updatePinnedHeader() {
        int group = -1;
        // The flat position of the first visible row becomes a packed group/child position. When a
        // group header row is at the top, nothing is pinned, because the real header is already
        // visible.
        long position = mListView.getExpandableListPosition(mListView.getFirstVisiblePosition());
        if (ExpandableListView.getPackedPositionType(position) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            group = ExpandableListView.getPackedPositionGroup(position);
        }
        mPinnedGroup = group;
        if (group == -1) {
            mHeader.setVisibility(View.GONE);
            return;
        }
        GarbageCleanItem item = mAdapter.getGroup(group);
        // The pinned header has no indicator, progress or ok views, so those are passed as null
        // and bindGroup skips them. It is always drawn as expanded.
        mAdapter.bindGroup(item, true, mHeaderTitle, mHeaderDesc, null, null, null, mHeaderSelectAllContainer,
                mHeaderSelectAll);
        // Set after bindGroup so the header always shows the open-group icon.
        mHeaderIcon.setImageResource(mOpenIconRes);
        mHeader.setVisibility(View.VISIBLE);
    }
}
