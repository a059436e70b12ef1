/*
 * Checks ServiceDaemonStrategy through Robolectric's shadow application, which records started
 * services and bound connections instead of running them.
 */
package com.ss.android.push.daemon.strategy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.bytedance.push.PushService;
import com.ss.android.push.daemon.DaemonConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ServiceDaemonStrategyTest {

    @Test
    public void startDaemonStartsAndBindsTheConfiguredService() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        // The test expects startDaemon to use the first ServiceConfig, a real service, and
        // startAlternateDaemon to use the second, a class that does not exist.
        DaemonConfig config = new DaemonConfig(new DaemonConfig.ServiceConfig(PushService.class.getName()),
                new DaemonConfig.ServiceConfig("no.such.Service"));

        new ServiceDaemonStrategy().startDaemon(app, config);

        // startDaemon both starts the service, with the start_by_daemon_action action, and binds
        // to it once.
        Intent service = shadowApp.getNextStartedService();
        assertEquals(PushService.class.getName(), service.getComponent().getClassName());
        assertEquals("start_by_daemon_action", service.getAction());
        assertEquals(1, shadowApp.getBoundServiceConnections().size());

        // a class that does not exist starts and binds nothing, and does not throw
        int started = shadowApp.getAllStartedServices().size();
        new ServiceDaemonStrategy().startAlternateDaemon(app, config);
        assertEquals(started, shadowApp.getAllStartedServices().size());
        assertEquals(1, shadowApp.getBoundServiceConnections().size());
    }
}
