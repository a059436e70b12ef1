/*
 * Copies an ad SDK FilterWord into a plain object: the constructor reads the id, name and
 * selection flag once, then recursively wraps each child option. The result is an in-memory tree
 * of LGFilterWord nodes that callers can check with isValid and hasSecondOptions.
 */
package com.ss.union.sdk.ad.bean;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.FilterWord;

import java.util.ArrayList;
import java.util.List;

public class LGFilterWord {
    private String mId;
    private String mName;
    private boolean mIsSelected;
    private List<LGFilterWord> mOptions = new ArrayList<>();

    /**
     * A null source leaves the id and name null and the options empty, so isValid returns false
     * for it.
     */
    public LGFilterWord(FilterWord filterWord) {
        if (filterWord == null) {
            return;
        }
        mId = filterWord.getId();
        mName = filterWord.getName();
        mIsSelected = filterWord.getIsSelected();
        if (filterWord.getOptions() != null) {
            // A null child becomes an empty, invalid word instead of throwing, because the
            // recursive call takes the null branch above.
            for (FilterWord filterChildWord : filterWord.getOptions()) {
                mOptions.add(new LGFilterWord(filterChildWord));
            }
        }
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public boolean getIsSelected() {
        return mIsSelected;
    }

    public List<LGFilterWord> getOptions() {
        return mOptions;
    }

    /**
     * Only the id and name are checked; the selection flag and options do not affect validity.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(mId) && !TextUtils.isEmpty(mName);
    }

    public boolean hasSecondOptions() {
        return mOptions != null && !mOptions.isEmpty();
    }
}
