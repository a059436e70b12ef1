/*
 * ID-number field: after every edit the spaces are removed and re-inserted after the 6th and 14th
 * characters. For example, 123456789012345678 becomes "123456 78901234 5678".
 */
package com.ss.union.sdk.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 身份证号输入框：按 6-8-4 分组显示，getRealText() 取去掉空格的号码
 */
public class LGFormattedEditText extends EditText {
    /**
     * Group boundaries counted in characters without spaces; a space is added only when more
     * characters follow.
     */
    private static final int[] GROUP_ENDS = {6, 14};

    public LGFormattedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String formatted = format(s.toString().replace(" ", ""));
                // replace fires afterTextChanged again; this equality check ends that recursion.
                if (!formatted.equals(s.toString())) {
                    s.replace(0, s.length(), formatted);
                }
            }
        });
    }

    private static String format(String digits) {
        StringBuilder builder = new StringBuilder(digits);
        // Inserting from the last boundary first keeps the earlier index valid, since a space at
        // 14 does not shift position 6.
        for (int i = GROUP_ENDS.length - 1; i >= 0; i--) {
            if (digits.length() > GROUP_ENDS[i]) {
                builder.insert(GROUP_ENDS[i], ' ');
            }
        }
        return builder.toString();
    }

    public String getRealText() {
        return getText().toString().replace(" ", "");
    }
}
