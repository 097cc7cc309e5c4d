package com.solmera.fbsdk.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.solberen.resource.R;
import com.google.gson.Gson;
import com.solmera.fbsdk.bean.NewMessageBean;
import com.solmera.fbsdk.utils.DensityUtils;
import com.solmera.fbsdk.utils.FileCacheUtils;
import com.solmera.fbsdk.utils.HttpUtils;
import com.solmera.fbsdk.utils.LoginUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Floating icon added as a system alert window. It can be dragged, slides half off the nearest
 * side edge, and polls for a new-message count.
 */
public class SDKSuspensionView extends View {

	private int positionX;
	private int positionY;
	private View mFloatView;
	private WindowManager mWindowManager;
	private Context mContext;

	private boolean isMoved = false;
	private int initialPositionX = 0;
	private int initialPositionY = 0;
	private WindowManager.LayoutParams mLayoutParams;
	private ImageView icon;
	private int statusBarHeight;
	private ObjectAnimator animator;
	private int mScreenWidth;
	private int mScreenHeight;
	private Button mMsgIcon;
	/**
	 * 5 minutes = 300000 ms between polls.
	 */
	private int period=5 * 60 * 1000;
	private Timer mTimer;
	private final static int msgType = 200;
	
	// 动画效果
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // hide to the left side of screen
				animator = ObjectAnimator.ofInt(mFloatView, "position",
						mLayoutParams.x, -icon.getMeasuredWidth()/2).setDuration(500);
				animator.addUpdateListener(new AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						mLayoutParams.x = (Integer) animation.getAnimatedValue();
						mWindowManager.updateViewLayout(mFloatView,mLayoutParams);
					}
				});
				animator.start();
				break;
			case 1: // hide to the rigth side of screen
				animator = ObjectAnimator.ofInt(mFloatView, "position",
						mLayoutParams.x, mScreenWidth-icon.getMeasuredWidth()/2).setDuration(500);
				animator.addUpdateListener(new AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						mLayoutParams.x = (Integer) animation.getAnimatedValue();
						mWindowManager.updateViewLayout(mFloatView,mLayoutParams);
					}
				});
				animator.start();
				break;
			case 2: // hide to the top of screen
				// The vertical targets subtract statusBarHeight, which showView sets, so this runs
				// only after showView.
				animator = ObjectAnimator.ofInt(mFloatView, "position",
						mLayoutParams.y, -icon.getMeasuredHeight()/2-statusBarHeight).setDuration(500);
				animator.addUpdateListener(new AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						mLayoutParams.y = (Integer) animation.getAnimatedValue();
						mWindowManager.updateViewLayout(mFloatView,mLayoutParams);
					}
				});
				animator.start();
				break;
			case 3: // hide to the bottom of screen
				animator = ObjectAnimator.ofInt(mFloatView, "position",
						mLayoutParams.y, mScreenHeight - statusBarHeight -icon.getMeasuredHeight()/2).setDuration(500);
				animator.addUpdateListener(new AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						mLayoutParams.y = (Integer) animation.getAnimatedValue();
						mWindowManager.updateViewLayout(mFloatView,mLayoutParams);
					}
				});
				animator.start();
				break;
			}
		};
	};

	public SDKSuspensionView(final Context context,final int x,final int y) {
		super(context);
		mContext = context;
		// The context must be an Activity, because both the constructor and showView cast it.
		mWindowManager = (WindowManager) ((Activity) context).getApplication().getSystemService(Context.WINDOW_SERVICE);
		mLayoutParams = new WindowManager.LayoutParams();
		// get the screen size
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {  
			Point size = new Point();  
			mWindowManager.getDefaultDisplay().getSize(size);  
			mScreenWidth = size.x;  
			mScreenHeight = size.y;  
		} else {  
			mScreenWidth = mWindowManager.getDefaultDisplay().getWidth();  
			mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();  
		}
		positionX=x;
		positionY=y;
	}
	
	public void showView(){
		// get status bar height
		Rect rectangle = new Rect();
		Window window = ((Activity)mContext).getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		// The top of the visible frame is taken as the status bar height.
		statusBarHeight = rectangle.top;
		addFloatView();
		mFloatView.setVisibility(View.VISIBLE);
	}
	
	public void hideView(){
		mFloatView.setVisibility(View.GONE);
	}

	private void addFloatView() {
		// TYPE_SYSTEM_ALERT with FLAG_NOT_FOCUSABLE sends key input to the activity beneath.
		// START|TOP makes x and y offsets from the top-left, matching the raw touch coordinates.
		mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		mLayoutParams.format = PixelFormat.RGBA_8888;
		mLayoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mLayoutParams.gravity = Gravity.START | Gravity.TOP;
		mLayoutParams.x = positionX;
		mLayoutParams.y = positionY;
		// 45dp square. This size also sets the drag threshold and the edge snap distance.
		mLayoutParams.width = mLayoutParams.height=DensityUtils.dip2px(mContext, 45);
		// The view and its listeners are created only once. Later calls just reset the layout
		// params, and addView runs only on this first pass when the user is visible.
		if (mFloatView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			mFloatView = inflater.inflate(R.layout.com_solmera_sdk_float_view, null);
			icon = (ImageView) mFloatView.findViewById(R.id.iv_com_solmera_sdk_icon);
			icon.setImageDrawable(FileCacheUtils
					.getImageFromCache(mContext,LoginUtils.getInstance().ucButton));
			if(LoginUtils.getInstance().isUsrVisible()){
				mWindowManager.addView(mFloatView, mLayoutParams);
			}
			mMsgIcon = (Button)mFloatView.findViewById(R.id.btn_com_solmera_sdk_msg);
			mFloatView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						initialPositionX=mLayoutParams.x;
						initialPositionY=mLayoutParams.y;
						// Returning false on down and move lets the view's own handling still fire
						// the click. Up after a drag returns true, so no click follows a drag.
						return false;
					case MotionEvent.ACTION_MOVE:
						// Centres the icon under the finger.
						int endPostionX=((int) event.getRawX() - icon.getMeasuredWidth() / 2);
						int endPostionY=(int) event.getRawY() - icon.getMeasuredHeight() / 2;
						int moveX=Math.abs(endPostionX-initialPositionX);
						int moveY=Math.abs(endPostionY-initialPositionY);
						// A drag starts only after moving more than the icon size from where the
						// touch began. Smaller moves stay a click.
						if(moveX>mLayoutParams.width||moveY>mLayoutParams.height){
							mLayoutParams.x = endPostionX;
							mLayoutParams.y = endPostionY;
							mWindowManager.updateViewLayout(mFloatView,mLayoutParams);
							mHandler.removeCallbacksAndMessages(null); // a new drag overrides a pending slide
							isMoved = true;
						}
						return false;
					case MotionEvent.ACTION_UP:
						if (!isMoved) {
							// do the click event
							return false;
						}
						isMoved = false;
						int x_left = (int) event.getRawX();
						int x_right = mScreenWidth - x_left;
						int[] distance = new int[] { x_left, x_right };
						int minDistance = x_left;
						for (int i : distance) {
							if (minDistance > i) {
								minDistance = i;
							}
						}
						// Snaps only when released within the icon size of a side edge. A running
						// slide is cancelled first, and ties go to the left.
						if(minDistance<mLayoutParams.width){
							if (animator != null) {
								animator.removeAllUpdateListeners();
								animator.cancel();
							}
							if (x_left == minDistance) {
								// when hide to the left side of screen,update location
								mHandler.sendEmptyMessageDelayed(0, 1000);
							} else if (x_right == minDistance) {
								// when hide to the right side of screen,update location
								mHandler.sendEmptyMessageDelayed(1, 1000);
							}
						}
						break;
					default:
						return false;
					}
					return true;
				}
			});
			
			mFloatView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					  LoginUtils.getInstance().jump2UsrCenter(mContext);
					  // Opening the user centre hides the badge until the next poll reports a
					  // count.
					  mMsgIcon.setVisibility(View.GONE);
				}
			}); 
		}
		if(LoginUtils.getInstance().isUsrVisible()){
			addNewMessageIcon();
		}
	}

	/**
	 * Runs on the timer thread and posts from a new thread. The reply goes back through handler,
	 * which must have been created on the UI thread because it changes mMsgIcon.
	 */
	private TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
		  if (((Activity) mContext).isFinishing()) {
			  mTimer.cancel(); // the activity is gone: stop polling and let go of it
			  return;
		  }
		  if(HttpUtils.isNetworkAvailable(mContext)){
				new Thread(){
					public void run() {
						String path = LoginUtils.getInstance().mConfigBean.url+"/m/mapp/ucMsg";
						Map<String, String> params = new HashMap<String, String>();
						params.put("token", LoginUtils.getInstance().currToken);
						String json_res = HttpUtils.doPost(path, params);
						Message msg = Message.obtain(handler);
						msg.obj = json_res;
						msg.arg1 = msgType;
						msg.sendToTarget();
						};
				}.start();
			}
		}
	};
	
	private void addNewMessageIcon() {
		// Starts polling at most once and only while visible. The first poll runs immediately.
		if(mFloatView.getVisibility()==View.VISIBLE&&mTimer==null){
			mTimer = new Timer();
			mTimer.schedule(mTimerTask , 0, period);
		}
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// This handler dispatches on arg1, not what.
			switch (msg.arg1) {
			case msgType:
			  try{
			    Gson gson = new Gson();
		      NewMessageBean result = gson.fromJson((String) msg.obj,
		          NewMessageBean.class);
		      if (result != null) {
		        if (result.ret == 0) {
		          showMsgIcon(result.msg.num);
		        }
		      }
			  }catch(Exception e){
			    // Any parse failure hides the badge. A non-zero ret or a null result leaves it
			    // unchanged.
			    showMsgIcon(0);
			  }
				break;
			}
		}
	};
	
	public void showMsgIcon(int num){
	  Log.e("solmera", "update msg num:"+num);
	  if(num>0){
	    mMsgIcon.setVisibility(View.VISIBLE);
	    mMsgIcon.setText(""+num);
	  }else{
	    mMsgIcon.setVisibility(View.GONE);
	  }
	}
	
}
