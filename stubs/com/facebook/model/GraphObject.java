/* Stand-in for the Facebook Android SDK 3 model.GraphObject: a view over a Graph JSON object. */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    JSONObject getInnerJSONObject();

    final class Factory {
        private Factory() {
        }

        /** As in the SDK, one object answers for any graph type (here GraphUser). */
        public static GraphObject create(final JSONObject json) {
            return new GraphUser() {
                public JSONObject getInnerJSONObject() {
                    return json;
                }

                public String getId() {
                    return json.optString("id", null);
                }

                public String getName() {
                    return json.optString("name", null);
                }
            };
        }
    }
}
