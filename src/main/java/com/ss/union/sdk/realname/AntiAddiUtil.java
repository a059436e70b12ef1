/*
 * Helpers that class a user without validated identity as a guest, from the login type or the
 * minor levels in LocalConfigStore.
 */
package com.ss.union.sdk.realname;

import com.ss.union.game.sdk.LocalConfigStore;
import com.ss.union.login.sdk.constants.LoginConstants;
import com.ss.union.login.sdk.model.User;

public class AntiAddiUtil {
    /**
     * A null user gives false. Otherwise the result is true when identity is unvalidated and
     * either the login type is guest or the primary minor level is GUEST.
     */
    static boolean isGuestUnverified(User user) {
        if (user == null)
            return  false;
        return !user.is_identify_validated && LoginConstants.LoginType.LOGIN_TYPE_GUEST.getValue().equals(user.login_type) || isAccountGuest(user.is_identify_validated);
    }

    private static boolean isAccountGuest(boolean is_identify_validated) {
        return !is_identify_validated && "GUEST".equals(LocalConfigStore.getInstance().getPrimaryMinorLevel());
    }

    static boolean isDeviceGuest(boolean is_identify_validated) {
        return !is_identify_validated && "GUEST".equals(LocalConfigStore.getInstance().getSecondaryMinorLevel());
    }
}
