package com.ss.union.vapp.buoy;

import com.ss.union.sdk.base.AppContext;

class DimenUtil {

    static int dp2px(int dp) {
        return (int) (dp * AppContext.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
