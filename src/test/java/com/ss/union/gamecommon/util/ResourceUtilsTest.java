/*
 * Checks that ResourceUtils, once AppContext has the application, resolves a resource by type and
 * name to the same id as the generated R class and reads string text by name. Unknown names give 0
 * for ids and null for strings.
 */
package com.ss.union.gamecommon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ss.union.game.sdk.R;
import com.ss.union.sdk.base.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilsTest {

    @Test
    public void findsResourcesByNameAndGivesZeroForMissingOnes() {
        AppContext.init(RuntimeEnvironment.getApplication());
        ResourceUtils resources = ResourceUtils.getInstance();
        assertEquals(R.string.game_sdk_network_error_tips, resources.getIdentifier("string", "game_sdk_network_error_tips"));
        // The expected text is the string's default value in the SDK resources.
        assertEquals("网络异常，请稍后重试", resources.getString("game_sdk_network_error_tips"));
        // A missing layout gives 0 rather than an exception.
        assertEquals(0, resources.getLayoutId("no_such_layout"));
        assertNull(resources.getString("no_such_string"));
    }
}
