/* Stand-in for Google+ Plus: the stand-in user is the current person; needs a client connected with Plus.API
 * (else IllegalStateException). */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api API = new Api();
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final class PeopleApi {
        public static Person getCurrentPerson(GoogleApiClient client) {
            if (!client.hasConnectedApi(API)) throw new IllegalStateException("GoogleApiClient is not connected yet.");
            return new Person() {
                public String getId() {
                    return "110000000000000000101";
                }
            };
        }
    }
}
