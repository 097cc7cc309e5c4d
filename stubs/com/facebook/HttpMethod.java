/* Stand-in for the Facebook Android SDK 3 HttpMethod: the Graph methods the project sends. */
package com.facebook;

public enum HttpMethod {
    GET, DELETE
}
