/*
 * Serves the junk screen's groups and rows to an ExpandableListView and keeps their check marks
 * consistent. Rows are stored per group under the group's groupIndex, not its list position, and
 * findGroup maps a groupIndex back to its header item. A group's child positions index a flattened
 * list in which each row is followed by its child rows. Every check change, whether from a row, a
 * child or a group header, updates the rows, recomputes the group's selectall and
 * partChildChecked, redraws the list and calls the click listener.
 */
package com.renvevia.kingscleanmaster.optimize;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevia.kingscleanmaster.R;
import com.renvevia.kingscleanmaster.activities.GarbageCleanActivity;
import com.renvevia.kingscleanmaster.activities.GarbageCleanActivity.GarbageCleanItem;
import com.renvevia.kingscleanmaster.imagecache.ImageFetcher;
import com.renvevia.kingscleanmaster.optimize.model.SystemOptimizeItemBaseModel;
import com.renvevia.kingscleanmaster.util.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The junk screen's list: one group per GarbageCleanItem, whose rows are its
 * SystemOptimizeItemBaseModels, each followed by its own child rows. A row's check box checks its
 * children with it; a child's makes its parent checked once all its siblings are. A group's check
 * box checks all its rows. Each change is told to the item-click listener.
 */
public class KingsPinnedHeaderExpandableListViewAdapter extends BaseExpandableListAdapter {

    public enum Status {
        SCANNING, SCANNED
    }

    public interface OnPinnedHeaderExpandableListViewItemClickListener {
        void onItemClick(SystemOptimizeItemBaseModel systemOptimizeItemBaseModel);
    }

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Group headers in list order. An item's position here is its group position, and its
     * groupIndex is the key into mListItemData.
     */
    private ArrayList<GarbageCleanItem> mItemHeaders = new ArrayList<GarbageCleanItem>();
    /**
     * Keyed by groupIndex. It holds only top-level rows; child rows hang off each row.
     */
    private final HashMap<Integer, ArrayList<SystemOptimizeItemBaseModel>> mListItemData =
            new HashMap<Integer, ArrayList<SystemOptimizeItemBaseModel>>();
    private ImageFetcher mImageFetcher;
    /**
     * Until setStatus(SCANNED) is called, no group or row check box reacts to clicks.
     */
    private Status mStatus = Status.SCANNING;
    private OnPinnedHeaderExpandableListViewItemClickListener mItemClickListener;

    public KingsPinnedHeaderExpandableListViewAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setItemHeaders(ArrayList<GarbageCleanItem> items) {
        mItemHeaders = items;
    }

    public void setImageFetcher(ImageFetcher imageFetcher) {
        mImageFetcher = imageFetcher;
    }

    public void setStatus(Status status) {
        mStatus = status;
    }

    public void setOnPinnedHeaderExpandableListViewItemClickListener(
            OnPinnedHeaderExpandableListViewItemClickListener listener) {
        mItemClickListener = listener;
    }

    /** Sets a group's title, size text (null keeps each) and status. */
    public synchronized void updateHeadItemByItemIndex(int index, String title, String sizeStr, int status) {
        GarbageCleanItem item = findGroup(index);
        if (item == null) {
            return;
        }
        if (title != null) {
            item.title = title;
        }
        if (sizeStr != null) {
            item.sizeStr = sizeStr;
        }
        // status is always written, even when the title and size are kept.
        item.status = status;
    }

    public synchronized void updateHeadItemExpanderByItemIndex(int index, boolean expanded) {
        GarbageCleanItem item = findGroup(index);
        if (item != null) {
            item.expanded = expanded;
        }
    }

    /** Gives the group its rows; their check state sets the group's. */
    public synchronized void setDataListToListView(int index, ArrayList<SystemOptimizeItemBaseModel> rows) {
        // A null list drops the group's rows, leaving it with no children.
        if (rows == null) {
            mListItemData.remove(index);
            return;
        }
        mListItemData.put(index, rows);
        for (SystemOptimizeItemBaseModel row : rows) {
            // Each row is given its group's index.
            row.setGroupIndex(index);
        }
        // The group's check box follows the check state the rows arrive with.
        updateGroupCheckState(index);
    }

    public synchronized ArrayList<SystemOptimizeItemBaseModel> getDataListByIndex(int index) {
        return mListItemData.get(index);
    }

    /** The rows a group shows when expanded, each holding its child rows. */
    public ArrayList<SystemOptimizeItemBaseModel> getExpendData(int index) {
        return getDataListByIndex(index);
    }

