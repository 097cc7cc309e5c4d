/*
 * Supplies one list row per payment channel, each showing a channel icon and title. The adapter
 * holds the caller's list by reference, so destroy empties that same list and drops the context.
 */
package com.solmera.fbsdk.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solberen.resource.R;
import com.solmera.fbsdk.utils.ResourceUtil;
import com.solmera.fbsdk.utils.StringUtils;

import java.util.List;

public class PayChannelAdapter extends BaseAdapter {
	private Context mContext;
	private List<PayChannelInfo> payChannels;

	public List<PayChannelInfo> getpayChannels() {
		return payChannels;
	}

	public void setpayChannels(List<PayChannelInfo> payChannels) {
		this.payChannels = payChannels;
	}

	public PayChannelAdapter(Context context, List<PayChannelInfo> payChannels) {
		this.mContext = context;
		this.payChannels = payChannels;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
		return payChannels != null ? payChannels.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return payChannels != null ? payChannels.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is offered; a reused row is overwritten
			// by the code below.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.com_solmera_fbsdk_channel_adapter_item, null);
		}
		ImageView channel_icon_iv = (ImageView) convertView.findViewById(R.id.com_solmera_fbsdk_channel_icon_iv);
		TextView name_tv = (TextView) convertView.findViewById(R.id.com_solmera_fbsdk_name_tv);

		PayChannelInfo payChannelInfo = payChannels.get(position);
		if (!StringUtils.isEmpty(payChannelInfo.pic)) {
			// Drops the last four characters of pic to get a drawable name, e.g. "icon_a.png"
			// becomes "icon_a", which is then looked up by name.
			String filename = payChannelInfo.pic.substring(0, payChannelInfo.pic.length() - 4);
			channel_icon_iv.setImageResource(ResourceUtil.getDrawableId(mContext, filename));
		}else{
			channel_icon_iv.setImageResource(R.drawable.com_solmera_fbsdk_channel_default);
		}
		name_tv.setText(payChannelInfo.title);
		return convertView;
	}

	/**
	 * This also empties the list the caller passed in, since the adapter holds that same list
	 * object.
	 */
	public void destroy() {
		mContext = null;
		if (payChannels != null) {
			payChannels.clear();
			payChannels = null;
		}
	}
}
