/*
 * A linear layout that serves as a loading indicator: setLoading or setStatus records the state
 * and shows the view while LOADING or removes it from layout (GONE) when NORMAL, and isLoading
 * reports the recorded state.
 */
package com.renvevia.kingscleanmaster.optimize;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class LiLoading extends LinearLayout
{
	private LoadStatus mStatus;
	
	public LiLoading(Context context)
	{
		this(context, null);
	}

	public LiLoading(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void setLoading(boolean isLoad) {
		setStatus(isLoad ? LoadStatus.LOADING: LoadStatus.NORMAL);
	}
	
	public void setStatus(LoadStatus status) {
		mStatus = status;
		// mStatus is assigned before the switch, so a null status is stored and then the switch
		// throws NullPointerException.
		switch (status) {
		case NORMAL:
			setVisibility(View.GONE);
			break;
		case LOADING:
			setVisibility(View.VISIBLE);
		default:
			break;
		}
	}
	
	public boolean isLoading() {
		return mStatus == LoadStatus.LOADING;
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
	}

	public static enum LoadStatus {
		NORMAL, LOADING
	}
}
