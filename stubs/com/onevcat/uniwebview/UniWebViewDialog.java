/* Stand-in for the UniWebView plug-in's UniWebViewDialog: a full-screen dialog the Unity side opens; it registers with the manager. */
package com.onevcat.uniwebview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class UniWebViewDialog extends Dialog {
    public UniWebViewDialog(Context context) {
        super(context);
        UniWebViewManager.Instance().all.add(this);
    }

    @Override
    public void show() {
        super.show();
        if (!UniWebViewManager.Instance().showing.contains(this)) UniWebViewManager.Instance().showing.add(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        UniWebViewManager.Instance().showing.remove(this);
        UniWebViewManager.Instance().all.remove(this);
    }

    /** Back in front after the game returns: shown again, still listed as showing. */
    public void goForeGround() {
        super.show();
    }

    /** Hidden while the game is in the background, still listed as showing. */
    public void goBackGround() {
        hide();
    }

    public void updateContentSize() {
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void HideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
