/*
 * Adapter over a map of TopicInfo keyed by position that inflates the same row layout as
 * SquareAdapter, but its getView only creates or reuses a ViewHolder and fills in the image field.
 * It reads no topic data when binding. The user info is read once in the constructor and kept for
 * the adapter's lifetime. Its click listener follows the same favourite/praise toggle as
 * SquareAdapter: change the count, floor it at zero, update the row and the shared id sets, then
 * POST the change on a new thread.
 */
package com.lanvatia.oral.xuedou.data;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvatia.oral.xuedou.R;
import com.lanvatia.oral.xuedou.helper.HttpUtil;
import com.lanvatia.oral.xuedou.helper.Util;
import com.lanvatia.oral.xuedou.imageloader.CustomImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SquarePullToRefreshAdapter extends BaseAdapter {
    
    private String TAG = "SquarePullToRefreshAdapter";
    
    private Context context;
    
    private LayoutInflater inflater;
    
    /**
     * Only its size is used, by getCount.
     */
    private HashMap<Integer, TopicInfo> mTopics;
    
    private CustomImageLoader mImageLoader;
    
    /**
     * Read once at construction; onClick tests this field and does not fetch the user again.
     */
    private UserInfo userInfo;
    
    /**
     * Shared with the caller; the click listener adds and removes topic ids in these sets.
     */
    private Set<Integer> mFavouriteIds;
    private Set<Integer> mPraiseIds;
    
    private ListView mListView;
    
    /**
     * Holds a row's child views in the row's tag, so a recycled row skips findViewById.
     */
    static class ViewHolder {
        
        private TextView title;
        
        private TextView introduction;
        
        private ImageView image;
        
        private TextView favourite;
        
        private TextView praise;
        
    }

    public SquarePullToRefreshAdapter(Context c, 
            HashMap<Integer, TopicInfo> topics, Set<Integer> favouriteIds, 
            Set<Integer> praiseIds) {
        this.context = c;
        inflater = LayoutInflater.from(c);
        mTopics = topics;
        mImageLoader = new CustomImageLoader(c);
        
        userInfo = Util.getUserInfo(c);
        
        mFavouriteIds = favouriteIds;
        mPraiseIds = praiseIds;
        
    }
    
    @Override
    public int getCount() {
        // With no map the adapter reports 10 rows.
        return mTopics != null ? mTopics.size() : 10;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.i(TAG, "pos = "+position);
        ViewHolder holder;
        // A new row is inflated and given a holder in its tag; a recycled row takes its holder
        // from the tag.
        if (convertView == null) {
            holder= new ViewHolder();
            
            convertView = inflater.inflate(R.layout.square_list_item, null);
            holder.image = (ImageView)convertView.findViewById(R.id.square_topic_image);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A row that was just inflated has not been laid out yet, so both sizes log as 0 at first.
        Log.i("HW", "width = "+convertView.getWidth()+";height = "+convertView.getHeight());
        return convertView;
    }
    
    /**
     * Toggles favourite or praise for one topic, by the id of the clicked view, on screen, in the
     * id sets and then on the server.
     */
    private class MOnclickListener implements View.OnClickListener {
        
        private ViewHolder holder;
        private boolean isExist = false;
        private TopicInfo info;
        private int count;
        public MOnclickListener(ViewHolder holder, TopicInfo info) {
            this.holder = holder;
            this.info = info;
        }
        
        @Override
        public void onClick(View v) {
            // With no user from construction it opens the login flow and changes nothing.
            if (userInfo == null) {
                Util.startThirdLogin(context);
                return;
            } else {
                count = 0;
                switch(v.getId()) {
                case R.id.topic_favourite:
                    if (info != null) {
                        isExist = Util.isIDExisting(info.getTopicId(), mFavouriteIds);
                    } else {
                        return;
                    }
                    // Example: favourite 3 and already favourited gives 2; favourite 0 and already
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
                    new Thread(new Runnable() {
                        
                        @Override
                        public void run() {
                            List<NameValuePair> params = new ArrayList<NameValuePair>(); 
                            params.add(new BasicNameValuePair("user_id", userInfo.getUserId())); 
                            params.add(new BasicNameValuePair("accessToken", userInfo.getAccessToken()));
                            if (info != null) {
                                params.add(new BasicNameValuePair("topic_id", ""+info.getTopicId()));
                            }
                            // The flag is taken from isExist when the thread runs: 1 for adding, 0
                            // for removing.
                            params.add(new BasicNameValuePair("isFavorite",(isExist?0:1)+""));
                            String result = HttpUtil.sendRequestByPost("https://app.example/api/UserTopicRelations/setFavorite", params);
                            Log.i(TAG, "favourite result = "+result);
                        }
                    }).start();
                    Toast.makeText(context, 
                            context.getResources().getString(R.string.topic_favourite)+(isExist?"-1":"+1"), 
                            Toast.LENGTH_SHORT).show();
                    break;
                // Same steps as the favourite case, applied to the praise count and praise ids.
                case R.id.topic_praise:
                    if (info != null) {
                        isExist = Util.isIDExisting(info.getTopicId(), mPraiseIds);
                    } else {
                        return;
                    }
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
                    new Thread(new Runnable() {
                        
                        @Override
                        public void run() {
                            List<NameValuePair> params = new ArrayList<NameValuePair>(); 
                            params.add(new BasicNameValuePair("user_id", userInfo.getUserId())); 
                            params.add(new BasicNameValuePair("accessToken", userInfo.getAccessToken()));
                            if (info != null) {
                                params.add(new BasicNameValuePair("topic_id", ""+info.getTopicId()));
                            }
                            params.add(new BasicNameValuePair("isPraise",(isExist?0:1)+""));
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
}
