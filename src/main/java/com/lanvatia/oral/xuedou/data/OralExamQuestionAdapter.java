/*
 * Pages one OralEvaluteItem per question from a map keyed by page position. instantiateItem reuses
 * a cached view, calling onResumeExecute on it, or builds a new one loaded with that page's
 * question and caches it. destroyItem drops the view from both the container and the cache, so a
 * page destroyed and later revisited is rebuilt. getCurrentItem returns the cached view, or null.
 */
package com.lanvatia.oral.xuedou.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.lanvatia.oral.xuedou.widget.OralEvaluteItem;

import java.util.HashMap;
import java.util.Map;

public class OralExamQuestionAdapter extends PagerAdapter {

	private Context context;
	private Map<Integer, OralExamQuestion> pages;
	private Map<Integer, OralEvaluteItem> views;

	@SuppressLint("UseSparseArrays")
	public OralExamQuestionAdapter(Context _context,
			Map<Integer, OralExamQuestion> pages) {
		this.context = _context;
		this.pages = pages;
		views = new HashMap<Integer, OralEvaluteItem>();
	}

	@Override
	public int getCount() {
		// The pager asks for positions 0 to count-1, so the map's keys are expected in that range.
		return pages != null ? pages.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Log.e("destroyItem", " poisition = " + position);
		OralEvaluteItem mItem = views.get(position);
		if (mItem != null)
			container.removeView(mItem);
		// Removing a key that is absent does nothing.
		views.remove(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		OralEvaluteItem mItem = null;
		if (views.containsKey(position)) {
			mItem = views.get(position);
			mItem.onResumeExecute();
		} else {
			mItem = new OralEvaluteItem(context, position);
			// A position with no entry passes null to loadData.
			mItem.loadData(pages.get(position));
			views.put(position, mItem);
		}
		container.addView(mItem);
		return mItem;
	}

	public OralEvaluteItem getCurrentItem(int position) {
		return views.get(position);
	}
}
