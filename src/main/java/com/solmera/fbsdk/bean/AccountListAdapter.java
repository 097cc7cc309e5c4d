/*
 * Keeps a most-recent-first list of remembered accounts, each paired with a token at the same
 * index in a parallel list, plus a tourist login count and a tourist uid. It shows each account as
 * a row with an icon and a delete button. State is loaded from the private "login"
 * SharedPreferences in the constructor and written back only by save(), as comma-joined strings.
 * put moves an account to the front. A confirmed delete removes the row, saves, and tells the
 * DataChangeListener. The two lists must stay equal in length and aligned, since every lookup
 * pairs them by index.
 */
package com.solmera.fbsdk.bean;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solberen.resource.R;
import com.solmera.fbsdk.utils.LoginUtils;
import com.solmera.fbsdk.utils.ResourceUtil;
import com.solmera.fbsdk.utils.StringUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class AccountListAdapter extends BaseAdapter {

	private Context mContext;
	private DataChangeListener listener;
	private ArrayList<String> accounts;
	private ArrayList<String> tokens;

	/**
	 * Tourist login count and uid live in memory until save() writes them.
	 */
	private int t_login_count = 0;

	private long t_user_id = 0;

	public AccountListAdapter(Context context, DataChangeListener listener) {
		super();

		this.mContext = context;
		this.listener = listener;
		this.accounts = new ArrayList<String>();
		this.tokens = new ArrayList<String>();
		SharedPreferences sharedPreferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		String account_user = sharedPreferences.getString("account_user", "");
		String account_token = sharedPreferences.getString("account_token", "");
		if (!StringUtils.isEmpty(account_user)) {
			// Each stored string is split on commas, so "a,b" with "t1,t2" loads accounts [a, b]
			// with tokens [t1, t2]. The token string must yield at least as many parts as the user
			// string, or the loop throws.
			String[] users = account_user.split(",");
			String[] tokens = account_token.split(",");
			for (int i = 0; i < users.length; i++) {
				accounts.add(users[i]);
				this.tokens.add(tokens[i]);
			}
		}

		t_login_count = sharedPreferences.getInt("t_login_count", 0);

		t_user_id = sharedPreferences.getLong("t_user_id", 0);
	}

	public int getTouristLoginCount() {
		return t_login_count;
	}

	public long getTouristUid() {
		return t_user_id;
	}

	/**
	 * Moves an existing account, or adds a new one, to the front with its new token, so put(b, t)
	 * on [a, b, c] gives [b, a, c]. Nothing is persisted until save().
	 */
	public void put(String user, String token) {
		int index = accounts.indexOf(user);
		if (index != -1) {
			accounts.remove(index);
			tokens.remove(index);
		}
		accounts.add(0, user);
		tokens.add(0, token);
		this.notifyDataSetChanged();
	}

	/**
	 * Removes an entry from both lists at once; an index out of range throws, and the change is
	 * not persisted.
	 */
	public void remove(int index) {
		accounts.remove(index);
		tokens.remove(index);
		this.notifyDataSetChanged();
	}

	/**
	 * Returns the token stored for an account name, or null when the name is not remembered.
	 */
	public String get(String name) {
		int index = accounts.indexOf(name);
		if (index != -1) {
			return tokens.get(index);
		} else {
			return null;
		}
	}

	/**
	 * Pairs the account name with its token; an index out of range yields null instead of
	 * throwing.
	 */
	public BasicNameValuePair get(int index) {
		if (index >= 0 && index < accounts.size()) {
			return new BasicNameValuePair(accounts.get(index), tokens.get(index));
		} else {
			return null;
		}
	}

	@Override
	public int getCount() {
		return accounts != null ? accounts.size() : 0;
	}

	@Override
	public Object getItem(int postition) {
		return get(postition);
	}

	@Override
	public long getItemId(int postition) {
		// The row position doubles as the item id.
		return postition;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.com_solmera_sdk_activity_login_popuwindow_item, null);
		}
		ImageView login_icon_iv = (ImageView) convertView.findViewById(R.id.com_solmera_fbsdk_login_icon_iv);
		TextView account_name_tv = (TextView) convertView.findViewById(R.id.tv_com_solmera_sdk_history_account);
		ImageView account_del_iv = (ImageView) convertView.findViewById(R.id.iv_com_solmera_sdk_history_delete);
		
		final BasicNameValuePair item = get(position);
		account_name_tv.setVisibility(View.VISIBLE);
		account_name_tv.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		account_name_tv.setTextColor(Color.parseColor("#2B2B3C"));
		login_icon_iv.setVisibility(View.VISIBLE);
		// The account string decides the row: Facebook and Google accounts show the extracted id
		// with that provider's icon. Any other account uses an icon named "icon_" plus the
		// configured platform, and tourist ids get a localized tourist prefix.
		if (StringUtils.isFBLogin(item.getName())) {
			account_name_tv.setText(StringUtils.getFBidFromAccount(item.getName()));
			login_icon_iv.setImageResource(R.drawable.com_solmera_fbsdk_fb_icon);
		} else if (StringUtils.isGoogleLogin(item.getName())) {
			account_name_tv.setText(StringUtils.getGoogleidFromAccount(item.getName()));
			login_icon_iv.setImageResource(R.drawable.common_signin_btn_icon_normal_dark);
		} else {
			if (StringUtils.isKingnetid(item.getName())) {
				account_name_tv.setText(StringUtils.getLocalizedString(mContext,R.string.com_solmera_fbsdk_tourist_text)+" " + item.getName());
			} else {
				account_name_tv.setText(item.getName());
			}
			// Needs LoginUtils' config to be loaded, since the platform name comes from it.
			login_icon_iv.setImageResource(ResourceUtil.getDrawableId(mContext, "icon_"+LoginUtils.getInstance().mConfigBean.platform));
		}
		account_del_iv.setVisibility(View.VISIBLE);
		// The click handler captures the row position at bind time, and the confirmed delete
		// removes that position.
		account_del_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(StringUtils.getLocalizedString(mContext, R.string.com_solmera_fbsdk_delete_text));
				builder.setPositiveButton(StringUtils.getLocalizedString(mContext, R.string.com_solmera_fbsdk_delete_sure_text), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Deletes from both lists, saves at once, then reports the removed
						// position and the remaining count.
						accounts.remove(position);
						tokens.remove(position);
						notifyDataSetChanged();
						Log.e("solmera", "accounts"+accounts.toString());
						save();
						if (listener != null) {
							listener.onItemDelete(position, accounts.size());
						}
					}
				});
				builder.setNegativeButton(StringUtils.getLocalizedString(mContext, R.string.com_solmera_fbsdk_delete_cancel_text), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});

		return convertView;
	}

	/**
	 * Only changes the in-memory count; save() persists it.
	 */
	public void addTouristLoginCount() {
		this.t_login_count++;
	}

	public void setTouristUid(long uid) {
		this.t_user_id = uid;
	}

	/**
	 * Empties both lists and drops the context, after which save() cannot be called because it
	 * needs mContext.
	 */
	public void destroy() {
		mContext = null;
		if (accounts != null) {
			accounts.clear();
		}
		if (tokens != null) {
			tokens.clear();
		}
	}

	/**
	 * Joins each list with commas and drops the trailing comma, so [a, b] is stored as "a,b".
	 * Empty lists store null, which removes the keys, so the constructor reads back "" and loads
	 * nothing.
	 */
	public void save() {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("login", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (accounts != null && accounts.size() > 0) {
			StringBuilder sb = new StringBuilder();
			StringBuilder sb1 = new StringBuilder();
			for (int i = 0; i < accounts.size(); i++) {
				sb.append(accounts.get(i)).append(",");
				sb1.append(tokens.get(i)).append(",");
			}
			if (sb.indexOf(",") != -1) {
				sb.deleteCharAt(sb.length() - 1);
			}
			if (sb1.indexOf(",") != -1) {
				sb1.deleteCharAt(sb1.length() - 1);
			}
			editor.putString("account_user", sb.toString());
			editor.putString("account_token", sb1.toString());

		} else {
			editor.putString("account_user", null);
			editor.putString("account_token", null);
		}
		editor.putInt("t_login_count", this.t_login_count);
		editor.putLong("t_user_id", this.t_user_id);
		// commit() writes synchronously before returning.
		editor.commit();
		Log.e("solmera", "save");
	}

	/**
	 * Receives the deleted position and the number of accounts left.
	 */
	public static interface DataChangeListener {
		public void onItemDelete(int postion, int size);
	}
}
