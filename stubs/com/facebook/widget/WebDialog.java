/* Stand-in for the Facebook Android SDK 3 widget.WebDialog: no web page; show() completes the feed or
 * requests dialog on the main looper as posted / sent by the stand-in user (StandInGraph.send). */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.StandInGraph;

public class WebDialog extends Dialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final String action;
    private final Bundle params;
    private OnCompleteListener listener;

    WebDialog(Context context, String action, Bundle params) {
        super(context);
        this.action = action;
        this.params = params == null ? new Bundle() : params;
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                complete(null, new FacebookOperationCanceledException("User canceled the dialog"));
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // No web page loads: on a later main-looper turn the dialog completes as if the user had
        // sent it, whereas the SDK waits for the user in a web view.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // A dialog closed before that turn sends nothing.
                if (!isShowing()) return;
                try {
                    Bundle values = StandInGraph.send(action, params);
                    dismiss();
                    complete(values, null);
                } catch (Exception e) {
                    dismiss();
                    complete(null, new FacebookException(e.toString()));
                }
            }
        });
    }

    private void complete(Bundle values, FacebookException error) {
        OnCompleteListener l = listener;
        listener = null; // a dialog completes once
        if (l != null) l.onComplete(values, error);
    }

    public static class BuilderBase {
        private final Context context;
        private final String action;
        private final Bundle params;
        private OnCompleteListener listener;

        BuilderBase(Context context, Session session, String action, Bundle params) {
            if (session == null || !session.isOpened()) {
                throw new FacebookException("Attempted to use a Session that was not open.");
            }
            this.context = context;
            this.action = action;
            this.params = params;
        }

        public BuilderBase setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            WebDialog dialog = new WebDialog(context, action, params);
            dialog.listener = listener;
            return dialog;
        }
    }

    public static class FeedDialogBuilder extends BuilderBase {
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, session, "feed", parameters);
        }
    }

    public static class RequestsDialogBuilder extends BuilderBase {
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, session, "apprequests", parameters);
        }
    }
}
