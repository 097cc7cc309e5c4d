/* Stand-in for the UniWebView plug-in's UniWebViewManager: holds the dialogs the game's Unity side opens. */
package com.onevcat.uniwebview;

import java.util.ArrayList;

public class UniWebViewManager {
    private static final UniWebViewManager instance = new UniWebViewManager();
    final ArrayList<UniWebViewDialog> all = new ArrayList<UniWebViewDialog>();
    final ArrayList<UniWebViewDialog> showing = new ArrayList<UniWebViewDialog>();

    public static UniWebViewManager Instance() {
        return instance;
    }

    public ArrayList<UniWebViewDialog> allDialogs() {
        return new ArrayList<UniWebViewDialog>(all);
    }

    public ArrayList<UniWebViewDialog> getShowingWebViewDialogs() {
        return new ArrayList<UniWebViewDialog>(showing);
    }
}
