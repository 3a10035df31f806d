package com.lanvatia.oral.xuedou.data;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.lanvatia.oral.xuedou.widget.HotWordViewItem;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pager that looks endless: getCount reports Integer.MAX_VALUE and each position maps to entry
 * position % length. At most one view per JSON entry is cached.
 */
public class HotWordAdapter extends PagerAdapter {

	private String TAG = "HotWordAdapter";
	private Context context = null;
	private HashMap<Integer, HotWordViewItem> mViewItems;
	private boolean isInited = false;
	private int length;
	private JSONArray mjsArr;
	private int currentItem;

	public HotWordAdapter(Context _context, JSONArray arr) {
		this.context = _context;
		mjsArr = arr;
		mViewItems = new HashMap<Integer, HotWordViewItem>();
		// A null or empty array gives length 0 and a count of 0, so the pager asks for no page and
		// no position % length divides by zero.
		length = arr != null ? arr.length() : 0;
	}

	public int getTotalNumber() {
		return length;
	}

	public void setCurrentItem(int position) {
		this.currentItem = position % length;
	}

	@Override
	public int getCount() {
		return length > 0 ? Integer.MAX_VALUE : 0;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	public void setIniteFlag(boolean flag) {
		this.isInited = flag;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// Until setIniteFlag(true) is called, destroy requests for positions 0 and 1 are ignored,
		// and those views stay attached.
		if (!isInited && (position == 0 || position == 1))
			return;
		HotWordViewItem mItem = (HotWordViewItem) object;
		Log.i(TAG, "destroyItem()-->position =" + position);
		if (mItem != null) {
			mItem.recycle();
			((ViewPager) container).removeView(mItem);
		}
		if (mViewItems.get(position % length) == mItem)
			mViewItems.remove(position % length);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		Log.i(TAG, "instantiateItem()-->position =" + position);
		HotWordViewItem mItem = null;
		// Positions with the same remainder share one cached view, reused after resetStatus. With
		// 4 words, positions 1 and 5 both use entry 1. While that view is still in the pager (one
		// or two words, whose neighbours repeat them), a new view is made and cached instead.
		if (mViewItems.containsKey(position % length)
				&& mViewItems.get(position % length).getParent() == null) {
			mItem = mViewItems.get(position % length);
			mItem.resetStatus();
		} else {
			mItem = new HotWordViewItem(context);
			try {
				JSONObject obj = mjsArr
						.getJSONObject(position % length);
				mItem.setData(obj);
			} catch (Exception e) {
				Log.e(TAG, "instantiateItem()-->error:" + e.toString());
			}
			mViewItems.put(position % length, mItem);
		}
		((ViewPager) container).addView(mItem);
		return mItem;
	}

	@Override
	public Parcelable saveState() {
		Log.i(TAG, "saveState();");
		return null;
	}

	public void useCurrentItem(int position) {
		HotWordViewItem item = mViewItems.get(position % length);
		if (item != null)
			item.onResumeExecute();
	}

	public HotWordViewItem getCurrentItem(int position) {
		return mViewItems.get(position % length);
	}

}
