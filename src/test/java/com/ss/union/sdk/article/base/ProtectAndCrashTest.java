/*
 * Robolectric tests cover chat verification, custom crash reporting and detection of the virtual
 * machine mark. The crash test clears g_2.REPORTS and then reads each recorded report as an array
 * by index. The last test changes the app's manifest meta data in the shadow package manager
 * between two detections, so each detection must read the meta data anew.
 */
package com.ss.union.sdk.article.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.apm.insight.g_2;
import com.ss.union.game.sdk.SdkTestSupport;
import com.ss.union.sdk.base.ui.VirtualMachineHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProtectAndCrashTest {

    @Test
    public void verifyChatReturnsTheVerifiersAnswer() {
        SdkTestSupport.initSdk();
        // The verifier answers 1 for ordinary text and 2 for text about selling a cheat.
        assertEquals(1, GameProtectHelper.verifyChat("hello, team"));
        assertEquals(2, GameProtectHelper.verifyChat("selling a cheat"));
    }

    @Test
    public void aCustomCrashReachesTheHostReporterAndTheSdkOneForSdkStacks() {
        SdkTestSupport.initSdk();
        // REPORTS is static, so it is cleared to keep reports from earlier tests out of the count.
        g_2.REPORTS.clear();
        CrashReporter.reportCustomCrash("E1", "at com.game.Main.run");
        CrashReporter.reportCustomCrash("E2", "at com.ss.union.sdk.Foo.bar");
        // An empty stack still produces a report, making three in all.
        CrashReporter.reportCustomCrash("E3", "");

        assertEquals(3, g_2.REPORTS.size());
        assertEquals("E1", g_2.REPORTS.get(0)[2]);
        assertEquals("customCrash", g_2.REPORTS.get(0)[1]);
        assertEquals("at com.game.Main.run", g_2.REPORTS.get(0)[3]);
        assertEquals("E2", g_2.REPORTS.get(1)[2]);
        // In each report, index 1 holds the type customCrash, 2 the name, 3 the stack, and index 0
        // of the third report is checked against a fixed value.
        assertEquals("APM_AID_PLACEHOLDER", g_2.REPORTS.get(2)[0]);
    }

    @Test
    public void theVirtualMachineMarkComesFromTheManifestMetaData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VirtualMachineHelper.detectVirtualMachine(app);
        assertFalse(VirtualMachineHelper.isInDanjuan());

        Bundle metaData = new Bundle();
        metaData.putString("danjuan_virtual_machine_mark", "com.bd.ad.v.game.center");
        // Without meta data no mark is found; after danjuan_virtual_machine_mark is set, the next
        // detection makes isInDanjuan true.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        VirtualMachineHelper.detectVirtualMachine(app);
        assertTrue(VirtualMachineHelper.isInDanjuan());
    }
}
