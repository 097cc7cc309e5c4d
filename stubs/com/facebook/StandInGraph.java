/* Stand-in for Facebook's Graph API (no SDK class of this name): an in-memory graph of the one local
 * stand-in user, a stand-in friend, and the posts and app requests the WebDialog stand-in sends. */
package com.facebook;

import android.content.Context;
import android.os.Bundle;

import com.facebook.model.GraphObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInGraph {
    public static final String USER_ID = "100000000000101";
    public static final String USER_NAME = "Stand-in User";
    public static final String USER_EMAIL = "standin.user@example.com";
    public static final String FRIEND_ID = "100000000000102";
    public static final String BUSINESS_ID = "100000000000201";
    private static final String FRIEND_NAME = "Stand-in Friend";
    private static final Map<String, JSONObject> objects = new LinkedHashMap<String, JSONObject>();
    private static long lastId = 1000000000000000L;

    private StandInGraph() {
    }

    /**
     * Only "me", "me/ids_for_business" and the ids of objects made by send() are answered; any
     * other path gives the #803 error, where the real Graph API serves many more.
     */
    static synchronized Response answer(Session session, String path, HttpMethod method) {
        if (session == null || !session.isOpened()) {
            return error("An active access token must be used to query information about the current user.");
        }
        try {
            // Always the same fixed user, whatever the session's token, unlike the real Graph API,
            // where "me" is the token's owner.
            if (method == HttpMethod.GET && "me".equals(path)) {
                return found(person(USER_ID).put("email", USER_EMAIL));
            }
            if (method == HttpMethod.GET && "me/ids_for_business".equals(path)) {
                JSONObject entry = new JSONObject().put("id", BUSINESS_ID)
                        .put("app", new JSONObject().put("id", appId(session.context)));
                return found(new JSONObject().put("data", new JSONArray().put(entry)));
            }
            // objects are stored per recipient as "<id>_<recipient>"; a bare request id answers its first recipient's
            for (Iterator<Map.Entry<String, JSONObject>> it = objects.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, JSONObject> e = it.next();
                if (e.getKey().equals(path) || e.getKey().startsWith(path + "_") && e.getValue().has("to")) {
                    if (method == HttpMethod.GET) return found(new JSONObject(e.getValue().toString()));
                    it.remove();
                    return found(new JSONObject().put("success", true));
                }
            }
        } catch (JSONException e) {
            return error(e.getMessage());
        }
        return error("(#803) Some of the aliases you requested do not exist: " + path);
    }

    /** Completes a feed ("feed") or requests ("apprequests") dialog as the user sending it; returns the dialog's result values. */
    public static synchronized Bundle send(String action, Bundle params) throws JSONException {
        Bundle values = new Bundle();
        // Ids come from a local counter, so the first send gives 1000000000000001, and a feed post
        // gets USER_ID + "_1000000000000001"; Facebook assigns its own ids.
        String id = String.valueOf(++lastId);
        JSONObject object = new JSONObject().put("from", person(USER_ID));
        for (String key : params.keySet()) {
            if (!"to".equals(key)) object.put(key, params.getString(key));
        }
        if ("feed".equals(action)) {
            id = USER_ID + "_" + id;
            objects.put(id, object.put("id", id));
            values.putString("post_id", id);
            return values;
        }
        String to = params.getString("to");
        String[] recipients = to == null ? new String[] { FRIEND_ID } : to.split(",");
        values.putString("request", id);
        for (int i = 0; i < recipients.length; i++) {
            String recipient = recipients[i].trim();
            objects.put(id + "_" + recipient, new JSONObject(object.toString()).put("id", id).put("to", person(recipient)));
            values.putString("to[" + i + "]", recipient);
        }
        return values;
    }

    private static JSONObject person(String id) throws JSONException {
        String name = USER_ID.equals(id) ? USER_NAME : FRIEND_ID.equals(id) ? FRIEND_NAME : id;
        return new JSONObject().put("id", id).put("name", name);
    }

    /** The app the business id belongs to: the app's "app_id" string resource. */
    private static String appId(Context context) {
        int res = context.getResources().getIdentifier("app_id", "string", context.getPackageName());
        return res == 0 ? null : context.getString(res);
    }

    private static Response found(JSONObject json) {
        return new Response(GraphObject.Factory.create(json), null);
    }

    private static Response error(String message) {
        return new Response(null, new FacebookRequestError(message));
    }
}
