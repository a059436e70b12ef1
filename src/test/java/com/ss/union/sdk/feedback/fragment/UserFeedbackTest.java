/*
 * Drives the feedback dialog opened by LGSDK.openFeedback for a stored user, against the local
 * server's feedback routes. Each test first waits for the form page with its four question types
 * loaded, then moves through pages by resource id name. The pages cover submitting a thread,
 * validation toasts, the records list, a thread's detail with replies, leaving a message and the
 * unread red dot. Assertions read back what the server holds through FeedbackRoutes.thread for
 * thread 1, the first one submitted.
 */
package com.ss.union.sdk.feedback.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.game.sdk.SdkTestSupport;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.login.sdk.callback.LGSimpleHttpRequestCallback;
import com.ss.union.login.sdk.callback.LGUserFeedbackCallback;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.feedback.adapter.QuestionAdapter;
import com.ss.union.sdk.feedback.bean.LGFeedbackStatus;
import com.ss.union.sdk.feedback.view.AddPhotoCard;
import com.ss.union.stub.server.FeedbackRoutes;
import com.ss.union.stub.server.LocalServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.ss.union.game.sdk.SdkTestSupport.idleUntil;
import static com.ss.union.sdk.base.dispatch.DialogPages.click;
import static com.ss.union.sdk.base.dispatch.DialogPages.page;
import static com.ss.union.sdk.base.dispatch.DialogPages.topDialog;
import static com.ss.union.sdk.base.dispatch.DialogPages.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserFeedbackTest {

    private LocalServer server;
    private Activity activity;
    /**
     * Gathers the open callback's outcome: "ok" on success, or "fail " followed by the message on
     * failure.
     */
    private final StringBuilder opened = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.initSdk();
        // Stores a user with an open_id and a token in AppData before any test opens the dialog.
        AppData.getInstance().updateUser(User.parseUser(new JSONObject()
                .put("open_id", "player1").put("auto_login_token", "token1")), true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void openFeedback() {
        LGSDK.openFeedback(activity, new LGUserFeedbackCallback() {
            @Override
            public void onOpenSuccess() {
                opened.append("ok");
            }

            @Override
            public void onOpenFail(int code, String message) {
                opened.append("fail ").append(message);
            }
        });
        // Waiting for a count of 4 also waits for the question types to load, not merely for the
        // page to appear.
        idleUntil(() -> page(activity) instanceof LGUserFeedbackFragment
                && ((GridView) view(activity, "lg_user_feedback_question_list")).getCount() == 4);
    }

    /** Fills in the form (the first question type) and submits it; ends on the submitted screen. */
    private void submit(String content, String picture) {
        // Picks type 0 by clicking the view its adapter builds; in the first test the server
        // stores it as "账号问题".
        GridView types = (GridView) view(activity, "lg_user_feedback_question_list");
        ((QuestionAdapter) types.getAdapter()).getView(0, null, types).performClick();
        ((EditText) view(activity, "lg_user_feedback_content")).setText(content);
        // A null picture leaves the photo card untouched.
        if (picture != null) {
            ((AddPhotoCard) view(activity, "lg_user_feedback_add_photo_card")).onPicturePicked(picture);
        }
        click(activity, "lg_user_feedback_submit");
        idleUntil(() -> page(activity) instanceof LGFeedbackSubmitSuccessFragment);
    }

    /**
     * Writes a 40×30 PNG to a temp file and returns its path for the photo card.
     */
    private String picture() throws Exception {
        File file = File.createTempFile("shot", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * The toast uses its own layout, so its text is found by the id lg_common_toast_content.
     */
    private String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(ResourceUtils.getInstance().getResourceId("id", "lg_common_toast_content"))).getText().toString();
    }

    @Test
    public void submitsFeedbackWithTypeTextAndPicture() throws Exception {
        openFeedback();
        assertEquals("ok", opened.toString());
        submit("游戏启动后闪退", picture());
        assertEquals(android.view.View.VISIBLE, view(activity, "lg_user_feedback_record").getVisibility());

        JSONObject thread = FeedbackRoutes.thread(server, 1);
        assertEquals("账号问题", thread.getString("feedback_type_name"));
        assertEquals("游戏启动后闪退", thread.getString("content"));
        assertEquals(1, thread.getJSONArray("images").length());
        // The stored image url is expected to be a path to a non-empty file.
        assertTrue(new File(thread.getJSONArray("images").getJSONObject(0).getString("url")).length() > 0);
    }

    @Test
    public void refusesFormWithoutTypeOrWithShortText() {
        openFeedback();
        ((EditText) view(activity, "lg_user_feedback_content")).setText("闪退了吧");
        // Text is filled in but no type is picked, so submit shows the select-type toast.
        click(activity, "lg_user_feedback_submit");
        assertEquals(ResourceUtils.getInstance().getString("lg_feedback_select_type"), toastText());

        GridView types = (GridView) view(activity, "lg_user_feedback_question_list");
        ((QuestionAdapter) types.getAdapter()).getView(1, null, types).performClick();
        ((EditText) view(activity, "lg_user_feedback_content")).setText("闪");
        // With a type picked, a single character fails the minimum-length check, and the form
        // stays on top.
        click(activity, "lg_user_feedback_submit");
        assertEquals(ResourceUtils.getInstance().getString("lg_feedback_min_input_num"), toastText());
        assertTrue(page(activity) instanceof LGUserFeedbackFragment);
    }

    @Test
    public void recordsListOpensThreadDetailWithReplyAndMarksHelpful() throws Exception {
        openFeedback();
        submit("充值没有到账", null);
        // Adds a support reply to thread 1 after it is submitted, so its row in the records list
        // shows the new-reply marker.
        FeedbackRoutes.supportReply(server, 1, "已为您补发");

        click(activity, "lg_view_record");
        idleUntil(() -> page(activity) instanceof LGFeedbackRecordFragment
                && ((ListView) view(activity, "lg_feedback_record_list")).getCount() == 1);
        ListView records = (ListView) view(activity, "lg_feedback_record_list");
        android.view.View row = records.getAdapter().getView(0, null, records);
        assertEquals("充值没有到账", ((TextView) row.findViewById(ResourceUtils.getInstance()
                .getResourceId("id", "lg_feedback_record_title"))).getText().toString());
        assertEquals(android.view.View.VISIBLE, row.findViewById(ResourceUtils.getInstance()
                .getResourceId("id", "lg_feedback_record_new_reply")).getVisibility());

        // The detail list holds two entries: the player's text, then the reply at position 1.
        row.performClick();
        idleUntil(() -> page(activity) instanceof LGUserFeedbackDetailFragment
                && ((ListView) view(activity, "lg_user_feedback_detail_list")).getCount() == 2);
        ListView detail = (ListView) view(activity, "lg_user_feedback_detail_list");
        android.view.View reply = detail.getAdapter().getView(1, null, detail);
        assertEquals("已为您补发", ((TextView) reply.findViewById(ResourceUtils.getInstance()
                .getResourceId("id", "lg_feedback_detail_answer_content"))).getText().toString());

        click(activity, "lg_user_feedback_detail_helpful");
        // Marking the thread helpful is confirmed through the server's is_helpful flag.
        idleUntil(() -> FeedbackRoutes.thread(server, 1).optBoolean("is_helpful", false));
    }

    @Test
    public void leavesMessageOnThreadAndRefusesTooShortOne() throws Exception {
        openFeedback();
        submit("无法登录", null);
        click(activity, "lg_view_record");
        idleUntil(() -> page(activity) instanceof LGFeedbackRecordFragment
                && ((ListView) view(activity, "lg_feedback_record_list")).getCount() == 1);
        ListView records = (ListView) view(activity, "lg_feedback_record_list");
        records.getAdapter().getView(0, null, records).performClick();
        idleUntil(() -> page(activity) instanceof LGUserFeedbackDetailFragment
                && ((ListView) view(activity, "lg_user_feedback_detail_list")).getCount() == 1);
        // Keeps the dialog hosting the detail, because once the message is sent this same dialog
        // must return to the top.
        final Object detailDialog = topDialog(activity);

        click(activity, "lg_user_feedback_detail_leave_message");
        idleUntil(() -> page(activity) instanceof LGFeedbackLeaveMessageFragment);
        ((EditText) view(activity, "lg_feedback_leave_message_et")).setText("好");
        // "好" is one character, so it is refused with the min-input toast, and the thread keeps
        // zero messages.
        click(activity, "lg_feedback_leave_message_submit_btn");
        assertEquals(ResourceUtils.getInstance().getString("lg_feedback_min_input_num"), toastText());
        assertEquals(0, FeedbackRoutes.thread(server, 1).getJSONArray("messages").length());

        ((EditText) view(activity, "lg_feedback_leave_message_et")).setText("还是登录不上");
        // "还是登录不上" is 6 characters, so the counter reads "6/50".
        assertEquals("6/50", ((TextView) view(activity, "lg_feedback_leave_message_text_num")).getText().toString());
        click(activity, "lg_feedback_leave_message_submit_btn");
        // Back on the detail, the list grows from 1 entry to 2.
        idleUntil(() -> topDialog(activity) == detailDialog
                && ((ListView) view(activity, "lg_user_feedback_detail_list")).getCount() == 2);
        JSONObject message = FeedbackRoutes.thread(server, 1).getJSONArray("messages").getJSONObject(0);
        assertEquals("还是登录不上", message.getString("content"));
        // A message left by the player is stored with sender_type 2.
        assertEquals(2, message.getInt("sender_type"));
    }

    @Test
    public void unreadReplyShowsRedDotUntilThreadIsRead() throws Exception {
        openFeedback();
        submit("一直闪退", null);
        // Right after submitting there are no replies, so the dot is hidden.
        assertFalse(view(activity, "lg_user_feedback_record_reddot").isShown());
        FeedbackRoutes.supportReply(server, 1, "请更新到最新版本");
        FeedbackRoutes.supportReply(server, 1, "问题已修复");
        // Dismisses the dialog so that the second openFeedback builds the form again with the new
        // replies.
        topDialog(activity).dismissAllowingStateLoss();

        openFeedback();
        idleUntil(() -> view(activity, "lg_user_feedback_record_reddot").getVisibility() == android.view.View.VISIBLE);
        final LGFeedbackStatus[] status = new LGFeedbackStatus[1];
        LGSDK.getFeedbackStatus(new LGSimpleHttpRequestCallback<LGFeedbackStatus>() {
            @Override
            public void onSuccess(LGFeedbackStatus data) {
                status[0] = data;
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        idleUntil(() -> status[0] != null);
        // Both replies belong to one thread, giving one unread thread and two unread replies.
        assertEquals(1, status[0].unreadThreadCount);
        assertEquals(2, status[0].unreadReplyCount);

        click(activity, "lg_user_feedback_record");
        idleUntil(() -> page(activity) instanceof LGFeedbackRecordFragment
                && ((ListView) view(activity, "lg_feedback_record_list")).getCount() == 1);
        ListView records = (ListView) view(activity, "lg_feedback_record_list");
        records.getAdapter().getView(0, null, records).performClick();
        idleUntil(() -> page(activity) instanceof LGUserFeedbackDetailFragment
                && ((ListView) view(activity, "lg_user_feedback_detail_list")).getCount() == 3);
        // Opening the detail, with its text and two replies, sets the thread's unread count on the
        // server back to 0.
        assertEquals(0, FeedbackRoutes.thread(server, 1).getInt("unread"));
    }
}
