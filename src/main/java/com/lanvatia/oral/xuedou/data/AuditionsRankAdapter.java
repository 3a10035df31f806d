/*
 * Binds ranking members to ListView rows. getCount reports the map size, and getView inflates
 * rank_list_item only for a new row, caching its four child views in a ViewHolder tag. Each bind
 * writes the rank, name and formatted best score, and passes the member's icon to a
 * CustomImageLoader set up with the default avatar drawable.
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

import java.util.Map;

/**
 * Rows of a competition's ranking list: rank, round avatar, name and best score. The map is keyed
 * by position, 0 to size-1, in rank order.
 */
public class AuditionsRankAdapter extends BaseAdapter {

	private Context context;
	private Map<Integer, MemberInfo> mRankMembers;
	private CustomImageLoader mImageLoader;

	public AuditionsRankAdapter(Context context, Map<Integer, MemberInfo> members) {
		this.context = context;
		mRankMembers = members;
		mImageLoader = new CustomImageLoader(context);
		mImageLoader.setDefaultImgId(R.drawable.ic_default_avatar);
	}

	/**
	 * A null map yields 0 rows instead of failing.
	 */
	@Override
	public int getCount() {
		int size = 0;
		if (mRankMembers != null) {
			size = mRankMembers.size();
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		// Looks up by key, so position must be a key of the map; a missing key returns null.
		return mRankMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the layout parameters of the item's root from XML are
			// not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.rank_list_item, null);
			holder = new ViewHolder();
			holder.mRank = (TextView) convertView.findViewById(R.id.rank_item_rank);
			holder.mAvatar = (CircleImageView) convertView.findViewById(R.id.rank_item_avatar);
			holder.mName = (TextView) convertView.findViewById(R.id.rank_item_name);
			holder.mScore = (TextView) convertView.findViewById(R.id.rank_item_score);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder, so its child views are not looked up
			// again.
			holder = (ViewHolder) convertView.getTag();
		}
		MemberInfo info = mRankMembers.get(position);
		// The empty-string prefix turns the int into text; passing the int alone would be read as
		// a string resource id.
		holder.mRank.setText("" + info.getCurrentRank());
		holder.mName.setText(info.getName());
		holder.mScore.setText(context.getString(R.string.rank_list_score, info.getTopRecord()));
		// Called on every bind so a recycled avatar view is pointed at this member's icon.
		mImageLoader.DisplayImage(info.getIconUrl(), holder.mAvatar);
		return convertView;
	}

	private class ViewHolder {
		private TextView mRank;
		private CircleImageView mAvatar;
		private TextView mName;
		private TextView mScore;
	}
}
