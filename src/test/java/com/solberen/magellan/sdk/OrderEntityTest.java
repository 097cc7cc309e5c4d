/*
 * Round-trips OrderEntity payloads. The first test writes a comma-joined five-field payload, reads
 * it back, and checks the map getSolmeraPayData builds from a Purchase. The second test does the
 * same for a one-field payload, which reads as a Benjie order, and checks getBenjiePayData.
 */
package com.solberen.magellan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.solberen.android.iap.util.Purchase;

import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** OrderEntity's payloads both ways: what a purchase carries out and what the consumed purchase reports. */
@RunWith(RobolectricTestRunner.class)
public class OrderEntityTest {
	/**
	 * Store purchase JSON with the developer payload left as %s, so each test puts in its own
	 * payload.
	 */
	private static final String JSON = "{\"orderId\":\"GPA.1\",\"packageName\":\"com.gv.hszl2\",\"productId\":\"pos.gem.60\","
			+ "\"purchaseToken\":\"tok\",\"developerPayload\":\"%s\"}";

	@Test
	public void solmeraPayloadReadsBackAsTheSameOrder() throws Exception {
		OrderEntity out = new OrderEntity();
		out.setLoginId("u1");
		out.setAreaId("s2");
		out.setGpId("r3");
		out.setPrice(30);
		out.setItemId("pos.gem.60");
		String payload = out.toSolmeraPayload();
		// Field order is loginId, areaId, gpId, price, itemId; price 30 prints as 30.0 because it
		// is a double.
		assertEquals("u1,s2,r3,30.0,pos.gem.60", payload);

		OrderEntity in = new OrderEntity();
		in.load(payload);
		assertFalse(in.isBenjieOrder());
		String json = String.format(JSON, payload);
		// The TreeMap sorts the keys, so the expected string doesn't depend on the order of the
		// returned map.
		assertEquals("{inapp_data_signature=sig, inapp_purchase_data=" + json + ", itemId=pos.gem.60, price=30.0, role_id=r3, sid=s2, user_id=u1}",
				new TreeMap<String, String>(in.getSolmeraPayData(new Purchase("inapp", json, "sig"))).toString());

		// A price that isn't a number loads as 0, the same fallback gameViewPay uses.
		in.load("u1,s2,r3,free,pos.gem.60");
		assertEquals(0, in.getPrice(), 0);
		// With fewer than five fields, load throws rather than keeping a partial order.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> new OrderEntity().load("u1,s2"));
	}

	@Test
	public void singleFieldIsABenjieOrder() throws Exception {
		OrderEntity out = new OrderEntity();
		out.setOrderId("ORD-9");
		OrderEntity in = new OrderEntity();
		in.load(out.toBenjiePayload());
		assertTrue(in.isBenjieOrder());
		assertEquals("{orderNo=ORD-9, orderToken=tok, packageName=com.gv.hszl2, productId=pos.gem.60, storeOrderNo=GPA.1}",
				new TreeMap<String, String>(in.getBenjiePayData(new Purchase("inapp", String.format(JSON, "ORD-9"), "sig"))).toString());

		in = new OrderEntity();
		// An empty payload still counts as one field, so it reads as a Benjie order with an empty
		// order id.
		in.load("");
		assertTrue(in.isBenjieOrder());
		assertEquals("", in.getOrderId());
	}
}
