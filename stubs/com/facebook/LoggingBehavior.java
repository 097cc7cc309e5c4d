/* Stand-in for the Facebook Android SDK 3 LoggingBehavior: REQUESTS makes Request log each Graph call. */
package com.facebook;

public enum LoggingBehavior {
    REQUESTS
}
