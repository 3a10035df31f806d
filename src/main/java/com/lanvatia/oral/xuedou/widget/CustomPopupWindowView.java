/*
 * Full-width popup that lists the share platforms from a string array and hands taps to the
 * caller's listener; the listener receives positions in the array's order.
 */
package com.lanvatia.oral.xuedou.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanvatia.oral.xuedou.R;

/**
 * Popup listing the share platforms: 0 新浪微博, 1 微信朋友圈, 2 QQ空间 (the order
 * ExamScoreActivity.ShareItemClick maps). A touch outside closes it.
 */
public class CustomPopupWindowView extends PopupWindow {

	public CustomPopupWindowView(Context context, AdapterView.OnItemClickListener listener) {
		// The true flag makes the popup focusable; its width spans the parent and its height wraps
		// the list.
		super(LayoutInflater.from(context).inflate(R.layout.share_popup, null),
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		ListView list = (ListView) getContentView().findViewById(R.id.mShareListView);
		// The order of R.array.share_platforms decides which position each platform reports, so
		// reordering the array changes what the listener sees.
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
				context.getResources().getStringArray(R.array.share_platforms)));
		list.setOnItemClickListener(listener);
		// Gives the popup a white backdrop behind the list.
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}
}
