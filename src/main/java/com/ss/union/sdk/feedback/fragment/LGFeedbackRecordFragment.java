/*
 * Lists the user's past feedback entries. onCreate logs a page-show event, and initData creates
 * the FeedbackServiceImpl used as the records api. loadData shows loading, then shows exactly one
 * of three views: a no-network card with retry, an empty view, or the list. RecordAdapter holds
 * the records and RecordViewHolder fills each row. Tapping a row opens the detail fragment with
 * the record's id under "key_feedback_id", the same key the leave-message form reads.
 */
package com.ss.union.sdk.feedback.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.TimeUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.login.sdk.callback.LGSimpleHttpRequestCallback;
import com.ss.union.sdk.feedback.api.FeedbackRecordApi;
import com.ss.union.sdk.feedback.network.impl.FeedbackServiceImpl;
import com.ss.union.sdk.feedback.bean.FeedbackRecord;
import com.ss.union.sdk.feedback.view.FeedbackHeaderView;
import com.ss.union.sdk.feedback.view.NoNetWorkCard;
import com.ss.union.sdk.event.FeedbackLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LGFeedbackRecordFragment extends FeedbackPageFragment {

    private ViewGroup container;
    private FeedbackHeaderView header;
    private ListView recordList;
    private ViewGroup emptyView;
    private NoNetWorkCard networkCard;
    private RecordAdapter adapter;
    /**
     * Assigned in initData; loadData calls it without a null check.
     */
    private FeedbackRecordApi api;


    public static LGFeedbackRecordFragment newInstance() {
        return new LGFeedbackRecordFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, String> map = new HashMap<>();
        map.put("feedback_show", "feedback_record_show");
        FeedbackLogger.logFeedback(map);
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getInstance().getLayout("lg_feedback_fragment_record");
    }

    @Override
    protected void initViews() {
        container = (ViewGroup) findView("lg_feedback_record_container");
        header = (FeedbackHeaderView) findView("lg_feedback_record_header");
        recordList = (ListView) findView("lg_feedback_record_list");
        emptyView = (ViewGroup) findView("lg_feedback_record_empty");
        networkCard = (NoNetWorkCard) findView("lg_feedback_card_no_network");

        // The adapter starts with an empty list, so the ListView has an adapter before any load
        // finishes.
        adapter = new RecordAdapter(new ArrayList<FeedbackRecord>());
        recordList.setAdapter(adapter);
        bindRootView(container);
    }

    /**
     * Each call registers a fresh retry listener; retry reruns loadData, which shows loading again
     * before the new request.
     */
    private void showNetworkError() {
        hideLoading();
        recordList.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        networkCard.setVisibility(View.VISIBLE);
        networkCard.listenRetryClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    /**
     * Used for a null list as well as an empty one.
     */
    private void showEmpty() {
        hideLoading();
        recordList.setVisibility(View.GONE);
        networkCard.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showRecords(List<FeedbackRecord> records) {
        hideLoading();
        networkCard.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        recordList.setVisibility(View.VISIBLE);
        // The scrollbar is turned off each time records are shown.
        recordList.setVerticalScrollBarEnabled(false);
        updateRecords(records);
    }
    
    /**
     * Public; does nothing until initViews has created the adapter. The list reference is handed
     * over as is.
     */
    public void updateRecords(List<FeedbackRecord> records) {
        if (adapter != null) {
            adapter.setItems(records);
        }
    }

    @Override
    protected void initData() {
        this.api = new FeedbackServiceImpl();
    }

    @Override
    protected void bindListeners() {
        header.listenBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        header.listenClose(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    @Override
    protected void loadData() {
        showLoading();
        this.api.loadRecords(new LGSimpleHttpRequestCallback<List<FeedbackRecord>>() {
            @Override
            public void onSuccess(List<FeedbackRecord> data) {
                // A null list and an empty list both lead to the empty view rather than the list.
                if (data == null || data.isEmpty()) {
                    LGFeedbackRecordFragment.this.showEmpty();
                } else {
                    LGFeedbackRecordFragment.this.showRecords(data);
                }
            }

            @Override
            public void onError(int error, String message) {
                // Logs the code and message, then shows the no-network card for any error,
                // whatever the code.
                Logger.log("Feedback", "拉取反馈记录失败: " + error + ",message=" + message);
                LGFeedbackRecordFragment.this.showNetworkError();
            }
        });
    }

    @Override
    public void handleMsg(Message msg) {

    }

    /**
     * Inner class, so it can use the fragment's getContext for inflation.
     */
    class RecordAdapter extends BaseAdapter {
        /**
         * This initial list is replaced at once by the constructor argument.
         */
        private List<FeedbackRecord> items = new ArrayList<>();

        public RecordAdapter(List<FeedbackRecord> items) {
            this.items = items;
        }

        /**
         * Keeps the caller's list reference and refreshes the ListView; later changes to that list
         * appear only after another notifyDataSetChanged.
         */
        public void setItems(List<FeedbackRecord> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids shift whenever setItems changes the order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FeedbackRecord record = items.get(position);
            RecordViewHolder holder;
            // New rows are inflated and tagged with a holder; recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(ResourceUtils.getInstance().getLayout("lg_feedback_record_item"), parent, false);
                holder = new RecordViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (RecordViewHolder) convertView.getTag();
            }
            holder.bind(record);
            return convertView;
        }
    }

    class RecordViewHolder {
        private View itemView;
        private TextView titleView;
        private TextView timeView;
        private TextView newReplyView;

        public RecordViewHolder(View view) {
            itemView = view;
            titleView = (TextView) view.findViewById(ResourceUtils.getInstance().getResourceId("id", "lg_feedback_record_title"));
            timeView = (TextView) view.findViewById(ResourceUtils.getInstance().getResourceId("id", "lg_feedback_record_time"));
            newReplyView = (TextView) view.findViewById(ResourceUtils.getInstance().getResourceId("id", "lg_feedback_record_new_reply"));
        }

        public void bind(final FeedbackRecord record) {
            try {
                // createdAt passes through TimeUtils.toMillis before it becomes a Date and is
                // formatted as yyyy-MM-dd HH:mm:ss.
                long time = TimeUtils.toMillis(record.createdAt);
                String timeStr = TimeUtils.format(new Date(time), "yyyy-MM-dd HH:mm:ss");
                timeView.setText(timeStr);
                // Both branches set visibility because rows are recycled; otherwise a reused row
                // could keep the previous record's marker.
                if (record.hasNewReply) {
                    newReplyView.setVisibility(View.VISIBLE);
                } else {
                    newReplyView.setVisibility(View.GONE);
                }
                // The row title shows the feedback content, not typeName.
                titleView.setText(record.content);

                // The listener is replaced on every bind, so a recycled row opens the record it
                // currently shows.
                itemView.setOnClickListener(
                        wrapClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only the view is hidden; record.hasNewReply stays true, so
                                // rebinding the row (e.g. after scrolling) shows the marker again
                                // until the records are reloaded.
                                newReplyView.setVisibility(View.GONE);
                                Bundle data = new Bundle();
                                data.putLong("key_feedback_id", record.feedbackId);
                                startFragment(LGUserFeedbackDetailFragment.newInstance(data));
                            }
                        })
                );
            } catch (Exception e) {
                // Any exception while binding is printed, and the row keeps whatever it showed
                // before.
                e.printStackTrace();
            }
        }
    }
}
