/*
 * Shows one feedback thread as a list. Position 0 binds the thread's own text, creation time and
 * images, and positions 1 onward bind thread.messages in order, offset by one. Two view types keep
 * recycled rows from reaching the wrong binder, because each type has its own layout and holder
 * class. Images for either row type go through bindImages, which hides the photo card when there
 * are none. setThread and clearSelections end in notifyDataSetChanged so the list redraws from the
 * current thread state.
 */
package com.ss.union.sdk.feedback.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.union.gamecommon.util.TimeUtils;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.sdk.feedback.bean.FeedbackImage;
import com.ss.union.sdk.feedback.bean.FeedbackMessage;
import com.ss.union.sdk.feedback.bean.FeedbackThread;
import com.ss.union.sdk.feedback.view.FlowPhotoCard;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ThreadDetailAdapter extends BaseAdapter {
    /**
     * May be null, in which case getCount reports zero rows.
     */
    private FeedbackThread thread;

    public ThreadDetailAdapter(FeedbackThread thread) {
        this.thread = thread;
    }

    public void setThread(FeedbackThread thread) {
        this.thread = thread;
        notifyDataSetChanged();
    }

    /**
     * Clears the selected highlight on every message; with a null message list nothing changes and
     * no redraw is requested.
     */
    public void clearSelections() {
        if (this.thread.messages != null) {
            Iterator<FeedbackMessage> it = this.thread.messages.iterator();
            while (it.hasNext()) {
                it.next().selected = false;
            }
            notifyDataSetChanged();
        }
    }

    public Object getItem(int position) {
        // Rows are not backed by item objects; getView binds views straight from the thread.
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Must equal the number of distinct values getItemViewType returns (0 and 1) so the list keeps
     * separate recycle pools for the two layouts.
     */
    public int getViewTypeCount() {
        return 2;
    }

    // Row 0 shows the thread itself, every following row one of its messages
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    public int getCount() {
        if (this.thread == null) {
            return 0;
        }
        if (this.thread.messages != null) {
            // Adds one row for the thread content at position 0, so 3 messages give 4 rows; with a
            // null message list only the content row is shown.
            return this.thread.messages.size() + 1;
        }
        return 1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // The list hands back a convertView only of the same view type, so each branch can cast
        // the tag to its own holder class.
        if (getItemViewType(position) == 0) {
            return getContentView(convertView, parent);
        }
        return getMessageView(position, convertView, parent);
    }

    private View getContentView(View convertView, ViewGroup parent) {
        ContentViewHolder holder;
        if (convertView == null) {
            convertView = inflate(parent, "lg_user_feedback_detail_content_item");
            holder = new ContentViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ContentViewHolder) convertView.getTag();
        }
        bindContent(holder);
        return convertView;
    }

    private void bindContent(ContentViewHolder holder) {
        holder.content.setText(this.thread.content);
        // getCreateTime is passed to Date, so it is read as milliseconds since the epoch; message
        // times use the same format.
        holder.time.setText(TimeUtils.format(new Date(this.thread.getCreateTime()), "yyyy-MM-dd HH:mm:ss"));
        bindImages(this.thread.images, holder.images);
    }

    private View getMessageView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder;
        if (convertView == null) {
            convertView = inflate(parent, "lg_user_feedback_detail_message_item");
            holder = new MessageViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }
        // Subtracts one because row 0 is the thread content; row 1 shows messages.get(0).
        bindMessage(holder, this.thread.messages.get(position - 1));
        return convertView;
    }

    private void bindMessage(MessageViewHolder holder, FeedbackMessage message) {
        // Color.parseColor reads the eight-digit form as ARGB, so selected messages get a
        // translucent tint and others get white. Setting white is needed so a recycled row drops
        // an old highlight.
        holder.rootView.setBackgroundColor(Color.parseColor(message.selected ? "#14FFCA00" : "#FFFFFF"));
        // Sender type 2 marks messages written by the current user
        holder.avatar.setImageResource(ResourceUtils.getInstance().getDrawableId(message.getSenderType() == 2 ? "lg_feedback_avatar_myself" : "lg_feedback_avatar_customer_service"));
        holder.name.setText(message.senderName);
        holder.time.setText(TimeUtils.format(new Date(message.getCreateTime()), "yyyy-MM-dd HH:mm:ss"));
        holder.content.setText(message.content);
        bindImages(message.images, holder.images);
    }

    private void bindImages(List<FeedbackImage> images, FlowPhotoCard layout) {
        // Null and empty lists both hide the card; the VISIBLE call below shows it again on a
        // recycled row that had been hidden.
        if (images == null || images.size() == 0) {
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        List<String> imgs = new ArrayList<>();
        // Only each image's url is passed to the photo card.
        for (FeedbackImage img : images) {
            imgs.add(img.url);
        }
        layout.setData(imgs);
    }

    private View inflate(ViewGroup parent, String layoutName) {
        // Inflated against the parent to get its layout params but not attached; the list attaches
        // the returned view itself.
        return LayoutInflater.from(parent.getContext()).inflate(ResourceUtils.getInstance().getLayoutId(layoutName), parent, false);
    }

    private static class ContentViewHolder {
        TextView content;
        FlowPhotoCard images;
        TextView time;

        <T extends View> T findView(View root, String idName) {
            // Resolves the id name to a numeric id through ResourceUtils, then searches under
            // root.
            return root.findViewById(ResourceUtils.getInstance().getResourceId("id", idName));
        }

        ContentViewHolder(View root) {
            this.content = (TextView) findView(root, "lg_user_feedback_detail_content_item_content");
            this.images = (FlowPhotoCard) findView(root, "lg_user_feedback_detail_content_item_image_container");
            this.time = (TextView) findView(root, "lg_user_feedback_detail_content_item_time");
        }
    }

    private static class MessageViewHolder {
        View rootView;
        ImageView avatar;
        TextView content;
        FlowPhotoCard images;
        TextView name;
        TextView time;

        <T extends View> T findView(View root, String idName) {
            return root.findViewById(ResourceUtils.getInstance().getResourceId("id", idName));
        }

        MessageViewHolder(View root) {
            // The root view is looked up by id because bindMessage paints the selection background
            // on it.
            this.rootView = findView(root, "lg_feedback_message_item_root_view");
            this.avatar = (ImageView) findView(root, "lg_feedback_detail_answer_avatar");
            this.name = (TextView) findView(root, "lg_feedback_detail_answer_name");
            this.time = (TextView) findView(root, "lg_feedback_detail_answer_time");
            this.content = (TextView) findView(root, "lg_feedback_detail_answer_content");
            this.images = (FlowPhotoCard) findView(root, "lg_feedback_detail_answer_image_container");
        }
    }
}
