/*
 * Generic list screen. onCreate inflates the subclass layout, creates the inner adapter, takes the
 * subclass's ListView, attaches the adapter, and looks up android.R.id.empty; it then routes item
 * clicks to onListItemClick. The subclass supplies the rows through getListData, which the adapter
 * reads for its count, and renders each row through getItemView. updateListData fetches fresh
 * data, switches between the list and the empty view, and passes the data to the adapter.
 */
package com.renvevia.kingscleanmaster.baseui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

/**
 * 基类Activity 继承AbstractActivity列表Activity统一继承改类
 */
abstract public class  BaseListActivity<T> extends AbstractActivity{

	protected ListView mListView;
	protected MyAdapter mListAdapter;
	protected View mEmptyView;

	/**
	 * Only when this is true does empty data hide the list and show the empty view; non-empty data
	 * hides the empty view whatever its value.
	 */
	boolean isShowEmpty = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResLayoutId());
	
		// Order matters: the adapter must exist before initBaseViews attaches it, and the views
		// must exist before listeners are added.
		initBaseVariables();
		initBaseViews();
		initBaseListeners();
		
	}
	
	protected void initBaseVariables() {
		mListAdapter = new MyAdapter();
	}

	protected void initBaseViews() {

		// A failure here is only logged, which can leave mListView null; initBaseListeners checks
		// for that.
		try {
			mListView = getListView();
			mListView.setAdapter(mListAdapter);
			mEmptyView  = findViewById(android.R.id.empty);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void initBaseListeners() {
		
		if (mListView != null) {
			mListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							T data = mListAdapter
									.getItem(position);
							onListItemClick(data, position,
									view);
						}
					});
		}
	}
	
	
	public void updateListData() {
		List<T> datas = getListData();
		mListAdapter.updateViewStatus(datas);
		mListAdapter.append(datas);
	}
	
	public void updateListOneData(T data) {
		mListAdapter.appendOneItem(data);
	}
	protected void showListEmptyView(boolean flag) {
		isShowEmpty = flag;
	}

	protected MyAdapter getAdapter() {
		return mListAdapter;
	}

	protected void onListItemClick(T data, int position, View view) {
	}

	abstract public ListView getListView();

	abstract protected int getResLayoutId();

	abstract protected View getItemView(T data, View convertView, int position);

	abstract protected List<T> getListData();

	public class MyAdapter extends AdapterBase<T> {

		public MyAdapter() {
		}

		@Override
		protected void onReachBottom() {
		}

		@Override
		protected void onReachTop() {

		}

		public View getExView(int position, View convertView, ViewGroup parent) {
			T data = getItem(position);
			return getItemView(data, convertView, position);
		}
		
        public boolean isEmpty() {
        	return super.isEmpty();
        }
		

		@Override
		public int getCount() {
			// The count comes from getListData on every call, so it follows the subclass's current
			// list; null data gives zero rows.
			return getListData() != null?getListData().size():0;
		}


		private void updateViewStatus(List<T> datas) {

			if (datas != null && datas.size() != 0) {
				if (mEmptyView != null) {
					mEmptyView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}
			} else {
				if (mEmptyView != null) {
					if (isShowEmpty) {
						mEmptyView.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
				}

			}
		}
	
	
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