    public synchronized HashMap<Integer, ArrayList<SystemOptimizeItemBaseModel>> getListItemData() {
        // A new map holding the same lists, so callers can iterate it while the adapter changes
        // which lists are stored; the lists themselves are shared.
        return new HashMap<Integer, ArrayList<SystemOptimizeItemBaseModel>>(mListItemData);
    }

    private GarbageCleanItem findGroup(int index) {
        for (GarbageCleanItem item : mItemHeaders) {
            if (item.groupIndex == index) {
                return item;
            }
        }
        return null;
    }

    /** The rows and child rows of a group in the order they show. */
    private synchronized List<SystemOptimizeItemBaseModel> visibleRows(int groupPosition) {
        // Example: rows A (children a1, a2) and B give A, a1, a2, B, so the group has 4 children
        // and child 3 is B. The list is rebuilt on every call, so the count always matches the
        // current data.
        ArrayList<SystemOptimizeItemBaseModel> shown = new ArrayList<SystemOptimizeItemBaseModel>();
        // Rows are looked up by the group's groupIndex, so a group with no stored list shows no
        // children.
        ArrayList<SystemOptimizeItemBaseModel> rows = mListItemData.get(getGroup(groupPosition).groupIndex);
        if (rows != null) {
            for (SystemOptimizeItemBaseModel row : rows) {
                shown.add(row);
                if (row.getChildItems() != null) {
                    shown.addAll(row.getChildItems());
                }
            }
        }
        return shown;
    }

    @Override
    public int getGroupCount() {
        return mItemHeaders.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return visibleRows(groupPosition).size();
    }

    @Override
    public GarbageCleanItem getGroup(int groupPosition) {
        return mItemHeaders.get(groupPosition);
    }

