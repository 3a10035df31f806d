/*
 * A plain holder of public references to one image view and four text views, with no behavior of
 * its own.
 */
package com.lanvatia.oral.xuedou.widget;

import android.widget.ImageView;
import android.widget.TextView;

public class CommonViewHolder {
	public ImageView image;
	public TextView title;
	public TextView introduction;
	public TextView praise;
	public TextView favourite;
}
