/* Stand-in for the Facebook Android SDK 3 Settings: logging behaviours and the application id. */
package com.facebook;

import java.util.EnumSet;
import java.util.Set;

public final class Settings {
    private static final Set<LoggingBehavior> behaviors = EnumSet.noneOf(LoggingBehavior.class);
    private static volatile String applicationId;

    public static synchronized void addLoggingBehavior(LoggingBehavior behavior) {
        behaviors.add(behavior);
    }

    public static synchronized boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
        return behaviors.contains(behavior);
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }
}