    @Override
    public SystemOptimizeItemBaseModel getChild(int groupPosition, int childPosition) {
        return visibleRows(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so the list does not rely on them to
        // track rows across changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : mInflater.inflate(R.layout.kings_expandable_list_group_view, parent, false);
        final GarbageCleanItem item = getGroup(groupPosition);
        bindGroup(item, isExpanded, (TextView) view.findViewById(R.id.list_item_group_title),
                (TextView) view.findViewById(R.id.list_item_group_total),
                (ImageView) view.findViewById(R.id.list_item_group_indicator),
                view.findViewById(R.id.list_item_group_progressbar), view.findViewById(R.id.list_item_group_ok_container),
                view.findViewById(R.id.list_item_group_selectall_container),
                (CheckBox) view.findViewById(R.id.list_item_group_selectall));
        return view;
    }

    /** Fills a group header, the list's own or the pinned one. */
    void bindGroup(final GarbageCleanItem item, boolean isExpanded, TextView title, TextView total,
            ImageView indicator, View progress, View ok, View selectAllContainer, CheckBox selectAll) {
        // Used for the list's group views and for the pinned header. The optional views may be
        // null and are then skipped.
        title.setText(item.title);
        total.setText(item.sizeStr);
        if (indicator != null) {
            indicator.setImageResource(isExpanded ? R.drawable.list_expand_btn_up_bg : R.drawable.list_expand_btn_down_bg);
            // The arrow shows only for a group that was scanned and found garbage; in other states
            // it keeps its space but is hidden.
            indicator.setVisibility(item.status == GarbageCleanActivity.LIST_ITEM_SCANED_WITH_GARBAGE_STATUS
                    ? View.VISIBLE : View.INVISIBLE);
        }
        boolean scanning = item.status == GarbageCleanActivity.LIST_ITEM_SCANNING_STATUS;
        boolean cleared = item.status == GarbageCleanActivity.LIST_ITEM_CLEARED_STATUS;
        if (progress != null) {
            progress.setVisibility(scanning ? View.VISIBLE : View.GONE);
        }
        if (ok != null) {
            ok.setVisibility(cleared ? View.VISIBLE : View.GONE);
        }
        // No select-all while a group is scanning or after it has been cleaned.
        selectAllContainer.setVisibility(scanning || cleared ? View.GONE : View.VISIBLE);
        selectAll.setChecked(item.selectall);
        // Editable only once the whole scan is done and this group found garbage.
        boolean editable = mStatus == Status.SCANNED
                && item.status == GarbageCleanActivity.LIST_ITEM_SCANED_WITH_GARBAGE_STATUS;
        selectAll.setEnabled(editable);
        selectAllContainer.setOnClickListener(editable ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the opposite of the group's current selectall, so a partly checked group
                // becomes fully checked.
                selectGroup(item.groupIndex, !item.selectall);
            }
        } : null);
        // The check box itself ignores taps so that they reach the container's listener.
        selectAll.setClickable(false);
    }

    /** Checks or clears every row of a group. */
    public synchronized void selectGroup(int index, boolean checked) {
        ArrayList<SystemOptimizeItemBaseModel> rows = mListItemData.get(index);
        if (rows != null) {
            for (SystemOptimizeItemBaseModel row : rows) {
                setRowChecked(row, checked);
            }
        }
        updateGroupCheckState(index);
        notifyDataSetChanged();
        if (mItemClickListener != null) {
            // The listener gets the group's first row, or null when the group has no rows.
            mItemClickListener.onItemClick(rows == null || rows.isEmpty() ? null : rows.get(0));
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        final SystemOptimizeItemBaseModel model = getChild(groupPosition, childPosition);
        // A model with a parent is a child row and uses the child layout.
        boolean isChild = model.getParentItem() != null;
        int layout = isChild ? R.layout.kings_expandable_list_child_item_view : R.layout.kings_expandable_list_item_view;
        View view = convertView != null && convertView.getTag() != null && convertView.getTag().equals(layout)
                ? convertView : mInflater.inflate(layout, parent, false);
        // The layout id kept in the tag lets a recycled view be reused only for the same kind of
        // row; otherwise a new one is inflated.
        view.setTag(layout);
        ((TextView) view.findViewById(R.id.tv_name)).setText(model.getTitle());
        ((TextView) view.findViewById(R.id.tv_size)).setText(SystemUtil.dataFormat(model.getOptimizeSize()));
        ImageView icon = (ImageView) view.findViewById(R.id.img_icon);
        if (icon != null) {
            // The icon is loaded by package name when possible; otherwise it comes from the
            // model's resource, and then from the default icon.
            if (model.pname != null && mImageFetcher != null) {
                mImageFetcher.loadImage(model.pname, icon);
            } else if (model.getIconResId() != 0) {
                icon.setImageResource(model.getIconResId());
            } else {
                icon.setImageResource(R.drawable.clean_icon);
            }
        }
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        checkBox.setChecked(model.isChecked());
        checkBox.setClickable(false);
        checkBox.setVisibility(model.isCheckable() ? View.VISIBLE : View.INVISIBLE);
        // Rows toggle only after scanning and only when checkable. Otherwise the listener is set
        // to null so a recycled view does not keep an old one.
        view.findViewById(R.id.list_item_child_select_container).setOnClickListener(
                mStatus == Status.SCANNED && model.isCheckable() ? new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleRow(model);
                    }
                } : null);
        return view;
    }

    /** Flips a row; a parent takes its children along, a child may change its parent. */
    public synchronized void toggleRow(SystemOptimizeItemBaseModel model) {
        setRowChecked(model, !model.isChecked());
        // After the child flips, the parent's own check follows isAllChildChecked and its partial
        // mark follows isPartChildChecked.
        SystemOptimizeItemBaseModel parent = model.getParentItem();
        if (parent != null) {
            parent.setChecked(parent.isAllChildChecked());
            parent.partChildChecked = parent.isPartChildChecked();
        }
        // Top-level lists hold only parents, so a child finds its group through its parent. A row
        // found in no list gives -1, and the group update then does nothing.
        updateGroupCheckState(groupOf(parent != null ? parent : model));
        notifyDataSetChanged();
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(model);
        }
    }

    private int groupOf(SystemOptimizeItemBaseModel row) {
        // Scans every group in turn; contains matches by equals.
        for (Integer index : mListItemData.keySet()) {
            if (mListItemData.get(index).contains(row)) {
                return index;
            }
        }
        return -1;
    }

    private void setRowChecked(SystemOptimizeItemBaseModel row, boolean checked) {
        row.setChecked(checked);
        if (row.getChildItems() != null) {
            for (SystemOptimizeItemBaseModel child : row.getChildItems()) {
                child.setChecked(checked);
            }
        }
        // A checked row with children is marked partChildChecked; an unchecked row, or one without
        // children, is not.
        row.partChildChecked = checked && row.getChildItems() != null && !row.getChildItems().isEmpty();
    }

    /** A group is checked when all its rows are, partly checked when some are. */
    private void updateGroupCheckState(int index) {
        GarbageCleanItem item = findGroup(index);
        ArrayList<SystemOptimizeItemBaseModel> rows = mListItemData.get(index);
        // An empty or unknown group leaves the header's state as it was.
        if (item == null || rows == null || rows.isEmpty()) {
            return;
        }
        boolean all = true;
        boolean some = false;
        for (SystemOptimizeItemBaseModel row : rows) {
            all &= row.isChecked();
            // Example: one checked row and one unchecked row, neither partly checked, give
            // selectall false and partChildChecked true. Two checked rows give selectall true and
            // partChildChecked false.
            some |= row.isChecked() || row.isPartChildChecked();
        }
        item.selectall = all;
        item.partChildChecked = some && !all;
    }
}
