/*
 * Shows the result of an oral exam by posting the score handed in through the launching intent to
 * the contest server, then switching among three pre-inflated screens. While a worker thread
 * fetches the player's earlier contest info and posts the score, the evaluating screen is shown.
 * The thread reports back through mHandler, which switches to the score screen on success or to
 * the network-failed screen otherwise. The score screen compares the new rank and score with the
 * fetched info and offers sharing through a popup list, a retry that restarts the exam, and exit.
 * Resubmitting from the failure screen repeats the whole fetch-and-post sequence.
 */
package com.lanvatia.oral.xuedou;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvatia.oral.xuedou.data.MemberInfo;
import com.lanvatia.oral.xuedou.data.UserInfo;
import com.lanvatia.oral.xuedou.helper.HttpUtil;
import com.lanvatia.oral.xuedou.helper.JSONUtil;
import com.lanvatia.oral.xuedou.helper.NoTitleActivity;
import com.lanvatia.oral.xuedou.helper.Util;
import com.lanvatia.oral.xuedou.thirdparty.ShareManager;
import com.lanvatia.oral.xuedou.thirdparty.ThirdPartyUtil;
import com.lanvatia.oral.xuedou.widget.CustomPopupWindowView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamScoreActivity extends NoTitleActivity {
    private String TAG = "ExamScoreActivity";

    // 视图
    private View mScoreView;
    /**
     * Shown first, while the score is being submitted.
     */
    private View mEvalutingView;
    /**
     * Shown when the submit reply is empty, cannot be parsed, or does not report success.
     */
    private View mNetworkFailedView;

    private Button mScoreExitBtn; // 退出按钮
    private ImageView mScoreLabel; // 成绩评价标签
    private TextView mExamScoreDetail; // 考试成绩
    private ImageView mCompareRank; // 排名变化
    private TextView mCompareRankNum; // 排名变化数
    private TextView TotalRankNum; // 总排名
    private Button mShareScore; // 分享按钮
    private Button mScoreTryAgain; // 再来一次

    private Button mEvaluatingExitBtn; // 测评退出按钮
    private Button mEvalutingTryAgain; // 测评再来一次按钮

    private Button mFailedExitBtn; // 成绩提交失败退出按钮
    private Button mFailedCommitAgain; // 成绩提交失败重新提交按钮
    private Button mFailedTryAgain; // 成绩提交失败再来一次按钮

    private CustomPopupWindowView mShareList; // 自定义弹出式窗口控件
    /**
     * Filled by the worker thread from the contestant-info request before the score is posted;
     * setScoreDetailUI checks it for null before using it.
     */
    private MemberInfo mMemberInfo; // 用于保存个人成绩的信息

    /**
     * Compared with the total rank to pick the share text; it is 0 when the intent lacks the
     * extra.
     */
    private int mLimitedNum; // 排名限制人数
    private int mTotalScores; // 总分
    private int mLatestRank; // 最新排名
    private int mIntCompareRankNum; // 排名变化量
    private int mIntTotalRankNum; // 总排名
    /**
     * onCreate overwrites this with the intent extra, which defaults to 0 there, so -1 only lasts
     * until then.
     */
    private int mCompetitionId = -1; // 考试ID
    private boolean isRecordBreaking = false; // 当前成绩是否破记录

    private final int COMMIT_FAILED = 0; // 提交失败
    private final int COMMIT_OK = 1; // 提交成功

    // handler，用于处理成绩提交结果
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case COMMIT_FAILED:// 当成绩提交失败时，显示网络失败提示
                changeToNetworkFailedView();
                break;

            case COMMIT_OK:// 成绩提交成功
                // arg1 carries the rank from the submit reply, and it becomes both the latest rank
                // and the total rank shown.
                mLatestRank = msg.arg1;
                mIntTotalRankNum = mLatestRank;
                changeToScoresView();
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater mFlater = LayoutInflater.from(this);

        // 初始化成绩显示、提示提交界面以及网络错误提示界面
        mScoreView = mFlater.inflate(R.layout.exam_score_layout, null);
        mEvalutingView = mFlater.inflate(R.layout.oral_evaluting_scores, null);
        mNetworkFailedView = mFlater.inflate(R.layout.oral_evaluate_failed,
                null);

        // 设置提示提交界面
        setContentView(mEvalutingView);

        // 初始化控件
        init();

        Intent it = getIntent();

        if (it != null) {
            // Missing extras read as 0.
            mCompetitionId = it.getIntExtra("CompetitionId", 0);
            mTotalScores = it.getIntExtra("TotalScores", 0);
            mLimitedNum = it.getIntExtra("LimitedNum", 0);
        }

        // 提交成绩到服务器
        commitScores();
    }

    private void init() {
        // 获取各个控件实例
        mScoreExitBtn = (Button) mScoreView.findViewById(R.id.mExitBtn);
        mScoreExitBtn.setOnClickListener(mButtonOnClickListener);

        mShareScore = (Button) mScoreView.findViewById(R.id.mShareScore);
        mShareScore.setOnClickListener(mButtonOnClickListener);

        mScoreTryAgain = (Button) mScoreView.findViewById(R.id.mTryAgain);
        mScoreTryAgain.setOnClickListener(mButtonOnClickListener);

        mScoreLabel = (ImageView) mScoreView.findViewById(R.id.mScoreLabel);
        mCompareRank = (ImageView) mScoreView.findViewById(R.id.mCompareRank);
        mExamScoreDetail = (TextView) mScoreView
                .findViewById(R.id.mExamScoreDetail);
        mCompareRankNum = (TextView) mScoreView
                .findViewById(R.id.mCompareRankNum);
        TotalRankNum = (TextView) mScoreView.findViewById(R.id.TotalRankNum);

        mEvaluatingExitBtn = (Button) mEvalutingView
                .findViewById(R.id.mExitBtn);

        mEvaluatingExitBtn.setOnClickListener(mButtonOnClickListener);

        mEvalutingTryAgain = (Button) mEvalutingView
                .findViewById(R.id.mEvalutingTryAgain);

        mEvalutingTryAgain.setOnClickListener(mButtonOnClickListener);

        // Each layout has its own button with the mExitBtn id, so one case in the listener handles
        // exit on every screen.
        mFailedExitBtn = (Button) mNetworkFailedView.findViewById(R.id.mExitBtn);
        mFailedExitBtn.setOnClickListener(mButtonOnClickListener);
        mFailedCommitAgain = (Button) mNetworkFailedView
                .findViewById(R.id.mCommitAgain);
        mFailedCommitAgain.setOnClickListener(mButtonOnClickListener);
        mFailedTryAgain = (Button) mNetworkFailedView
                .findViewById(R.id.mFailedTryAgain);
        mFailedTryAgain.setOnClickListener(mButtonOnClickListener);
    }

    // 提交成绩
    private void commitScores() {
        // Read on the calling thread and captured by the worker, which uses the same token and
        // openId for both requests.
        final UserInfo info = Util.getUserInfo(this);

        new Thread(new Runnable() {

            @Override
            public void run() {
                // 预获取个人信息，用于获取排名
                StringBuilder sb = new StringBuilder();

                sb.append("https://contest.example/api/Competition/getContestantInfo").append("?accessToken=")
                        .append(info.getAccessToken()).append("&openId=")
                        .append(info.getOpenId()).append("&competition_id=")
                        .append(mCompetitionId);
                // This is a blocking network call, hence the separate thread. The parsed info is
                // stored before the score is posted, so it is in place when COMMIT_OK reaches
                // setScoreDetailUI.
                String details = HttpUtil.sendGetRequest(sb.toString());
                mMemberInfo = JSONUtil.parseMemberInfo(details);

                // 提交成绩
                List<NameValuePair> params = new ArrayList<NameValuePair>();

                params.add(new BasicNameValuePair("accessToken", info
                        .getAccessToken()));
                params.add(new BasicNameValuePair("openId", info.getOpenId()));
                params.add(new BasicNameValuePair("competition_id", ""
                        + mCompetitionId));
                // The competition id and the score are sent as string form fields.
                params.add(new BasicNameValuePair("score", "" + mTotalScores));

                String result = HttpUtil.sendRequestByPost(
                        "https://contest.example/api/Competition/updateContestantScore", params);

                // Only status true with a "json" object sends COMMIT_OK. Status false, an empty
                // reply, a missing status or json, or a parse error sends COMMIT_FAILED, so the
                // failure view offers to commit again.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject root = new JSONObject(result);

                        if (!root.isNull("status")) {
                            boolean status = root.getBoolean("status");

                            if (status) {// 提交成功
                                if (!root.isNull("json")) {
                                    JSONObject json = root.getJSONObject("json");
                                    // optInt gives 0 when rank is absent, so a success reply
                                    // without it shows rank 0.
                                    int rank = json.optInt("rank");

                                    Message msg = mHandler.obtainMessage(COMMIT_OK);
                                    msg.arg1 = rank;
                                    mHandler.sendMessage(msg);
                                } else {
                                    mHandler.sendEmptyMessage(COMMIT_FAILED);
                                }
                            } else {// 提交失败
                                mHandler.sendEmptyMessage(COMMIT_FAILED);
                            }
                        } else {
                            mHandler.sendEmptyMessage(COMMIT_FAILED);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(COMMIT_FAILED);
                    }
                } else {
                    mHandler.sendEmptyMessage(COMMIT_FAILED);
                }
            }
        }).start();
    }

    // 切换到成绩显示的界面
    private void changeToScoresView() {
        setContentView(mScoreView);
        setScoreDetailUI();
    }

    // 切换到网络错误界面
    private void changeToNetworkFailedView() {
        setContentView(mNetworkFailedView);
    }

    // 设置成绩显示各个控件的显示效果
    private void setScoreDetailUI() {
        if (mMemberInfo != null) {
            // A positive value means the rank number fell, which is a move up: a previous rank of
            // 10 and a new rank of 7 give +3. Without member info the value keeps its last
            // setting, which starts at 0.
            mIntCompareRankNum = mMemberInfo.getCurrentRank() - mLatestRank;
            // The comparison is strict: a score of 85 against a top record of 85 is not a record,
            // but 86 is.
            isRecordBreaking = mTotalScores > mMemberInfo.getTopRecord();
        }

        if (isRecordBreaking) {
            mScoreLabel.setImageResource(R.drawable.result_improve);
            mShareScore.setText(getString(R.string.exam_share));
        } else {
            mScoreLabel.setImageResource(R.drawable.result_come_on);
            mShareScore.setText(getString(R.string.come_on));
        }

        mExamScoreDetail.setText("" + mTotalScores);
        TotalRankNum.setText(getString(R.string.total_rank_number,
                mIntTotalRankNum));

        // Zero counts as improvement here and takes the rank_improve icon.
        if (mIntCompareRankNum < 0) {
            mCompareRank.setImageResource(R.drawable.rank_come_on);
        } else {
            mCompareRank.setImageResource(R.drawable.rank_improve);
        }

        // Only a positive change gets an explicit plus sign, so +3 shows as "+3", while -2 and 0
        // are passed as the plain int.
        if (mIntCompareRankNum > 0) {
            mCompareRankNum.setText(getString(R.string.rank_number, "+"
                    + mIntCompareRankNum));
        } else {
            mCompareRankNum.setText(getString(R.string.rank_number,
                    mIntCompareRankNum));
        }
    }

    // 分享成绩
    private void shareScores(Button v, String content) {
        // A new popup is built on each share click and carries the text chosen by rank. The field
        // keeps the latest popup so the share callback can dismiss it.
        mShareList = new CustomPopupWindowView(this, new ShareItemClick(content));

        mShareList.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        mShareList.update();
    }

    // 重新回到OralEvaluateActivity
    private void restartOralExam() {
        Intent it = new Intent();
        // Only the competition id is passed on. finish removes this screen, so Back does not
        // return to the old result.
        it.putExtra("CompetitionId", mCompetitionId);
        it.setClass(this, OralEvaluateActivity.class);
        startActivity(it);
        finish();
    }

    private View.OnClickListener mButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.mExitBtn:
                ExamScoreActivity.this.finish();
                break;

            case R.id.mShareScore:
                // 排名在前mLimitedNum之内
                if (mIntTotalRankNum <= mLimitedNum) {
                    shareScores((Button) v,
                            getString(R.string.oral_share_in_rank));
                } else {
                    shareScores((Button) v,
                            getString(R.string.oral_share_out_rank));
                }

                break;

            case R.id.mTryAgain:
                restartOralExam();
                break;

            case R.id.mCommitAgain:
                // Reruns the full fetch and submit; the failure screen stays visible until the
                // handler receives the new result.
                commitScores();
                break;

            case R.id.mEvalutingTryAgain:
            case R.id.mFailedTryAgain:
                restartOralExam();
                break;
            }
        }
    };

    // 内部类，实现分享列表点击事件
    class ShareItemClick implements AdapterView.OnItemClickListener {
        private String content;
        /**
         * Each popup's listener creates its own social service controller.
         */
        private UMSocialService controller = ThirdPartyUtil
                .createSocialService();

        public ShareItemClick(String content) {
            this.content = content;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            Log.i(TAG, "viewId = " + view.getId() + ";id  =" + id);

            SHARE_MEDIA media = null;
            // Positions follow the popup list's order. Any other position leaves media null, and
            // the click then does nothing.
            switch (position) {
            case 0:// 新浪微博
                media = SHARE_MEDIA.SINA;
                break;
            case 1:// 微信朋友圈
                media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case 2:// QQ空间
                media = SHARE_MEDIA.QZONE;
                break;
            }

            if (null != media) {
                controller.getConfig().closeToast();
                // The content goes through ShareManager first; then the controller's directShare
                // posts to the same platform and reports back through the listener below.
                ShareManager.share(ExamScoreActivity.this, media, content);
                controller.directShare(ExamScoreActivity.this, media,
                        new SocializeListeners.SnsPostListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onComplete(SHARE_MEDIA platform,
                                    int eCode, SocializeEntity entity) {
                                // Code 200 shows a success toast and closes the popup. Code 40000
                                // is ignored silently. Any other code is logged and shows a
                                // failure toast, with an extra note appended for -101, and the
                                // popup stays open.
                                if (eCode == 200) {
                                    Toast.makeText(ExamScoreActivity.this,
                                            "分享成功", Toast.LENGTH_SHORT).show();
                                    mShareList.dismiss();
                                } else if (eCode != 40000) {
                                    Log.e(TAG, "Share error code :" + eCode);
                                    String eMsg = "";
                                    if (eCode == -101) {
                                        eMsg = ",没有授权";
                                    }
                                    Toast.makeText(ExamScoreActivity.this,
                                            "分享失败" + eMsg, Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }

                        });
            }
        }
    }
}
