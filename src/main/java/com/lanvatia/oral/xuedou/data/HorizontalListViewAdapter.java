/*
 * Adapts the members of a ContestantList to item views. The count, items and rows all read
 * getContestants(). getView inflates contestant_item only for a new row and keeps the avatar and
 * name in a ViewHolder tag. Avatars load through a CustomImageLoader set up with the default
 * avatar drawable.
 */
package com.lanvatia.oral.xuedou.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvatia.oral.xuedou.R;
import com.lanvatia.oral.xuedou.imageloader.CustomImageLoader;
import com.lanvatia.oral.xuedou.widget.CircleImageView;

/**
 * The contestants of a competition, one round avatar and name each, for the HorizontalListView.
 */
public class HorizontalListViewAdapter extends BaseAdapter {

	private Context context;
	private ContestantList mContestantList;
	private CustomImageLoader mImageLoader;

	public HorizontalListViewAdapter(Context context, ContestantList list) {
		this.context = context;
		mContestantList = list;
		mImageLoader = new CustomImageLoader(context);
		mImageLoader.setDefaultImgId(R.drawable.ic_default_avatar);
	}

	@Override
	public int getCount() {
		// The list is read on every call, so a list replaced in the ContestantList is used on the
		// next layout; it must not be null.
		return mContestantList.getContestants().size();
	}

	@Override
	public Object getItem(int position) {
		return mContestantList.getContestants().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the item root's XML layout parameters are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.contestant_item, null);
			holder = new ViewHolder();
			holder.mAvatar = (CircleImageView) convertView.findViewById(R.id.contestant_avatar);
			holder.mName = (TextView) convertView.findViewById(R.id.contestant_name);
			convertView.setTag(holder);
		} else {
			// A recycled row reuses its cached holder instead of looking up its views again.
			holder = (ViewHolder) convertView.getTag();
		}
		MemberInfo info = mContestantList.getContestants().get(position);
		holder.mName.setText(info.getName());
		// Called on every bind so a recycled avatar is pointed at this contestant's icon.
		mImageLoader.DisplayImage(info.getIconUrl(), holder.mAvatar);
		return convertView;
	}

	private class ViewHolder {
		private CircleImageView mAvatar;
		private TextView mName;
	}
}
