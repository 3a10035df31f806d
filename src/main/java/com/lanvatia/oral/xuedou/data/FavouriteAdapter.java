/*
 * Shows a list of favourite topics held in a map keyed by list position, with each row's title,
 * introduction, favourite and praise counts, and image. While the list rests, each shown row
 * starts a background request for the topic's current counts, and the reply comes back through
 * mHandler, which applies it only if that position still holds the same topic and the holder still
 * shows that position. Tapping a count toggles the topic in the user's favourite or praise id set,
 * updates the count and icon at once, and sends the change to the server on a new thread. The
 * scroll listener keeps track of the visible range and of isFromNet, and reloads the visible rows
 * when scrolling stops.
 */
package com.lanvatia.oral.xuedou.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvatia.oral.xuedou.R;
import com.lanvatia.oral.xuedou.helper.HttpUtil;
import com.lanvatia.oral.xuedou.helper.JSONUtil;
import com.lanvatia.oral.xuedou.helper.Util;
import com.lanvatia.oral.xuedou.imageloader.CustomImageLoader;
import com.lanvatia.oral.xuedou.widget.CommonViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class FavouriteAdapter extends BaseAdapter
{

	private String TAG = "FavouriteAdapter";
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Keyed by list position, so getCount assumes the keys run from 0 to size-1.
	 */
	private HashMap<Integer, FavouriteInfo> favourites;

	private CustomImageLoader mImageLoader;
	/**
	 * User info .
	 */
	private UserInfo userInfo;

	/**
	 * The specific collection status of user .
	 */
	private Set<Integer> mFavouriteIds;

	/**
	 * The specific praise status of user .
	 */
	private Set<Integer> mPraiseIds;

	/**
	 * Save the initial view of every item .
	 */
	private HashMap<Integer, CommonViewHolder> mViews;

	/**
	 * The visible range as a half-open interval [startIndex, endIndex), set by onScroll and
	 * consumed by reloadViews.
	 */
	private int startIndex, endIndex;

	/**
	 * Distinguish the data from network or local storage .
	 */
	private boolean isFromNet = true;

	private List<TopicTask> mToImplementThread;

	/**
	 * The message "what" that marks a topic reply for mHandler.
	 */
	private final int REQUEST_TOPIC = 0;

	@SuppressLint("UseSparseArrays")
	public FavouriteAdapter(Context context, ListView view,
			HashMap<Integer, FavouriteInfo> favourites, Set<Integer> favourite,
			Set<Integer> praise)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.favourites = favourites;
		this.mImageLoader = new CustomImageLoader(context);
		this.userInfo = Util.getUserInfo(context);
		this.mFavouriteIds = favourite;
		this.mPraiseIds = praise;
		this.mViews = new HashMap<Integer, CommonViewHolder>();
		// While the list scrolls, rows show only local images; once it goes idle, the visible rows
		// are drawn again with network loading.
		view.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					isFromNet = true;
					reloadViews();
				} else
				{
					isFromNet = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				startIndex = firstVisibleItem;
				// For example, first 3 with 5 visible gives endIndex 8, which is then clamped to
				// the item count.
				endIndex = firstVisibleItem + visibleItemCount;
				if (endIndex > totalItemCount)
				{
					endIndex = totalItemCount;
				}
			}
		});

		mToImplementThread = new ArrayList<TopicTask>();
	}

	/**
	 * Creates an adapter without favourite data; {@link #favourites},
	 * {@link #mFavouriteIds} and {@link #mPraiseIds} stay null.
	 * 
	 * @param context
	 * @param arrs
	 */
	@SuppressLint("UseSparseArrays")
	public FavouriteAdapter(Context context, JSONArray arrs)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.mImageLoader = new CustomImageLoader(context);
		this.userInfo = Util.getUserInfo(context);
		this.mViews = new HashMap<Integer, CommonViewHolder>();
	}

	@Override
	public int getCount()
	{
		return favourites != null ? favourites.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		CommonViewHolder holder = null;
		// A new row is inflated and its subviews are cached in a holder stored as the view's tag,
		// so a recycled row skips the findViewById calls.
		if (convertView == null)
		{
			holder = new CommonViewHolder();
			convertView = inflater.inflate(R.layout.square_list_item, null);
			holder.image = (ImageView) convertView
					.findViewById(R.id.square_topic_image);
			holder.title = (TextView) convertView
					.findViewById(R.id.square_topic_title_tv);
			holder.introduction = (TextView) convertView
					.findViewById(R.id.square_topic_introduction_tv);
			holder.favourite = (TextView) convertView
					.findViewById(R.id.topic_favourite);
			holder.praise = (TextView) convertView
					.findViewById(R.id.topic_praise);
			convertView.setTag(holder);
		} else
		{
			holder = (CommonViewHolder) convertView.getTag();
		}
		// Remembers which holder shows this position, for reloadViews; a recycled holder leaves
		// its old position.
		mViews.values().remove(holder);
		mViews.put(position, holder);
		displayContent(holder, position);
		return convertView;
	}

	/**
	 * Fills the item views; network data and images are only loaded while the
	 * list is not scrolling.
	 * 
	 * @param holder
	 * @param position
	 */
	private void displayContent(CommonViewHolder holder, int position)
	{
		// A missing entry, or a null holder from reloadViews, leaves the row as it was.
		FavouriteInfo info = favourites.get(position);
		if (holder == null || info == null)
			return;
		holder.title.setText(info.getTitle());
		holder.introduction.setText(info.getIntroduction());
		holder.favourite.setText("" + info.getFavourite());
		holder.praise.setText("" + info.getPraise());
		if (isFromNet)
		{
			// Refresh the favourite and praise counts of the topic .
			new Thread(new TopicTask(info.getTopicId(), holder, position)).start();
			// Listeners are attached only on this branch, so a row first shown during a scroll has
			// none until the list comes to rest.
			holder.favourite
					.setOnClickListener(new MOnclickListener(holder, info, position));
			holder.praise.setOnClickListener(new MOnclickListener(holder, info, position));
			Util.updateFavouriteImage(context, holder.favourite,
					Util.isIDExisting(info.getTopicId(), mFavouriteIds));
			Util.updatePraiseImage(context, holder.praise,
					Util.isIDExisting(info.getTopicId(), mPraiseIds));
			mImageLoader.DisplayImage(info.getImageA(), holder.image);
		} else
		{
			mImageLoader.loadLocalImage(info.getImageA(), holder.image);
		}
	}

	/**
	 * One instance is made per row display and is bound to that holder, info and position. It
	 * switches on the clicked view's id, so the same class serves both counts.
	 */
	private class MOnclickListener implements View.OnClickListener
	{
		private boolean isExist = false;
		private int count = 0;
		private CommonViewHolder holder;
		private FavouriteInfo info;
		private int pos;

		public MOnclickListener(CommonViewHolder holder, FavouriteInfo info, int pos)
		{
			this.holder = holder;
			this.info = info;
			this.pos = pos;
		}

		@Override
		public void onClick(View v)
		{
			count = 0;
			switch (v.getId())
			{
				case R.id.topic_praise :
					if (info != null)
					{
						isExist = Util.isIDExisting(info.getTopicId(), mPraiseIds);
						// For example, with 5 praises and the topic already praised, the count
						// becomes 4; if not yet praised, it becomes 6. A result below 0 is stored
						// as 0.
						count = info.getPraise() + (isExist ? -1 : 1);
						info.setPraise(count < 0 ? 0 : count);
						holder.praise.setText("" + info.getPraise());
						Util.updatePraiseImage(context, holder.praise, !isExist);
						if (isExist)
						{
							mPraiseIds.remove(info.getTopicId());
						} else
						{
							mPraiseIds.add(info.getTopicId());
						}
						favourites.put(pos, info);
						// 1 means the user now praises the topic, 0 means the praise was removed.
						final int praiseFlag = isExist ? 0 : 1;
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								// user_id and accessToken are sent only when user info exists; the
								// reply is only logged.
								if (userInfo != null)
								{
									params.add(new BasicNameValuePair("user_id", userInfo
											.getUserId()));
									params.add(new BasicNameValuePair("accessToken",
											userInfo.getAccessToken()));
								}
								if (info != null)
								{
									params.add(new BasicNameValuePair("topic_id", info
											.getTopicId() + ""));
								}
								params.add(new BasicNameValuePair("isPraise", praiseFlag + ""));
								String result = HttpUtil.sendRequestByPost(
										"https://topics.example/api/UserTopicRelations/setPraise", params);
								Log.i(TAG, "praise result = " + result);
							}
						}).start();
						// The toast shows the praise label followed by "+1" or "-1".
						Toast.makeText(context,
								context.getResources()
										.getString(R.string.topic_praise)
										+ ((isExist ? -1 : 1) == 1 ? "+1" : "-1"),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.topic_favourite :
					if (info != null)
					{
						isExist = Util.isIDExisting(info.getTopicId(), mFavouriteIds);
						count = info.getFavourite() + (isExist ? -1 : 1);
						info.setFavourite(count < 0 ? 0 : count);
						holder.favourite.setText("" + info.getFavourite());
						Util.updateFavouriteImage(context, holder.favourite, !isExist);
						if (isExist)
						{
							mFavouriteIds.remove(info.getTopicId());
							// Unfavouriting re-keys the map through Util.correctFavouriteIndex,
							// and its result replaces favourites; the count drops by one, so the
							// list is told and drops the row. Favouriting only rewrites this
							// position.
							favourites = Util.correctFavouriteIndex(pos, favourites);
							notifyDataSetChanged();
						} else
						{
							mFavouriteIds.add(info.getTopicId());
							favourites.put(pos, info);
						}
						// 1 means the topic is now a favourite, 0 means it was removed.
						final int favouriteFlag = isExist ? 0 : 1;
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								if (userInfo != null)
								{
									params.add(new BasicNameValuePair("user_id", userInfo
											.getUserId()));
									params.add(new BasicNameValuePair("accessToken",
											userInfo.getAccessToken()));
								}
								if (info != null)
								{
									params.add(new BasicNameValuePair("topic_id", info
											.getTopicId() + ""));
								}
								params.add(new BasicNameValuePair("isFavorite", favouriteFlag + ""));
								String result = HttpUtil.sendRequestByPost(
										"https://topics.example/api/UserTopicRelations/setFavorite", params);
								Log.i(TAG, "favourite result = " + result);
							}
						}).start();
						Toast.makeText(context,
								context.getResources()
										.getString(R.string.topic_favourite)
										+ ((isExist ? -1 : 1) == 1 ? "+1" : "-1"),
								Toast.LENGTH_SHORT).show();
					}
					break;
			}
		};
	}

	/**
	 * Fetches one topic with a blocking GET on a worker thread and posts the raw reply, together
	 * with the position and holder, to mHandler, where parsing and view updates take place.
	 */
	private class TopicTask implements Runnable
	{
		/**
		 * Checked once, before the request starts, so cancelling cannot stop a request that is
		 * already under way.
		 */
		private boolean cancel = false;
		private CommonViewHolder holder;
		private int position, mTopicId;
		private AssistDataStructure data;

		public TopicTask(int topicId, CommonViewHolder holder, int position)
		{
			this.mTopicId = topicId;
			this.holder = holder;
			this.position = position;
		}

		public void cancel()
		{
			cancel = true;
		}

		@Override
		public void run()
		{
			if (!cancel)
			{
				data = new AssistDataStructure();
				data.setIndex(position);
				data.setViewHolder(holder);
				Message msg = mHandler.obtainMessage();
				msg.what = REQUEST_TOPIC;
				StringBuilder sb = new StringBuilder();
				sb.append("https://topics.example/api/Topics/getTopic")
						.append("?").append("id=").append(mTopicId);
				data.setContent(HttpUtil.sendGetRequest(sb.toString()));
				msg.obj = data;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Built with the looper of the thread that creates the adapter, so replies are handled on that
	 * thread.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case REQUEST_TOPIC :
					AssistDataStructure data = (AssistDataStructure) msg.obj;
					if (data != null)
					{
						// If parsing returns null, the reply is dropped.
						SimpleTopicInfo mInfo = JSONUtil.parseSimpleInfo(data
								.getContent());
						if (mInfo != null)
						{
							FavouriteInfo mFavouriteInfo = favourites.get(data
									.getIndex());
							// After an unfavourite re-keys the map, a late reply may find another
							// topic at its index and is dropped.
							if (mFavouriteInfo != null
									&& mFavouriteInfo.getTopicId() == mInfo.getTopicId())
							{
								// The fresh counts go into the map as well, so later displays show
								// them even when the holder has moved on.
								mFavouriteInfo.setPraise(mInfo.getPraise());
								mFavouriteInfo.setFavourite(mInfo.getFavourite());
								favourites.put(data.getIndex(), mFavouriteInfo);
								// Only a holder that still shows this position gets the counts.
								if (mViews.get(data.getIndex()) == data.getViewHolder())
								{
									data.getViewHolder().favourite.setText(mInfo
											.getFavourite()
											+ "");
									data.getViewHolder().praise.setText(mInfo
											.getPraise()
											+ "");
								}
							}
						}
					}
					break;
			}
		};
	};

	/**
	 * Cancel all running threads .
	 */
	private void cancelThread()
	{
		// Each task's flag is read only when its run begins.
		if (mToImplementThread != null)
		{
			int size = mToImplementThread.size();
			for (int i = 0; i < size; i++)
			{
				TopicTask thread = mToImplementThread.get(i);
				if (thread != null)
				{
					thread.cancel();
				}
			}
		}
	}

	/**
	 * Displays the content of every currently visible item .
	 */
	private void reloadViews()
	{
		// The loop advances startIndex up to endIndex, so a second call without a new onScroll
		// draws nothing.
		while (startIndex < endIndex)
		{
			displayContent(mViews.get(startIndex), startIndex);
			startIndex++;
		}
	}

}
