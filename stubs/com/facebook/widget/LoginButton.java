/* Stand-in for the Facebook Android SDK 3 widget.LoginButton: a click opens the active session for its
 * activity (the stand-in user signs in at once), then fetches "me" and hands it to the UserInfoChangedCallback. */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.List;

public class LoginButton extends Button {
    public interface UserInfoChangedCallback {
        void onUserInfoFetched(GraphUser user);
    }

    private UserInfoChangedCallback userInfoChangedCallback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Session.openActiveSession((Activity) getContext(), true, new Session.StatusCallback() {
                    public void call(Session session, SessionState state, Exception exception) {
                        if (!state.isOpened()) return;
                        session.removeCallback(this);
                        new Request(session, "me", null, HttpMethod.GET, new Request.Callback() {
                            public void onCompleted(Response response) {
                                if (userInfoChangedCallback != null) {
                                    userInfoChangedCallback.onUserInfoFetched((GraphUser) response.getGraphObject());
                                }
                            }
                        }).executeAsync();
                    }
                });
            }
        });
    }

    /** The stand-in graph grants every read permission, so the list is only accepted. */
    public void setReadPermissions(List<String> permissions) {
    }

    public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
        userInfoChangedCallback = callback;
    }
}
