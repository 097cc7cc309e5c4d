/*
 * Shows the logged-in user's account pages in a WebView and connects that page to the app.
 * onCreate sets the layout and configures the WebView. On the first onResume, the page URL is
 * built from LoginUtils' config, token and sid, then loaded. A logged-out user closes the activity
 * on any resume. The chrome client sends the page's file inputs to an image chooser, and
 * onActivityResult returns the pick. The view client sends mailto links to a mail app, loads other
 * links in place, and shows a loading dialog from page start to page finish. Page script can close
 * the activity or log out through the JavaScript bridge.
 */
package com.solmera.fbsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solberen.resource.R;
import com.solmera.fbsdk.utils.DialogUtils;
import com.solmera.fbsdk.utils.FBUtils;
import com.solmera.fbsdk.utils.HttpUtils;
import com.solmera.fbsdk.utils.LoginUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UserCenterActivity extends Activity {

    private WebView                      webView;
    /**
     * Stays true until the first onPause. After that, returning from the chooser or a mail app
     * does not reload the page in onResume.
     */
    private boolean                      isFirstEntry = true;
    /**
     * Built by initArgs on first entry. It keeps the constructor's value when LoginUtils has no
     * config.
     */
    private String                       urlString;

    /**
     * Created lazily by loading() and reused across page loads. It is dismissed by onPageFinished
     * and onDestroy.
     */
    private Dialog                       httpLoadingDialog;

    private static final String EMAIL_SCHEME = "mailto:";
    // for input file
    private final static int                  FILECHOOSER_RESULTCODE   = 1;
    /**
     * Set by the legacy openFileChooser overloads, which expect a single Uri. It is cleared after
     * one answer.
     */
    private ValueCallback<Uri>                          mUploadMessage;
    /**
     * Set by onShowFileChooser, which expects an array. It is cleared after one answer, so a later
     * pick cannot reach a stale page request.
     */
    private ValueCallback<Uri[]>                        mFilePathCallback;

    
    public UserCenterActivity() {
		urlString = "";
	}
	
    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("solmera", "uc create");
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.com_solmera_fbsdk_activity_user_center);
        initWebViews();
    }

    /**
     * Without a network, only a toast appears. No dialog is left waiting for a page that cannot
     * load.
     */
    private void loading() {
        if (HttpUtils.isNetworkAvailable(this)) {
            if (null == httpLoadingDialog) {
                httpLoadingDialog = DialogUtils.getLoadingDialog(this, R.string.com_solmera_fbsdk_loading_text);
            }
            httpLoadingDialog.show();
        } else {
            DialogUtils.showToast(this, R.string.com_solmera_fbsdk_no_network_text);
        }
    }

    /**
     * The login check runs on every resume, not just the first one. A logout made elsewhere
     * therefore closes this screen when the user comes back to it.
     */
    protected void onResume() {
        Log.e("solmera", "uc resume");
        super.onResume();
        if(!LoginUtils.getInstance().isLogined()){
        	finish();
        }else{
        	FBUtils.initFb(this);
            // Only the first entry builds the URL and loads it. If the network is missing at that
            // point, nothing is retried on later resumes, because onPause clears the flag.
            if (isFirstEntry) {
                initArgs();
                if (HttpUtils.isNetworkAvailable(getApplicationContext())) {
                    webView.loadUrl(urlString);
                    webView.requestFocus();
                } else {
                    DialogUtils.showToast(getApplicationContext(), R.string.com_solmera_fbsdk_no_network_text);
                }

            }
        }
        
    }
		
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent  intent) {
		 Log.e("solmera", "uc result");
		 // The chooser's pick, or null when it was cancelled, completes the page's waiting callback.
		 if (requestCode == FILECHOOSER_RESULTCODE) {
			 // A cancelled chooser or a result without an Intent gives null. The page's callback
			 // is then still answered, so its file input is released.
			 Uri picked = resultCode == RESULT_OK && intent != null ? intent.getData() : null;
			 if (null != mUploadMessage) {
				 Log.e("solmera", "uc not null");
				 mUploadMessage.onReceiveValue(picked);
				 mUploadMessage = null;
			 }
			 if (null != mFilePathCallback) {
				 // A single pick is wrapped in a one-element array, and a cancel stays null.
				 mFilePathCallback.onReceiveValue(null == picked ? null : new Uri[] { picked });
				 mFilePathCallback = null;
			 }
		 } else {
			 super.onActivityResult(requestCode, resultCode, intent);
		 }
	} 
	  
    @Override
	protected void onPause() {
		super.onPause();
        isFirstEntry = false;
	}

    /**
     * init web view
     */
    private void initWebViews() {
        webView = (WebView) findViewById(R.id.com_solmera_fbsdk_webview);
        WebSettings webSetting = webView.getSettings();
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(false);
        //通路JavaScript   
        webSetting.setJavaScriptEnabled(true);
        // Page scripts call UserCenterJavaScriptInterface's annotated methods through the global name
        // "android_usr".
        webView.addJavascriptInterface(new UserCenterJavaScriptInterface(),"android_usr");
        
		webView.setWebChromeClient(new WebChromeClient() {

			// WebView reports progress as 0 to 100, and the window progress scale runs to 10000.
			// For example, 45 becomes 4500.
			public void onProgressChanged(WebView view, int progress) {
				UserCenterActivity.this.setProgress(progress * 100);
			}
			
			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				// The callback is stored before the chooser opens. Returning true tells WebView to
				// wait until onActivityResult answers it.
				mFilePathCallback = filePathCallback;
				// Passing null also sets mUploadMessage to null. The result therefore reaches only
				// mFilePathCallback.
				openFileChooser(null); // the same image chooser; the answer goes to mFilePathCallback
				return true;
			}

			// Older Android releases call these openFileChooser overloads by name, so they carry
			// no @Override. All of these pick images only, whatever acceptType the page asks for.
			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {  
			    mUploadMessage = uploadMsg;  
			    Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
	            i.addCategory(Intent.CATEGORY_OPENABLE);  
	            i.setType("image/*");  
	            Intent chooserIntent = Intent.createChooser(i, "File Chooser");
	            startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE); 
			}  
			  
			public void openFileChooser( ValueCallback uploadMsg, String acceptType )  
			{  
				mUploadMessage = uploadMsg;  
			    Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
	            i.addCategory(Intent.CATEGORY_OPENABLE);  
	            i.setType("image/*");  
	            Intent chooserIntent = Intent.createChooser(i, "File Browser");
			    startActivityForResult( chooserIntent, FILECHOOSER_RESULTCODE );  
			}  
			  
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)  
			{  
				mUploadMessage = uploadMsg;
			    Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
	            i.addCategory(Intent.CATEGORY_OPENABLE);  
	            i.setType("image/*");  
	            Intent chooserIntent = Intent.createChooser(i, "File Chooser");
			    startActivityForResult( chooserIntent, FILECHOOSER_RESULTCODE );     
			}  
		});
        
        webView.setWebViewClient(new WebViewClient(){
        	
        	 @Override  
             public boolean shouldOverrideUrlLoading(WebView view, String url) {  
				 // Keeps the URL as it arrived, so links that are not mail links load undecoded.
				 final String link = url;
				 try {
					// The URL is decoded before the scheme check, so percent-encoded parts of a
					// mail address become plain text; other links load as given. If decoding
					// throws, the original URL is used.
					url =  URLDecoder.decode(url, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
                 if(url.startsWith(EMAIL_SCHEME)){  
                     Intent intent = new Intent(Intent.ACTION_SENDTO);  
                     intent.setData(Uri.parse("mailto:"));  
                     // Everything after the seven-character mailto: prefix becomes the single
                     // recipient entry.
                     intent.putExtra(Intent.EXTRA_EMAIL, new String[]{url.substring(EMAIL_SCHEME.length())});
                     // Tries SENDTO, then SEND, then SEND_MULTIPLE, and starts the first one that
                     // some installed activity can handle. If none can, the link is dropped
                     // silently.
                     if(intent.resolveActivity(getPackageManager()) != null){  
                    	 startActivity(intent);
                     }else{  
                         intent.setAction(Intent.ACTION_SEND);  
                         if(intent.resolveActivity(getPackageManager()) != null){  
                        	 startActivity(intent); 
                         }else{  
                             intent.setAction(Intent.ACTION_SEND_MULTIPLE);  
                             if(intent.resolveActivity(getPackageManager()) != null){  
                            	 startActivity(intent); 
                             }
                         }  
                     }  
                 }else {  
                     view.loadUrl(link);  
                 }          
                 // Returning true stops WebView's own loading for every URL, which is why the else
                 // branch loads the link itself.
                 return true;  
             } 
        	
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Runs on each page start, including redirects. The same dialog instance is shown
				// again rather than stacked.
				loading();
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// The dialog may not exist, because loading() skips it when offline. It may also
				// already be hidden after an earlier finish.
				if(null != httpLoadingDialog && httpLoadingDialog.isShowing())
					httpLoadingDialog.dismiss();
				super.onPageFinished(view, url);
			}
        });
    }

    /**
     * init user center request url and token params
     */
    private void initArgs() {
        // Without a config bean, urlString is left unchanged and onResume loads it as it is.
        if(null != LoginUtils.getInstance().mConfigBean){
        	// Produces base/m/mclient/index?token=T&sid=S&pkg=P. The values are appended as they
        	// are, without URL encoding.
        	urlString = new StringBuilder().append(LoginUtils.getInstance().mConfigBean.url).append("/m/mclient/index?")
        			.append("token=").append(LoginUtils.getInstance().currToken).append("&sid=").append(LoginUtils.getInstance().currSid)
        					.append("&pkg=").append(LoginUtils.getInstance().mConfigBean.package_name).toString();
        }

    }

    @Override
    protected void onDestroy() {
        Log.e("solmera", "uc destroy");
    	super.onDestroy();
        // Destroying the WebView releases its page and the bridge object it holds.
        if (null != webView) {
            webView.destroy();
        }
        webView = null;
        urlString = null;
        // Dismissing here also covers a dialog that is still showing because the page never
        // finished loading.
        if (null != httpLoadingDialog) {
            httpLoadingDialog.dismiss();
            httpLoadingDialog = null;
        }
    }
    
    final class UserCenterJavaScriptInterface {

        UserCenterJavaScriptInterface() {
        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void onExit() {
        	// Closes only this screen, and the login state is left as it is.
        	finish();
        }
        /*
         * 注销接口
         */
        @JavascriptInterface
        public void onLogout(){
        	// The logout runs first, then the listener notification, then the screen closes.
        	LoginUtils.getInstance().logout();
        	LoginUtils.getInstance().onUserCenterLogout();
        	finish();
        }
    }
}
