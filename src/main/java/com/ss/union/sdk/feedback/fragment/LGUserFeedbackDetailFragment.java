/*
 * Shows one feedback thread, identified by the id in the fragment arguments. loadData fetches the
 * thread through FeedbackServiceImpl, gives it to ThreadDetailAdapter and keeps it in thread, so
 * that list clicks can mark a message as selected. The helpful and unhelpful buttons send a rating
 * and change their selected state only once the server accepts it. Leaving a message opens another
 * screen through DispatchActions, and the thread reloads when that screen runs the callback.
 */
package com.ss.union.sdk.feedback.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.login.sdk.callback.LGSimpleHttpRequestCallback;
import com.ss.union.sdk.base.dispatch.OperationDispatch.DispatchActions;
import com.ss.union.sdk.base.ui.ToastManager;
import com.ss.union.sdk.feedback.adapter.ThreadDetailAdapter;
import com.ss.union.sdk.feedback.bean.FeedbackThread;
import com.ss.union.sdk.feedback.network.impl.FeedbackServiceImpl;
import com.ss.union.sdk.feedback.view.FeedbackHeaderView;

/**
 * One feedback thread with its messages. The user can mark it helpful or not, and leave a
 * message (the thread reloads once it is posted).
 */
public class LGUserFeedbackDetailFragment extends FeedbackPageFragment {

    private final FeedbackServiceImpl service = new FeedbackServiceImpl();
    private FeedbackHeaderView header;
    private ListView list;
    private ThreadDetailAdapter adapter;
    private View helpfulButton;
    private View unhelpfulButton;
    private View leaveMessageButton;
    /**
     * 0 when the arguments are missing or lack the key; that 0 is still sent with every request.
     */
    private long feedbackId;
    /**
     * Set by each successful load and read by the item-click listener to map list rows to
     * messages.
     */
    private FeedbackThread thread;

    public static LGUserFeedbackDetailFragment newInstance(Bundle bundle) {
        LGUserFeedbackDetailFragment fragment = new LGUserFeedbackDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getInstance().getLayoutId("lg_fragment_user_feedback_detail");
    }

    @Override
    protected void initViews() {
        header = (FeedbackHeaderView) findView("lg_user_feedback_detail_header");
        list = (ListView) findView("lg_user_feedback_detail_list");
        helpfulButton = findView("lg_user_feedback_detail_helpful");
        unhelpfulButton = findView("lg_user_feedback_detail_unhelpful");
        leaveMessageButton = findView("lg_user_feedback_detail_leave_message");
        // Starts with no thread; setThread gives it one after each successful load.
        adapter = new ThreadDetailAdapter(null);
        list.setAdapter(adapter);
        bindRootView(findView("lg_user_feedback_detail_root_view"));
    }

    @Override
    protected void initData() {
        // The key must match the one the leave-message screen receives.
        feedbackId = getArguments() == null ? 0 : getArguments().getLong("key_feedback_id", 0);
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
        helpfulButton.setOnClickListener(wrapClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markHelpful(true);
            }
        }));
        unhelpfulButton.setOnClickListener(wrapClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markHelpful(false);
            }
        }));
        leaveMessageButton.setOnClickListener(wrapClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putLong("key_feedback_id", feedbackId);
                // The Runnable reloads the whole thread so that the newly posted message shows up;
                // the same key and id are passed on.
                DispatchActions.showLeaveMessage(getActivity(), bundle, new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                    }
                });
            }
        }));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is not mapped to a message, and each later row maps to the message one
                // index lower, for example position 3 selects messages[2].
                if (position > 0) {
                    // Other selections are cleared before the clicked message is flagged, and the
                    // list is then redrawn to show the change.
                    adapter.clearSelections();
                    thread.messages.get(position - 1).selected = true;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // The loader is hidden in both callbacks, so a load that never calls back leaves it
        // showing.
        showLoading();
        service.getThreadDetail(feedbackId, new LGSimpleHttpRequestCallback<FeedbackThread>() {
            @Override
            public void onSuccess(FeedbackThread data) {
                hideLoading();
                // Replacing thread together with the adapter's data keeps the click handler's
                // indexes in step with the rows on screen.
                thread = data;
                adapter.setThread(data);
            }

            @Override
            public void onError(int code, String message) {
                hideLoading();
                // On failure, the previously loaded thread, if any, stays on screen.
                ToastManager.getInstance().showStringRes("lg_common_toast_network_error");
            }
        });
    }

    /**
     * Both buttons change only on success, so a failed request leaves the earlier choice shown; on
     * error the server's message is toasted instead.
     */
    private void markHelpful(final boolean helpful) {
        service.setHelpful(feedbackId, helpful, new LGSimpleHttpRequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // The two buttons are set as a pair, so only the chosen one stays selected.
                helpfulButton.setSelected(helpful);
                unhelpfulButton.setSelected(!helpful);
                ToastManager.getInstance().showStringRes("lg_feedback_helpful_thanks");
            }

            @Override
            public void onError(int code, String message) {
                ToastManager.getInstance().show(message);
            }
        });
    }
}
