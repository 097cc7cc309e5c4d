/* Stand-in for the Facebook Android SDK 3 Request: Graph calls answered by the in-memory StandInGraph,
 * their callbacks run on the main looper; logged under tag "Request" when LoggingBehavior.REQUESTS is on. */
package com.facebook;

import android.os.Bundle;
import android.util.Log;

public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    private final Session session;
    private final String graphPath;
    private final HttpMethod method;
    private final Callback callback;

    /**
     * The parameters bundle is ignored here, whereas the SDK sends it with the Graph call.
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.method = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public void executeAsync() {
        executeBatchAsync(this);
    }

    public static void executeBatchAsync(final Request... requests) {
        Session.post(new Runnable() {
            public void run() {
                for (Request request : requests) {
                    // The answer comes from the in-memory graph, not over HTTP as in the SDK.
                    Response response = StandInGraph.answer(request.session, request.graphPath, request.method);
                    if (Settings.isLoggingBehaviorEnabled(LoggingBehavior.REQUESTS)) {
                        Log.d("Request", request.method + " " + request.graphPath + " -> " + (response.getError() != null
                                ? response.getError().getErrorMessage() : response.getGraphObject().getInnerJSONObject()));
                    }
                    if (request.callback != null) {
                        request.callback.onCompleted(response);
                    }
                }
            }
        });
    }
}
