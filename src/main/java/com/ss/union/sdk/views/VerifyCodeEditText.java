/*
 * Builds a verification-code input from one EditText and a row of CodeView cells. The EditText
 * holds the typed characters but draws none of them; the cells show one character each. initStyle
 * must run before anything else, because it sets the length, creates the EditText and then the
 * cells. Every text change goes through initData, which redraws the cells from the current text.
 * Four optional listeners report when typing starts, when the text reaches the code length, when
 * the IME Done key is pressed, and when the keyboard is about to show.
 */
package com.ss.union.sdk.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceUtils;

import java.lang.reflect.Field;

public class VerifyCodeEditText extends RelativeLayout {

    //输入完成（达到长度）监听
    private OnTextFinishListener onTextFinishListener;
    //键盘即将弹出监听
    private OnKeyboardWillShowListener onKeyboardWillShowListener;
    //输入完成监听
    private OnInputCompleteListener onInputCompleteListener;
    //输入开始监听
    private OnTextEditorStartListener onTextEditorStartListener;
    private EditText editText;
    private LinearLayout linearLayout;
    private Context context;
    /**
     * Default 4, replaced by params.codeLength in initStyle. It sets both the input length filter
     * and the number of cells, so the two always match.
     */
    private int pwdlength = 4;
    /**
     * Null until initStyle. Index i shows the character at position i of the EditText, so the
     * length is always pwdlength.
     */
    private CodeView[] mCodeViews;

