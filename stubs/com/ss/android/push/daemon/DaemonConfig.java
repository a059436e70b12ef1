package com.ss.android.push.daemon;

/**
 * Stand-in for the push daemon's configuration: the service to keep alive and its alternate.
 */
public class DaemonConfig {
    public final ServiceConfig assistantConfig;
    public final ServiceConfig persistentConfig;

    public DaemonConfig(ServiceConfig assistantConfig, ServiceConfig persistentConfig) {
        this.assistantConfig = assistantConfig;
        this.persistentConfig = persistentConfig;
    }

    public static class ServiceConfig {
        public final String className;

        public ServiceConfig(String className) {
            this.className = className;
        }
    }
}
