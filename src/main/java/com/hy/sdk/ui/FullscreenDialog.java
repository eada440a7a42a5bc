/*
 * Shows a given view as a full-window dialog, with no title and a transparent background; touching
 * outside closes it. The context is cast to Activity to become the owner activity, so any other
 * Context throws ClassCastException.
 */
package com.hy.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.hy.mid.R;

public class FullscreenDialog extends Dialog 
{
	View contentView;
	
	public FullscreenDialog(Context ctx, View contentView) 
	{
		super(ctx, R.style.Dialog_Fullscreen);
		
		this.contentView = contentView;
		
		setOwnerActivity((Activity)ctx);
	}
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(contentView);
		
		setCanceledOnTouchOutside(true);
		
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Match-parent in both directions makes the window fill the screen instead of wrapping the
		// content view.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	}
	
	public void show() 
	{
		super.show();
	}
	
}
