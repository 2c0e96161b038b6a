/*
 * Builds a title bar by inflating the titlebar layout into this LinearLayout and exposing setters
 * for its text, menu icon, home icon and back area. Tapping the back container or the title text
 * finishes the hosting Activity, so the view must be created with an Activity as its Context.
 * Callers can replace the back handler, attach a menu handler, or drop the title's handler through
 * setHomeVisibility.
 */
package com.renvevia.kingscleanmaster.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevia.kingscleanmaster.R;

public class MyTitleView extends LinearLayout {
	
	private ImageView btnMenu;
	private ImageView btnHome;
	TextView title;
	Context mContext;
	private View btnMenuContainer;
	private View btnBackContainer;
	View parentView;

	public MyTitleView(Context context) {
		super(context);
		mContext = context;
		init(context);
	}

	public MyTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(context);
	}

	private void init(Context context) {
		// Inflated with a null root, so the layout's own root parameters are dropped; it is then
		// added below with FILL_PARENT in both directions.
		parentView =  LayoutInflater.from(context).inflate(
				R.layout.titlebar, null);
		title = (TextView) parentView.findViewById(R.id.titlebar_text);
		btnMenuContainer = parentView.findViewById(R.id.titlebar_menu_container);
		btnBackContainer = parentView.findViewById(R.id.titlebar_back_container);
		btnBackContainer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Casts the constructor Context, so a non-Activity Context throws
				// ClassCastException on tap.
				Activity act = (Activity)mContext;
				act.finish();
			}
		});
		title.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Activity act = (Activity)mContext;
				act.finish();
			}
		});
		btnHome = (ImageView) parentView.findViewById(R.id.titlebar_home);
		btnMenu = (ImageView) parentView.findViewById(R.id.titlebar_menu);
		addView(parentView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	public void setTitle(int title) {
		// Only positive values are treated as string resource ids; 0 or a negative value leaves
		// the text unchanged.
		if (title > 0)
			this.title.setText(title);
	}
	
	public void setTitleText(String title) {
		if (this.title != null)
			this.title.setText(title);
	}
	
	public void setMenuImageResource(int resId){
		if (this.btnMenu != null) {
			this.btnMenu.setImageResource(resId);
		}
	}
	
	public void setMenuBackground(int resId){
		if (this.btnMenu != null) {
			this.btnMenu.setBackgroundResource(resId);
		}
	}

	public void setMenuKeyListener(OnClickListener listener) {
		this.btnMenuContainer.setOnClickListener(listener);
	}
	
	public void setBackKeyListener(OnClickListener listener){
		// Replaces the default handler that finishes the Activity.
		this.btnBackContainer.setOnClickListener(listener);
		
	}
	
	public void setMenuVisibility(int visibility) {
		if (this.btnMenu != null) {
			this.btnMenu.setVisibility(visibility);
		}
	}
	
	public void setHomeVisibility(int visibility){
		if (this.btnHome != null) {
			this.btnHome.setVisibility(visibility);
		}
		// Any call, whatever visibility is passed, also clears the title's finish-on-tap handler.
		if (this.title != null ) {
			this.title.setOnClickListener(null);
		}
	}
	
	public void setBackisibility(int visibility){
		if (this.btnBackContainer != null) {
			this.btnBackContainer.setVisibility(visibility);
		}
	}

}
