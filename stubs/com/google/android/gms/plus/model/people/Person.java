/* Stand-in for Google+ Person: the signed-in person. */
package com.google.android.gms.plus.model.people;

public interface Person {
    String getId();
}