    public VerifyCodeEditText(Context context) {
        this(context, null);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only the context is kept; no children exist until initStyle, and methods such as clearText
     * or initData would fail before then.
     */
    public VerifyCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Adding 0.5 before the cast rounds to the nearest pixel. Example: 3 dp at density 1.5 gives
     * 4.5 + 0.5 = 5.0, so 5 px.
     */
    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 初始化样式
     */
    public void initStyle(VerifyCodeEditTextParams params) {
        // pwdlength is set first because initEdit reads it for the length filter and initShowInput
        // reads it for the cell count.
        this.pwdlength = params.codeLength;
        //初始化edittext
        initEdit(params.bgColor, params.inputType);
        // Must follow initEdit, since initShowInput ends by calling initData on editText's text.
        initShowInput(params);
    }

    /**
     * 初始化edittext
     */
    private void initEdit(int bgColor, int inputType) {
        editText = new EditText(context);
        editText.setId(ResourceUtils.getInstance().getResourceId("id", "lg_input_verify_code_edit_text"));
        try {
            // Sets the cursor drawable through a non-public TextView field. If the field is
            // missing or inaccessible, the exception is printed and the default cursor stays.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(editText, ResourceUtils.getInstance().getResourceId("drawable", "lg_verify_code_cursor_bg"));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // The cursor is hidden and the text size set to 0, so the typed characters are never drawn
        // by the EditText itself; only the cells display them.
        editText.setCursorVisible(false);
        editText.setBackgroundColor(bgColor);
        editText.setTextSize(0);
        editText.setInputType(inputType);
        // Caps input at pwdlength characters, so initData never reads past the last cell.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(pwdlength)});
        // Stops the IME from switching to its full-screen extracted editor, which would cover the
        // cells.
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                Editable editable = editText.getText();
                // Moves the caret to the end before every change, so edits apply to the end of the
                // code.
                Selection.setSelection(editable, editable.length());

                // The text is still empty here, so the start listener fires when the first
                // character is about to go in. It also fires for any other change that begins
                // while the field is empty.
                if (editable.length() == 0) {
                    //输入开始监听
                    if (null != onTextEditorStartListener) {
                        onTextEditorStartListener.onStart();
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                initData(editable);
                // With length 4, typing 1, 2, 3, 4 calls onFinish("1234") on the fourth character
                // only. A later deletion and retype fires it again.
                if (editable.length() == pwdlength) {
                    if (null != onTextFinishListener) {
                        onTextFinishListener.onFinish(editable.toString().trim());
                    }
                }

            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returns true only when a listener took the Done action. Otherwise false lets the
                // EditText's default action handling run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (null != onInputCompleteListener) {
                        onInputCompleteListener.onInputComplete(textView.getText().toString());
                        return true;
                    }
                }
                return false;
            }
        });
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The EditText fills the whole layout. It is added before the cell row, so the row is
        // drawn on top of it.
        layoutParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        addView(editText, layoutParams);
        //设置长按事件
        editText.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Long press shows the cursor. Returning false lets the default long-press
                // handling continue.
                editText.setCursorVisible(true);
                return false;
            }
        });
        //点击事件
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != onKeyboardWillShowListener) {
                    onKeyboardWillShowListener.onKeyboardWillShow();
                }
                // A plain click hides the cursor again and also notifies the keyboard listener,
                // covering clicks that do not change focus.
                editText.setCursorVisible(false);
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                //键盘即将显示监听
                if (onKeyboardWillShowListener != null && hasFocus) {
                    onKeyboardWillShowListener.onKeyboardWillShow();
                }
            }
        });
    }

    /**
     * 初始化显示的输入框
     */
    private void initShowInput(VerifyCodeEditTextParams params) {
        linearLayout = new LinearLayout(context);
        linearLayout.setBackgroundColor(params.bgColor);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(linearLayout);

        mCodeViews = new CodeView[pwdlength];
        // A single Parameters object configures every cell, so all cells share colors, text size
        // and cursor behavior.
        CodeView.Parameters parameters = new CodeView.Parameters()
                .setCursorColor(params.cursorColor)
                .setFlickerCursor(params.isFlickerCursor)
                .setSelectedLineColor(params.selectedLineColor)
                .setUnSelectedLineColor(params.unSelectedLineColor)
                .setShowCursor(params.isShowCursor)
                .setTextSize(params.textSize)
                .setTextColor(params.textColor)
                .setInputType(params.inputType)
                .setErrorColor(params.errorColor);

        // Width 0 with weight 1 gives each cell an equal share of the width left after the gaps.
        // Example: 4 cells and splitWidth 10 leave 3 gaps of 10 dp, and the remaining width is
        // split four ways.
        LinearLayout.LayoutParams codeViewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        codeViewParams.weight = 1;
        codeViewParams.gravity = Gravity.CENTER;

        // splitWidth is in dp. The default 0 gives zero-width gaps, so the cells touch.
        LinearLayout.LayoutParams splitParams = new LinearLayout.LayoutParams(dip2px(context, params.splitWidth), LinearLayout.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < mCodeViews.length; i++) {
            mCodeViews[i] = new CodeView(context);
            mCodeViews[i].initCodeView(parameters);
            linearLayout.addView(mCodeViews[i], codeViewParams);
            // Gaps go only between cells: n cells get n - 1 gaps.
            if (i < mCodeViews.length - 1) {
                // 透明的间隔
                View view = new View(context);
                view.setBackgroundColor(Color.TRANSPARENT);
                linearLayout.addView(view, splitParams);
            }
        }
        // Paints the starting state; with empty text this clears every cell and selects cell 0.
        initData(editText.getText());
    }

    public void clearText() {
        // setText("") already reaches initData through afterTextChanged. The loop then clears
        // every cell again and selects the first. Both paths need initStyle to have run.
        editText.setText("");
        for (int i = 0; i < pwdlength; i++) {
            mCodeViews[i].deleteText();
            if (i == 0) {
                mCodeViews[i].setSelected();
            }
        }
    }


    public void setOnTextFinishListener(OnTextFinishListener onTextFinishListener) {
        this.onTextFinishListener = onTextFinishListener;
    }

    public void setOnKeyboardWillShowListener(OnKeyboardWillShowListener onKeyboardWillShowListener) {
        this.onKeyboardWillShowListener = onKeyboardWillShowListener;
    }

    public void setOnInputCompleteListener(OnInputCompleteListener onInputCompleteListener) {
        this.onInputCompleteListener = onInputCompleteListener;
    }

    public void setOnTextEditorStartListener(OnTextEditorStartListener onTextEditorStartListener) {
        this.onTextEditorStartListener = onTextEditorStartListener;
    }

    /**
     * Only the Done listener can be removed this way; the other three are replaced by calling
     * their setters.
     */
    public void removeOnInputCompleteListener() {
        this.onInputCompleteListener = null;
    }

    /**
     * Redraws the cells from the text. Example with pwdlength 4 and text "12": cells 0 and 1 show
     * "1" and "2", cell 2 is selected, and cell 3 is cleared.
     */
    public void initData(Editable editable) {
        int firstLight;
        if (editable.length() > 0) {
            firstLight = editable.length();

            for (int i = 0; i < pwdlength; i++) {
                if (i < firstLight) {
                    char c = editable.charAt(i);
                    mCodeViews[i].setText(String.valueOf(c));
                } else if (i == firstLight) {
                    mCodeViews[i].setSelected();
                } else {
                    mCodeViews[i].deleteText();
                }
            }
        } else {
            for (int i = 0; i < pwdlength; i++) {
                mCodeViews[i].deleteText();
                if (i == 0) {
                    mCodeViews[i].setSelected();
                }
            }
        }
    }

    public void setError() {
        // Does nothing before initStyle has created the cells.
        if (mCodeViews == null) {
            return;
        }
        for (CodeView c : mCodeViews) {
            c.setError();
            // Runs once per cell, each time on the same cell chosen from the current text length.
            showCursor();
        }
    }

    private void showCursor() {
        int length = editText.getText().length();
        // The index is clamped to the last cell. With pwdlength 4, lengths 4 and above use cell 3,
        // and length 2 uses cell 2.
        if (length >= pwdlength) {
            mCodeViews[pwdlength - 1].showCursor();
        } else {
            mCodeViews[length].showCursor();
        }
    }

    public String getVerifyCodeText() {
        // Returns "" before initStyle; afterwards the text is trimmed.
        return null != editText ? editText.getText().toString().trim() : "";
    }

    public void requestInputFocus() {
        if (editText == null) {
            return;
        }
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // The cast requires the view's context to be an Activity. If the keyboard is already up,
        // focus alone is enough and nothing is scheduled.
        if(KeyboardUtils.isSoftShowing((Activity) getContext())){
            return;
        }
        // The keyboard is shown after 500 ms instead of at once, giving the focus request time to
        // take effect.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(getContext());
            }
        },500);
    }

    @Override
    public void setOnCreateContextMenuListener(View.OnCreateContextMenuListener l) {
        // Only delegates to the superclass; it adds no behavior.
        super.setOnCreateContextMenuListener(l);
    }

    /**
     * 输入监听
     */
    public interface OnTextFinishListener {
        /**
         * Receives the trimmed text each time its length reaches the code length.
         */
        void onFinish(String str);
    }

    /**
     * 键盘即将显示监听
     */
    public interface OnKeyboardWillShowListener {
        void onKeyboardWillShow();
    }

    /**
     * 输入完成监听
     */
    public interface OnInputCompleteListener {
        /**
         * Receives the untrimmed text when the IME Done action is pressed.
         */
        void onInputComplete(String str);
    }

    /**
     * 输入开始监听
     */
    public interface OnTextEditorStartListener {
        void onStart();
    }

    /**
     * 设置参数
     */
    public static class VerifyCodeEditTextParams {

        /**
         * A fluent settings holder: every setter returns this so calls chain, and initStyle reads
         * the values once when it builds the views.
         */
        private boolean isShowCursor = true;
        private boolean isFlickerCursor;
        private int cursorColor = Color.rgb(51, 119, 255);
        private int textSize = 17;
        private int textColor = Color.rgb(20, 31, 51);
        private int unSelectedLineColor = Color.rgb(237, 237, 240);
        private int selectedLineColor = Color.rgb(51, 119, 255);
        private int errorColor = Color.rgb(255, 91, 76);
        private int splitWidth;
        /**
         * Becomes pwdlength, setting both the maximum input length and the number of cells.
         */
        private int codeLength = 4;
        private int bgColor = Color.TRANSPARENT;
        /**
         * The default is a numeric password input. The same value goes to the EditText and to each
         * cell.
         */
        private int inputType = InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER;

        public VerifyCodeEditTextParams setShowCursor(boolean showCursor) {
            isShowCursor = showCursor;
            return this;
        }

        public VerifyCodeEditTextParams setFlickerCursor(boolean flickerCursor) {
            isFlickerCursor = flickerCursor;
            return this;
        }

        public VerifyCodeEditTextParams setCursorColor(int cursorColor) {
            this.cursorColor = cursorColor;
            return this;
        }

        public VerifyCodeEditTextParams setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public VerifyCodeEditTextParams setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public VerifyCodeEditTextParams setUnSelectedLineColor(int unSelectedLineColor) {
            this.unSelectedLineColor = unSelectedLineColor;
            return this;
        }

        public VerifyCodeEditTextParams setSelectedLineColor(int selectedLineColor) {
            this.selectedLineColor = selectedLineColor;
            return this;
        }

        public VerifyCodeEditTextParams setSplitWidth(int splitWidth) {
            this.splitWidth = splitWidth;
            return this;
        }

        public VerifyCodeEditTextParams setCodeLength(int codeLength) {
            this.codeLength = codeLength;
            return this;
        }

        public VerifyCodeEditTextParams setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public VerifyCodeEditTextParams setInputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        public VerifyCodeEditTextParams setErrorColor(int errorColor) {
            this.errorColor = errorColor;
            return this;
        }
    }

}
