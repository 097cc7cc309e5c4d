/* Stand-in for the Facebook Android SDK 3 Session: opening one signs in the local stand-in user of StandInGraph
 * at once (no login screen); the token is cached in SharedPreferences like the SDK's token cache, so a later
 * openActiveSession without login UI reopens it. State callbacks run on the main looper. */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {
    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;
    private static final String TOKEN = "token";
    private static Session activeSession;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    final Context context;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;
    private String accessToken;

    public Session(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /** Reuses the active session unless it is closed; without login UI it opens only from a cached token, else returns null. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, final StatusCallback callback) {
        final Session session = activeSession != null && !activeSession.isClosed() ? activeSession : new Session(activity);
        String cached = session.tokenCache().getString(TOKEN, null);
        if (!allowLoginUI && cached == null && !session.isOpened()) {
            return null;
        }
        setActiveSession(session);
        if (callback != null) {
            session.addCallback(callback);
        }
        if (session.isOpened()) {
            if (callback != null) {
                post(new Runnable() {
                    public void run() {
                        callback.call(session, session.state, null);
                    }
                });
            }
        } else if (session.state != SessionState.OPENING) {
            session.accessToken = cached != null ? cached : "standin-" + UUID.randomUUID();
            session.tokenCache().edit().putString(TOKEN, session.accessToken).apply();
            session.state = SessionState.OPENING;
            session.postState(SessionState.OPENED);
        }
        return session;
    }

    public void addCallback(StatusCallback callback) {
        synchronized (callbacks) {
            if (!callbacks.contains(callback)) callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public SessionState getState() {
        return state;
    }

    public void closeAndClearTokenInformation() {
        tokenCache().edit().remove(TOKEN).apply();
        accessToken = null;
        state = SessionState.CLOSED;
        postState(SessionState.CLOSED);
    }

    /** Opening never starts a login activity here, so only the SDK's own login request code is claimed. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return requestCode == DEFAULT_AUTHORIZE_ACTIVITY_CODE;
    }

    private SharedPreferences tokenCache() {
        return context.getSharedPreferences("com.facebook.SharedPreferencesTokenCachingStrategy.DEFAULT_KEY", Context.MODE_PRIVATE);
    }

    private void postState(final SessionState newState) {
        post(new Runnable() {
            public void run() {
                if (newState == SessionState.OPENED && state != SessionState.OPENING) return; // closed meanwhile
                state = newState;
                List<StatusCallback> copy;
                synchronized (callbacks) {
                    copy = new ArrayList<StatusCallback>(callbacks);
                }
                for (StatusCallback callback : copy) {
                    callback.call(Session.this, newState, null);
                }
            }
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
