/*
 * Shows a list of words, taking each row's text from the "word" key of its map. The row whose
 * position equals the static HotWordsActivity.mSelectedPos gets a gray background and every other
 * row gets white, so the selection lives outside the adapter. Recycled rows reuse their ViewHolder
 * through the view tag.
 */
package com.lanvatia.oral.xuedou.data;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvatia.oral.xuedou.HotWordsActivity;
import com.lanvatia.oral.xuedou.R;

import java.util.HashMap;
import java.util.List;

public class SearchWordListAdapter extends BaseAdapter {
	
	private Context c = null;
	private LayoutInflater inflater = null;
	private List<HashMap<String, String>> mWords = null;
	
	public SearchWordListAdapter(Context context, List<HashMap<String, String>> words) {
		this.c = context;
		inflater = LayoutInflater.from(context);
		this.mWords = words;
	}
	
	@Override
	public int getCount() {

		// The word list must be non-null, because its size is read directly.
		return mWords.size();
	}

	@Override
	public Object getItem(int position) {
		return mWords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.basic_word_search_list_item, null);
			holder.wordTV = (TextView) convertView.findViewById(R.id.basic_word_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Binding is skipped when the list is empty; recycled rows then keep their old text and
		// background.
		if (mWords.size() > 0) {
			holder.wordTV.setText(mWords.get(position).get("word"));
			
			// The background is set on both branches so that a recycled view never keeps a stale
			// highlight.
			if (position == HotWordsActivity.mSelectedPos) {
				convertView.setBackgroundColor(c.getResources().getColor(R.color.gray_bg));
			} else {
				convertView.setBackgroundColor(Color.WHITE);
			}
		}
		
		return convertView;
	}

	private class ViewHolder {
		private TextView wordTV;
	}
	
}
