/*
 * Binds a list of competitions to a ListView, showing each row's poster, title, participant count
 * and whether the current user has joined it. The constructor installs scroll and click listeners
 * on the list, reads the stored user, hands the comma-joined competition ids to the application
 * object and, when both a user and data exist, fetches joined status on a background thread. The
 * thread's result comes back through a Handler that calls notifyDataSetChanged. While the list
 * scrolls, isFromNet is false and display binds nothing. When scrolling stops, the visible range
 * recorded by onScroll is rebound from the holder cache keyed by position. Clicking a row opens
 * OralMatchActivity with that competition and its joined status.
 */
package com.lanvatia.oral.xuedou.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvatia.oral.xuedou.OralMatchActivity;
import com.lanvatia.oral.xuedou.R;
import com.lanvatia.oral.xuedou.ZhuciApplication;
import com.lanvatia.oral.xuedou.helper.HttpUtil;
import com.lanvatia.oral.xuedou.helper.JSONUtil;
import com.lanvatia.oral.xuedou.helper.Util;
import com.lanvatia.oral.xuedou.imageloader.CustomImageLoader;
import com.lanvatia.oral.xuedou.widget.UpCircleAngleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OralMatchAdapter extends BaseAdapter {

	private Context context;
	private List<CompetitionInfo> mOralMatchListData;
	
	// 开始缓存图片的下标
	private int startIndex;
	// 结束缓存图片的下标
	private int endIndex;
	// 图片下载Loader
	private CustomImageLoader mImageLoader;
	// 存放一个ContentView,用于加载图片
	private HashMap<Integer,ViewHolder> mViews;
	// 数据是否是网络端加载的
	private boolean isFromNet = true;
	// 以竞赛ID为主键的竞赛参与状态
	private Map<Integer,Integer> mJoinedStatus;
	/**
	 * The list whose scroll and click listeners this adapter installs in its constructor.
	 */
	private ListView mListView;
	
	/**
	 * The what-code the status thread sends to mHandler once it has replaced mJoinedStatus.
	 */
	private final int UPDATE_ATTENDED_STATUS = 0;
	// 是否有用户信息
	private boolean hasUser;
	private UserInfo mInfo;
	
	/**
	 * The context must be an Activity, because startJoinedThread casts it to reach the application
	 * object whenever the data list is non-empty.
	 */
	public OralMatchAdapter(Context context, ListView lv,List<CompetitionInfo> data) {
		this.context = context;
		mListView = lv;
		mOralMatchListData = data;
		
		mImageLoader = new CustomImageLoader(context);
		mImageLoader.setBackground(true);
		mViews = new HashMap<Integer, ViewHolder>();
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only the idle state re-enables binding and redraws the visible rows; any other
				// state just clears the flag, so rows that getView produces mid-scroll stay
				// unbound until the list stops.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					isFromNet = true;
					reloadViews();
				}else{
					isFromNet = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Records the visible range as [startIndex, endIndex) with an exclusive end; for
				// example, first 3, visible 5 and total 7 gives 8, which is clamped to 7.
				startIndex = firstVisibleItem;
				endIndex = startIndex + visibleItemCount;
				if(endIndex > totalItemCount){
					endIndex = totalItemCount;
				}
			}
		});
		
		mListView.setOnItemClickListener(new ItemClickListener());
		mInfo = Util.getUserInfo(context);
		hasUser = (mInfo != null);
		startJoinedThread();
	}

	/**
	 * Replaces the whole status map, loads the user if none is cached and redraws the current
	 * visible range.
	 */
	public void setmJoinedStatus(Map<Integer, Integer> map){
		getUserInfo();
		mJoinedStatus = map;
		isFromNet = true;
		reloadViews();
	}
	
	/**
	 * Marks a competition as joined (value 1) only if the map already holds its id; a non-positive
	 * or unknown id changes nothing and triggers no redraw.
	 */
	public void setJoinedStatus(int competitionId){
		getUserInfo();
		if(competitionId > 0){
			if(mJoinedStatus != null && mJoinedStatus.containsKey(competitionId)){
				mJoinedStatus.put(competitionId, 1);
				isFromNet = true;
				reloadViews();
			}
		}
	}
	
	/**
	 * Reloads from storage only when no user is cached, so an existing mInfo is kept as is.
	 */
	public void getUserInfo(){
		if(mInfo == null){
			mInfo = Util.getUserInfo(context);
			hasUser = (mInfo != null);
		}
	}
	
	/**
	 * Afterwards display shows every row as not attended until getUserInfo finds a user again.
	 */
	public void setUserInfoNull(){
		mInfo = null;
		hasUser = false;
	}
	
	/**
	 * Rebinds positions startIndex to endIndex-1 from mViews and advances startIndex itself, so
	 * the range is empty after one call until the next onScroll resets it.
	 */
	private void reloadViews(){
		while(startIndex < endIndex){
			display(mViews.get(startIndex), startIndex);
			startIndex++;
		}
	}
	
	/**
	 * Created without a Looper argument, so it handles messages on the thread that built the
	 * adapter, and notifyDataSetChanged runs there rather than on the network thread.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case UPDATE_ATTENDED_STATUS:
				// A missing or empty status map triggers no refresh.
				if(mJoinedStatus != null && mJoinedStatus.size() > 0){
					notifyDataSetChanged();
				}
			    break;
			}
		}
		
	};
	
	private void startJoinedThread(){
		if(mOralMatchListData != null && mOralMatchListData.size() > 0){
			((ZhuciApplication) ((Activity) context).getApplication()).setCompititionIds(concatenateCompetitionIds(mOralMatchListData));
		}
		// The status request needs a user and at least one competition.
		if(mInfo != null && mOralMatchListData != null && mOralMatchListData.size() >= 1){
			// 初始化 判断用户用否参加了某场竞赛的信息
			new Thread(new Runnable(){

				@Override
				public void run() {
					StringBuilder temp = new StringBuilder();
					temp.append("https://app.example/api/Competition/joinedCompetitionStatus").append("?openId=").append(mInfo.getOpenId())
					.append("&accessToken=").append(mInfo.getAccessToken())
					.append("&competition_id=").append(concatenateCompetitionIds(mOralMatchListData));
					
					String res = HttpUtil.sendGetRequest(temp.toString());
					// An empty response or a JSON error leaves mJoinedStatus as it was; the error
					// is only printed.
					if(!TextUtils.isEmpty(res)){
						try {
							JSONObject rootJson = new JSONObject(res);
							// The status map is replaced only when the root object has a non-null
							// "json" member.
							if(!rootJson.isNull("json")){
								JSONObject json = rootJson.getJSONObject("json");
								mJoinedStatus = JSONUtil.parseJoinedMatchesStatus(json);
								mHandler.sendEmptyMessage(UPDATE_ATTENDED_STATUS);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
			}).start();
		}
	}
	
	/**
	 * Joins the ids of non-null entries with commas; for example, ids 4 and 9 give "4,9", and a
	 * null or empty list gives "".
	 */
	private String concatenateCompetitionIds(List<CompetitionInfo> list){
		String res = "";
		if(list != null && list.size() >= 1){
			StringBuilder builder = new StringBuilder();
			CompetitionInfo info = null;
			int size = list.size();
			for(int i = 0;i < size;i++){
				info = list.get(i);
				if(info != null){
					builder.append(info.getCompetitionId()).append(",");	
				}
			}
			// Removes the trailing comma; the index is -1 when every entry was null and nothing
			// was appended.
			int position = builder.lastIndexOf(",");
			if(position > -1){
				builder.deleteCharAt(position);
			}
			res = builder.toString();
		}
		return res;
	}
	
	@Override
	public int getCount() {
		// A null data list counts as zero rows.
		int i = 0;
		if(mOralMatchListData != null){
			i = mOralMatchListData.size();
		}
		return i;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the CompetitionInfo, so the click listener reads
		// mOralMatchListData directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.oral_match_list_item, null);
			holder = new ViewHolder();
			holder.mMatchAdvertiseImg = (UpCircleAngleImageView) convertView.findViewById(R.id.mOralMatchAdvertiseImg);
			holder.mMatchBriefTxt = (TextView) convertView.findViewById(R.id.mMatchBriefTxt);
			holder.mAttendedTxt = (TextView) convertView.findViewById(R.id.mAttendedTxt);
			holder.mPersonalAttendedTxt = (TextView) convertView.findViewById(R.id.mPersonalAttendedTxt);
			holder.mOralMatchDetailBtn = (Button) convertView.findViewById(R.id.mOralMatchDetailBtn);
			
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		display(holder,position);
		mViews.put(position, holder);
		return convertView;
	}
	
	/**
	 * Scratch fields shared by display calls, holding the current row's status and id.
	 */
	private int status;
	private int mTmpCompetitionId;
	/**
	 * Binds only while isFromNet is true; a null entry leaves the row untouched, and pos must be a
	 * valid index into the data list.
	 */
	private void display(ViewHolder holder,int pos){
		CompetitionInfo info = mOralMatchListData.get(pos);
		if(info != null){
			mTmpCompetitionId = info.getCompetitionId();
			if(isFromNet){
				mImageLoader.DisplayImage(info.getPosterThumbnailUrl(), holder.mMatchAdvertiseImg);
				holder.mMatchBriefTxt.setText(info.getTitle());
				// Without a user, every row reads not attended whatever the status map holds.
				if(!hasUser){
					holder.mPersonalAttendedTxt.setText(R.string.oral_not_attended);
				}else{
					if(mJoinedStatus != null && mJoinedStatus.containsKey(mTmpCompetitionId)){
						status = mJoinedStatus.get(mTmpCompetitionId);
						// Only the value 1 counts as joined; any other stored value shows not
						// attended.
						if(status == 1){
							holder.mPersonalAttendedTxt.setText(R.string.oral_attended);
						}else{
							holder.mPersonalAttendedTxt.setText(R.string.oral_not_attended);
						}
					}else{
						holder.mPersonalAttendedTxt.setText(R.string.oral_not_attended);
					}
				}
				holder.mAttendedTxt.setText(String.format(context.getString(R.string.oral_attended_members), info.getJoinedNum()));
			}
		}
	}
	
	private class ViewHolder{
		private UpCircleAngleImageView mMatchAdvertiseImg;
		private TextView mMatchBriefTxt;
		private TextView mAttendedTxt;
		private TextView mPersonalAttendedTxt;
		private Button mOralMatchDetailBtn;
	}
	
	/**
	 * Opens the detail screen with the tapped competition, passing status 0 when the map has no
	 * entry for its id.
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {

		private CompetitionInfo info;
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			info = mOralMatchListData.get(position);
			if(info != null){
				Intent it = new Intent();
				it.putExtra("info", info);
				if(mJoinedStatus != null && mJoinedStatus.containsKey(info.getCompetitionId())){
					it.putExtra("status", mJoinedStatus.get(info.getCompetitionId()));
				}else{
					it.putExtra("status", 0);
				}
				it.setClass(context, OralMatchActivity.class);
				context.startActivity(it);
			}
		}
		
	}
}
