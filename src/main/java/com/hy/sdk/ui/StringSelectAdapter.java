/*
 * SelectAdapter for plain strings, used by OptionPopupWindow; it adds nothing to the base class.
 */
package com.hy.sdk.ui;

import android.content.Context;

import com.hy.mid.ResourceManager;

public class StringSelectAdapter extends SelectAdapter<String> {
	public StringSelectAdapter(Context ctx, ResourceManager resourceManager)
	{
		super(ctx, resourceManager);
	}
}
