/*
 * Shows a list of question strings as single-selection rows in a list widget. Rows are inflated
 * from layout and id names that ResourceUtils resolves at runtime. A view holder stored as the row
 * tag avoids repeating those lookups when a row is recycled. Tapping a row stores its position and
 * calls notifyDataSetChanged so every visible row is rebound, which restyles both the new and the
 * old selection, and the registered item-click listener is then told. setQuestions replaces the
 * list but leaves selectedPosition as it was.
 */
package com.ss.union.sdk.feedback.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceUtils;

import java.util.List;

public class QuestionAdapter extends BaseAdapter {
    private Context context;
    private AdapterView.OnItemClickListener itemClickListener;
    private LayoutInflater inflater;
    private List<String> questions;
    /**
     * -1 means nothing is selected: getSelectedQuestion returns null for it, and getView never
     * matches it because positions start at 0.
     */
    private int selectedPosition = -1;
    private Typeface typeface;

    public QuestionAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The font is looked up by name, and any Throwable from that lookup falls back to the
        // platform default so that construction goes on.
        try {
            this.typeface = ResourcesCompat.getFont(context, ResourceUtils.getInstance().getResourceId("font", "pingfang_medium"));
        } catch (Throwable e) {
            this.typeface = Typeface.DEFAULT;
        }
    }

    public void setQuestions(List<String> questions) {
        this.questions = questions;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public String getSelectedQuestion() {
        // Covers both the unset -1 and an index left over from a longer list after setQuestions;
        // for example, position 5 with a new 3-item list gives null rather than an exception.
        if (this.selectedPosition < 0 || this.selectedPosition >= getCount()) {
            return null;
        }
        return (String) getItem(this.selectedPosition);
    }

    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setQuestions is
        // called.
        return this.questions == null ? 0 : this.questions.size();
    }

    public Object getItem(int position) {
        // Has no null check, so call it only with positions below getCount, which is 0 while
        // questions is null.
        return this.questions.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        QuestionViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(ResourceUtils.getInstance().getResourceId("layout", "lg_item_user_feedback_question"), parent, false);
            holder = new QuestionViewHolder();
            holder.container = convertView.findViewById(ResourceUtils.getInstance().getResourceId("id", "id_item_user_feedback_question_container"));
            holder.content = (TextView) convertView.findViewById(ResourceUtils.getInstance().getResourceId("id", "id_item_user_feedback_question_content"));
            convertView.setTag(holder);
        } else {
            holder = (QuestionViewHolder) convertView.getTag();
        }
        String question = this.questions.get(position);
        if (question != null) {
            holder.content.setText(question);
        }
        // Both branches set typeface, colour and background because a recycled row may still carry
        // the selected styling from another position.
        if (position == this.selectedPosition) {
            holder.content.setTypeface(this.typeface);
            holder.content.setTextColor(Color.parseColor("#FF9900"));
            holder.container.setBackgroundResource(ResourceUtils.getInstance().getResourceId("drawable", "lg_bg_user_feedback_question_type_select"));
        } else {
            holder.content.setTypeface(Typeface.DEFAULT);
            holder.content.setTextColor(Color.parseColor("#333333"));
            holder.container.setBackgroundResource(ResourceUtils.getInstance().getResourceId("drawable", "lg_bg_user_feedback_question_type_normal"));
        }
        // A new listener is set on every bind so that the captured position matches the row's
        // current data after recycling.
        holder.container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping the row that is already selected does nothing; this code has no way to
                // deselect a row.
                if (QuestionAdapter.this.selectedPosition != position) {
                    QuestionAdapter.this.selectedPosition = position;
                    QuestionAdapter.this.notifyDataSetChanged();
                    if (QuestionAdapter.this.itemClickListener != null) {
                        // Passes null as the AdapterView and passes the position again as the id,
                        // which matches getItemId.
                        QuestionAdapter.this.itemClickListener.onItemClick(null, v, position, position);
                    }
                }
            }
        });
        // Row height is set from a dimension resource on every bind and overrides the height the
        // inflated layout declared.
        ViewGroup.LayoutParams params = holder.container.getLayoutParams();
        params.height = this.context.getResources().getDimensionPixelSize(ResourceUtils.getInstance().getResourceId("dimen", "lg_user_feedback_question_height"));
        holder.container.setLayoutParams(params);
        return convertView;
    }

    public static class QuestionViewHolder {
        private View container;
        private TextView content;
    }
}
