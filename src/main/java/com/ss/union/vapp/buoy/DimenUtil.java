/*
 * Converts dp to pixels via UIUtils, using the application context from AppContext.
 */
package com.ss.union.vapp.buoy;

import com.ss.union.gamecommon.util.UIUtils;
import com.ss.union.sdk.base.AppContext;

class DimenUtil {

    static int dp2px(int dp) {
        return UIUtils.dip2Px(AppContext.getContext(), dp);
    }
}
