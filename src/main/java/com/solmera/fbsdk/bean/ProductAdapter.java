/*
 * Supplies product list rows. Each row shows the product title, one shared icon taken from the
 * login config, and a charge-multiplier badge read from the current pay arguments. The list is
 * held by reference, and destroy empties it and drops the context.
 */
package com.solmera.fbsdk.bean;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solberen.resource.R;
import com.solmera.fbsdk.utils.LoginUtils;
import com.solmera.fbsdk.utils.PayUtils;
import com.solmera.fbsdk.utils.ResourceUtil;
import com.solmera.fbsdk.utils.StringUtils;

import java.util.List;

public class ProductAdapter extends BaseAdapter {
	private Context mContext;
	private List<ProductInfo> products;

	public List<ProductInfo> getproducts() {
		return products;
	}

	public void setproducts(List<ProductInfo> products) {
		this.products = products;
	}

	public ProductAdapter(Context context, List<ProductInfo> products) {
		this.mContext = context;
		this.products = products;
	}

	@Override
	public int getCount() {
		return products != null ? products.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return products != null ? products.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is given. Every branch below sets the
			// icon and the badge visibility, so a reused row keeps nothing from its previous
			// product.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.com_solmera_fbsdk_product_adapter_item, null);
		}
		ImageView product_icon_iv = (ImageView) convertView.findViewById(R.id.com_solmera_fbsdk_product_icon_iv);
		TextView product_tv = (TextView) convertView.findViewById(R.id.com_solmera_fbsdk_product_tv);
		ImageView product_multi_iv = (ImageView) convertView.findViewById(R.id.com_solmera_fbsdk_product_multi_iv);

		ProductInfo productInfo = products.get(position);
		// The string concatenation turns title into a String, so setText shows it as text whatever
		// its declared type.
		product_tv.setText(productInfo.title + "");

		// Every row uses the same icon: the configured product_icon_path parsed as a URI when it
		// is set, otherwise the bundled default, which is also used before the config exists.
		if (LoginUtils.getInstance().mConfigBean != null) {
			if (!StringUtils.isEmpty(LoginUtils.getInstance().mConfigBean.product_icon_path)) {
				product_icon_iv.setImageURI(Uri.parse(LoginUtils.getInstance().mConfigBean.product_icon_path));
			} else {
				product_icon_iv.setImageResource(R.drawable.com_solmera_fbsdk_pay_default);
			}
		} else {
			product_icon_iv.setImageResource(R.drawable.com_solmera_fbsdk_pay_default);
		}
		// A multiple of 1 or less hides the badge; a multiple of 3, for example, loads the
		// drawable named double_pay_icon_3.
		if (PayUtils.getInstance().getArgs().charge_multiple <= 1) {
			product_multi_iv.setVisibility(View.GONE);
		} else {
			product_multi_iv.setVisibility(View.VISIBLE);
			product_multi_iv.setImageResource(ResourceUtil.getDrawableId(mContext, "double_pay_icon_"
					+ PayUtils.getInstance().getArgs().charge_multiple));
		}

		return convertView;
	}

	public void destroy() {
		mContext = null;
		if (products != null) {
			products.clear();
			products = null;
		}
	}
}
