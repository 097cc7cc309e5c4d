/*
 * Checks the pay rules against the LoginUtils singleton, whose fields @Before sets by hand for
 * every test. filterBySwitch keeps the parsed channels allowed by the bits of switchs. PayArgs
 * turns the login fields into an order map and an md5 signature. ProductAdapter shows or hides the
 * multi badge from the charge_multiple of the PayArgs given to PayUtils.initPayArgs.
 */
package com.solmera.fbsdk.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solberen.resource.R;
import com.solmera.fbsdk.utils.LoginUtils;
import com.solmera.fbsdk.utils.PayUtils;
import com.solmera.fbsdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the pay jobs rest on: which channels show, what an order carries and signs, the double-pay badge. */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {
	private final LoginUtils login = LoginUtils.getInstance();

	@Before
	public void loggedIn() {
		login.mConfigBean = new ConfigBean();
		// The url becomes the start of app_callback_url, followed by "/m/delivery/index/" and gid.
		login.mConfigBean.url = "http://platform.example";
		login.gid = 101;
		login.currKingnetid = 10001;
		login.currSid = "s1";
		// An empty role id means openuid carries the user id alone.
		login.currRoleid = "";
		login.switchs = 0;
	}

	@Test
	public void filterBySwitchKeepsTheChannelsOfOpenSwitches() {
		// Three channels: Google with one product, Web with a payurl and no taocan, and Empty with
		// an empty taocan list.
		PayChannelBean bean = new Gson().fromJson("{\"ret\":0,\"msg\":[{\"title\":\"Google\",\"taocan\":[{\"id\":\"pos.gem.60\"}]},"
				+ "{\"title\":\"Web\",\"payurl\":\"u\"},{\"title\":\"Empty\",\"taocan\":[]}]}", PayChannelBean.class);
		// No bits set keeps nothing. The official bit keeps only Google. The platform bit keeps
		// Web and Empty, and both bits keep all three in their parsed order.
		assertEquals(List.of(), titles(bean.filterBySwitch()));
		login.switchs = LoginUtils.OFFICIAL_PAY_STATUS_MASK;
		assertEquals(List.of("Google"), titles(bean.filterBySwitch()));
		login.switchs = LoginUtils.PLAT_PAY_STATUS_MASK;
		assertEquals(List.of("Web", "Empty"), titles(bean.filterBySwitch()));
		login.switchs = LoginUtils.OFFICIAL_PAY_STATUS_MASK | LoginUtils.PLAT_PAY_STATUS_MASK;
		assertEquals(List.of("Google", "Web", "Empty"), titles(bean.filterBySwitch()));
	}

	@Test
	public void orderCarriesTheRoleOnlyWhenSetAndSignsItsSortedValues() {
		PayArgs args = new PayArgs();
		args.setProductid("pos.gem.60");
		Map<String, String> map = args.toMap();
		assertEquals("10001", map.get("openuid"));
		assertEquals("http://platform.example/m/delivery/index/101", map.get("app_callback_url"));
		// The map has nine entries; the signature below uses seven of their values.
		assertEquals(9, map.size());
		// Signature is md5 of "YOUR_PAY_SIGN_KEY" followed by the values joined with no separator,
		// in ascending string order: "00000001" < "10001" < "10001" < "googleplay_tw" < the URL <
		// "pos.gem.60" < "s1".
		assertEquals(StringUtils.md5("YOUR_PAY_SIGN_KEY" + "00000001" + "10001" + "10001" + "googleplay_tw"
				+ "http://platform.example/m/delivery/index/101" + "pos.gem.60" + "s1"), args.sign());

		// With role r9, openuid becomes "10001|r9", which sorts just after "10001" and so keeps
		// the same place in the signed string.
		login.currRoleid = "r9";
		assertEquals("10001|r9", args.toMap().get("openuid"));
		assertEquals(StringUtils.md5("YOUR_PAY_SIGN_KEY" + "00000001" + "10001" + "10001|r9" + "googleplay_tw"
				+ "http://platform.example/m/delivery/index/101" + "pos.gem.60" + "s1"), args.sign());
	}

	@Test
	public void productBadgeShowsOnlyAboveOne() {
		Context context = RuntimeEnvironment.getApplication();
		PayArgs args = new PayArgs();
		// Registers args with PayUtils; the adapter reads charge_multiple from them, so later
		// edits to args change the next row it draws.
		PayUtils.getInstance().initPayArgs(context, args);
		ProductInfo gems = new ProductInfo();
		gems.title = "60 Gems";
		List<ProductInfo> products = new ArrayList<ProductInfo>(List.of(gems));
		ProductAdapter adapter = new ProductAdapter(context, products);

		// A null convertView inflates a new row; the later calls pass that row back and reuse it.
		View row = adapter.getView(0, null, null);
		assertEquals("60 Gems", ((TextView) row.findViewById(R.id.com_solmera_fbsdk_product_tv)).getText().toString());
		ImageView badge = row.findViewById(R.id.com_solmera_fbsdk_product_multi_iv);
		assertEquals(View.GONE, badge.getVisibility());
		// Trace: charge_multiple 2 shows the badge with an image, and 1 hides it again.
		args.charge_multiple = 2;
		adapter.getView(0, row, null);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertNotNull(badge.getDrawable());
		args.charge_multiple = 1;
		adapter.getView(0, row, null);
		assertEquals(View.GONE, badge.getVisibility());
	}

	/**
	 * Collects the titles in list order so whole lists can be compared.
	 */
	private static List<String> titles(List<PayChannelInfo> channels) {
		List<String> titles = new ArrayList<String>();
		for (PayChannelInfo c : channels) {
			titles.add(c.title);
		}
		return titles;
	}
}
