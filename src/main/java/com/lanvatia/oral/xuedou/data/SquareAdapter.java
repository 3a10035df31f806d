/*
 * Binds topic rows in a ListView from a map of TopicInfo keyed by position, and holds back network
 * work until the list is idle. The scroll listener records the visible range and sets isFromNet.
 * While the list scrolls, it cancels pending TopicTask threads, and display loads only local
 * images. When the list goes idle, it rebinds the visible rows, which starts one TopicTask per row
 * to fetch fresh counts and loads each image from the network. Each TopicTask posts its result to
 * mHandler, which updates the shared TopicInfo and, if the holder still shows that position, the
 * row. Click listeners toggle favourite or praise locally and in the id sets, then send the change
 * in a background POST.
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

public class SquareAdapter extends BaseAdapter {
    
    private String TAG = "SquareAdapter";
    
    private Context context;
    
    private LayoutInflater inflater;
    
    /**
     * Topics keyed by list position; getCount returns the map's size, so getView expects keys from
     * 0 to size-1. The handler and the click listeners change these TopicInfo objects in place.
     */
    private HashMap<Integer, TopicInfo> mTopics;

    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that builds
     * the adapter; TopicTask threads post here so view updates happen on that thread.
     */
    private Handler mHandler;

    private final int REQUEST_TOPIC = 0;
    
    private CustomImageLoader mImageLoader;
    
    private UserInfo userInfo;
    
    /**
     * Visible range [startIndex, endIndex) from the last onScroll; reloadViews advances startIndex
     * up to endIndex, so after a reload the range stays empty until the next scroll event.
     */
    private int startIndex;
    private int endIndex;
    
    /**
     * Topic ids the user has favourited or praised, shared with the caller; the click listener
     * adds and removes ids, and display reads them to choose the icons.
     */
    private Set<Integer> mFavouriteIds;
    private Set<Integer> mPraiseIds;
    
    /**
     * Tasks started since the last cancelThread; cancelThread flags all of them and then empties
     * the list.
     */
    private List<TopicTask> mToImplementThread;
    
    /**
     * True while the list is idle, when display starts network work; false while scrolling, when
     * only local images load.
     */
    private boolean isFromNet = true;
    
    /**
     * Which holder currently shows each position; getView writes it, and reloadViews and the
     * handler read it.
     */
    private HashMap<Integer, CommonViewHolder> mViews;
    
    @SuppressLint("UseSparseArrays")
    public SquareAdapter(Context c, ListView list, 
            HashMap<Integer, TopicInfo> topics, Set<Integer> favouriteIds, Set<Integer> praiseIds) {
        this.context = c;
        inflater = LayoutInflater.from(c);
        mTopics = topics;
        mImageLoader = new CustomImageLoader(c);
        
        mFavouriteIds = favouriteIds;
        mPraiseIds = praiseIds;
        
        mViews = new HashMap<Integer, CommonViewHolder>();

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                case REQUEST_TOPIC:
                    // msg.obj is the AssistDataStructure a TopicTask filled in: the row position,
                    // the holder the task was started for, and the raw GET response.
                    AssistDataStructure data = (AssistDataStructure)msg.obj;
                    if (data != null) {
                        // A null parse result leaves both the stored counts and the row unchanged.
                        SimpleTopicInfo mInfo = JSONUtil.parseSimpleInfo(data.getContent());
                        if (mInfo != null) {
                            // Updates the same TopicInfo the row binds from, so later rebinds show
                            // the fetched counts. The row shows them only if its holder still
                            // shows this position.
                            TopicInfo mTopicInfo = mTopics.get(data.getIndex());
                            if (mTopicInfo != null) {
                                mTopicInfo.setPraise(mInfo.getPraise());
                                mTopicInfo.setFavourite(mInfo.getFavourite());
                                mTopics.put(data.getIndex(), mTopicInfo);
                                if (mViews.get(data.getIndex()) == data.getViewHolder()) {
                                    data.getViewHolder().favourite.setText(""+mInfo.getFavourite());
                                    data.getViewHolder().praise.setText(""+mInfo.getPraise());
                                }
                            }
                        }
                    }
                    break;
                }
            }
        };
        
        // Replaces any scroll listener already set on the list.
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load from the network only while the list is idle
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // Set before reloadViews so display takes the network branch for each visible
                    // row.
                    isFromNet = true;
                    reloadViews();
                    break;
                default:
                    // Cleared before cancelling so rows bound during the scroll start no new
                    // tasks.
                    isFromNet = false;
                    cancelThread();
                    break;
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Example: firstVisibleItem 5, visibleItemCount 4 and totalItemCount 8 give
                // endIndex 9, clamped to 8, so reloadViews later rebinds positions 5, 6 and 7.
                startIndex = firstVisibleItem;
                endIndex = firstVisibleItem+visibleItemCount;
                if (endIndex > totalItemCount) {
                    endIndex = totalItemCount;
                }
            }
        });
        
        mToImplementThread = new ArrayList<TopicTask>();
    }
    
    /**
     * Flags each pending task and empties the list; a task that has already passed its cancel
     * check in run still fetches and posts its result.
     */
    private void cancelThread() {
        int size;
        TopicTask thread;
        if (mToImplementThread != null) {
            size = mToImplementThread.size();
        } else {
            return;
        }
        for (int i=0;i<size;i++) {
            thread = mToImplementThread.get(i);
            if (thread != null) {
                thread.setCancel();
            }
        }
        mToImplementThread.clear();
    }
    
    /**
     * Rebinds each position in the visible range with the holder and topic recorded for it;
     * display skips a position whose holder or topic is null. This uses up startIndex, so a second
     * call with no scroll event in between does nothing.
     */
    private void reloadViews() {
        while(startIndex < endIndex) {
            display(mViews.get(startIndex), mTopics.get(startIndex), startIndex);
            startIndex++;
        }
    }
    
    @Override
    public int getCount() {
        // With a null map the list is empty.
        int size = 0;
        if (mTopics != null) {
            Log.i("Count", "getCount() size = " + mTopics.size());
            size = mTopics.size();
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        return mTopics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopicInfo info = mTopics.get(position);
        Log.i(TAG, "pos = "+position+";url = "+info.getImageA());
        CommonViewHolder holder;
        // A new row finds its child views once and stores them in its tag; a recycled row reuses
        // the stored holder.
        if (convertView == null) {
            holder= new CommonViewHolder();
            
            convertView = inflater.inflate(R.layout.square_list_item, null);
            holder.image = (ImageView)convertView.findViewById(R.id.square_topic_image);
            holder.title = (TextView)convertView.findViewById(R.id.square_topic_title_tv);
            holder.introduction = (TextView)convertView.findViewById(R.id.square_topic_introduction_tv);
            holder.favourite = (TextView)convertView.findViewById(R.id.topic_favourite);
            holder.praise = (TextView)convertView.findViewById(R.id.topic_praise);
            
            convertView.setTag(holder);
        } else {
            holder = (CommonViewHolder) convertView.getTag();
        }
        // Remembers which holder shows this position, for reloadViews; a recycled holder
        // leaves its old position.
        mViews.values().remove(holder);
        mViews.put(position, holder);
        display(holder, info, position);
        return convertView;
    }
    
    /**
     * Always rewrites the text fields, so a recycled row never keeps another topic's text. Only
     * while isFromNet is true does it start a TopicTask, load the image from the network, attach
     * new click listeners and set the icons from the id sets. While scrolling it loads the image
     * locally and keeps the listeners and icons from the row's last idle bind.
     */
    private void display(CommonViewHolder holder, TopicInfo info, int pos) {
        if (info != null && holder != null) {
            holder.title.setText(info.getTitle());
            holder.introduction.setText(info.getIntroduction());
            holder.favourite.setText(""+info.getFavourite());
            holder.praise.setText(""+info.getPraise());
            if (isFromNet) {
                // Added to the list before start so a scroll that begins now can cancel it.
                TopicTask thread = new TopicTask(info.getTopicId(), holder, pos);
                mToImplementThread.add(thread);
                thread.start();
                mImageLoader.DisplayImage(info.getImageA(), holder.image);
                holder.favourite.setOnClickListener(new MOnclickListener(holder, info));
                holder.praise.setOnClickListener(new MOnclickListener(holder, info));
                Util.updateFavouriteImage(context, holder.favourite, 
                        Util.isIDExisting( info.getTopicId(), mFavouriteIds));
                Util.updatePraiseImage(context, holder.praise, 
                        Util.isIDExisting(info.getTopicId(), mPraiseIds));
            } else {
                mImageLoader.loadLocalImage(info.getImageA(), holder.image);
            }
        }
    }
    
    /**
     * Toggles favourite or praise for one topic, by the id of the clicked view: first on screen
     * and in the shared id sets, then on the server.
     */
    private class MOnclickListener implements View.OnClickListener {
        
        private CommonViewHolder holder;
        private boolean isExist = false;
        private TopicInfo info;
        private int count;
        public MOnclickListener(CommonViewHolder holder, TopicInfo info) {
            this.holder = holder;
            this.info = info;
        }
        
        @Override
        public void onClick(View v) {
            // Read on every click, so a login done after the row was bound is seen; with no user
            // it opens the login flow and changes nothing.
            userInfo = Util.getUserInfo(context);
            if (userInfo == null) {
                Util.startThirdLogin(context);
                return;
            } else {
                count = 0;
                switch(v.getId()) {
                case R.id.topic_favourite:
                    if (info != null) {
                        // isExist tells whether the topic is already favourited, which decides
                        // between removing and adding.
                        isExist = Util.isIDExisting(info.getTopicId(), mFavouriteIds);
                    } else {
                        return;
                    }
                    // Example: favourite 5 and already favourited gives 4; favourite 0 and already
                    // favourited gives -1, floored to 0.
                    count = info.getFavourite() + (isExist?-1:1);
                    if (count < 0) {
                        count = 0;
                    }
                    info.setFavourite(count);
                    holder.favourite.setText(""+info.getFavourite());
                    Util.updateFavouriteImage(context, holder.favourite, !isExist);
                    if (isExist) {
                        mFavouriteIds.remove(info.getTopicId());
                    } else {
                        mFavouriteIds.add(info.getTopicId());
                    }
                    // update network
                    final int favouriteFlag = isExist ? 0 : 1;
                    // The POST runs off the UI thread and its result is only logged, so the local
                    // change stays whatever the server answers.
                    new Thread(new Runnable() {
                        
                        @Override
                        public void run() {
                            List<NameValuePair> params = new ArrayList<NameValuePair>(); 
                            params.add(new BasicNameValuePair("user_id", userInfo.getUserId())); 
                            params.add(new BasicNameValuePair("accessToken", userInfo.getAccessToken()));
                            if (info != null) {
                                params.add(new BasicNameValuePair("topic_id", ""+info.getTopicId()));
                            }
                            params.add(new BasicNameValuePair("isFavorite",favouriteFlag+""));
                            String result = HttpUtil.sendRequestByPost("https://app.example/api/UserTopicRelations/setFavorite", params);
                            Log.i(TAG, "favourite result = "+result);
                        }
                    }).start();
                    // Shows the label followed by -1 when removing and +1 when adding.
                    Toast.makeText(context, 
                            context.getResources().getString(R.string.topic_favourite)+(isExist?"-1":"+1"), 
                            Toast.LENGTH_SHORT).show();
                    break;
                case R.id.topic_praise:
                    if (info != null) {
                        isExist = Util.isIDExisting(info.getTopicId(), mPraiseIds);
                    } else {
                        return;
                    }
                    // Same rule as favourite: praise 3 and already praised gives 2, not yet
                    // praised gives 4, and the count never goes below 0.
                    count = info.getPraise() + (isExist?-1:1);
                    if (count < 0) {
                        count = 0;
                    }
                    info.setPraise(count);
                    holder.praise.setText(""+info.getPraise());
                    Util.updatePraiseImage(context, holder.praise, !isExist);
                    if (isExist) {
                        mPraiseIds.remove(info.getTopicId());
                    } else {
                        mPraiseIds.add(info.getTopicId());
                    }
                    // update network
                    final int praiseFlag = isExist ? 0 : 1;
                    new Thread(new Runnable() {
                        
                        @Override
                        public void run() {
                            List<NameValuePair> params = new ArrayList<NameValuePair>(); 
                            params.add(new BasicNameValuePair("user_id", userInfo.getUserId())); 
                            params.add(new BasicNameValuePair("accessToken", userInfo.getAccessToken()));
                            if (info != null) {
                                params.add(new BasicNameValuePair("topic_id", ""+info.getTopicId()));
                            }
                            params.add(new BasicNameValuePair("isPraise",praiseFlag+""));
                            String result = HttpUtil.sendRequestByPost("https://app.example/api/UserTopicRelations/setPraise", params);
                            Log.i(TAG, "praise result = "+result);
                        }
                    }).start();
                    Toast.makeText(context, 
                            context.getResources().getString(R.string.topic_praise)+(isExist?"-1":"+1"), 
                            Toast.LENGTH_SHORT).show();
                // The praise case has no break and runs on into this default, which only breaks.
                default:
                    break;
                }
            }
        }
    }
    
    /**
     * Fetches one topic's current counts on its own thread and hands the response, with its
     * position and holder, to mHandler.
     */
    private class TopicTask extends Thread {
        private int mTopicId;
        private CommonViewHolder holder;
        private int position;
        private AssistDataStructure data;
        private boolean cancel = false;
        
        public TopicTask(int id, CommonViewHolder holder, int position) {
            this.mTopicId = id;
            this.holder = holder;
            this.position = position;
        }
        
        public void setCancel() {
            cancel = true;
        }
        
        @Override
        public void run() {
            // The cancel flag is checked only here, before the request; a setCancel after this
            // point stops neither the fetch nor the message.
            if (!cancel) {
                data = new AssistDataStructure();
                data.setIndex(position);
                data.setViewHolder(holder);
                // Obtained from mHandler, so the message is delivered to it.
                Message msg = mHandler.obtainMessage();
                msg.what = REQUEST_TOPIC;
                StringBuilder sb = new StringBuilder();
                sb.append("https://app.example/api/Topics/getTopic").append("?").append("id=").append(mTopicId);
                // The GET blocks this worker thread, not the UI thread; the handler parses the
                // response.
                data.setContent(HttpUtil.sendGetRequest(sb.toString()));
                msg.obj = data;
                mHandler.sendMessage(msg);
            } 
        }
    }

}
