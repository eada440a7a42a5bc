/*
 * Base FrameLayout for views that keep the id of a preceding view and a parameter map. The
 * constructor calls initLayout, so a subclass's layout code runs before that subclass's own field
 * initializers. Both refresh and initLayout are left to subclasses.
 */
package com.hy.sdk.ui;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.Map;

public abstract class PreviewView extends FrameLayout 
{
	protected Context context = null;
	protected Map<String, Object> params = null;
	protected int preView = -1;
	
	public PreviewView(Context context, int preView, Map<String, Object> params) 
	{
		super(context);
		
		this.context = context;
		this.preView = preView;
		this.params = params;
		
		initLayout();
	}
	
	public Map<String, Object> getParams() 
	{
		return params;
	}
	
	public void setParams(Map<String, Object> params) 
	{
		this.params = params;
	}
	
	public int getPreView() 
	{
		return preView;
	}
	
	public void setPreView(int preView) 
	{
		this.preView = preView;
	}
	
	protected abstract void initLayout();

	public abstract void refresh();
}
