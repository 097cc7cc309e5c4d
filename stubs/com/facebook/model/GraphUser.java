/* Stand-in for the Facebook Android SDK 3 model.GraphUser: a Graph user ("me"). */
package com.facebook.model;

public interface GraphUser extends GraphObject {
    String getId();

    String getName();
}
