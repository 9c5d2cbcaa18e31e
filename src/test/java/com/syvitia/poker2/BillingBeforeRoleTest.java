/*
 * Checks that a billing request sent as message 311 before any role data arrives is refused. The
 * reply on 312 must report failure with this exact reason text, and no activity may be started for
 * a purchase result.
 */
package com.syvitia.poker2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.syvitia.libmsg.localmsg.Client;
import com.syvitia.libmsg.localmsg.Client.MsgLocBillingResponse;

import org.junit.Test;

public class BillingBeforeRoleTest extends AppTestBase {
	@Test
	public void purchaseBeforeRoleInfoFails() throws Exception {
		deliver(311, Client.MsgLocBillingRequest.newBuilder().setStrItemId("gold").setPriceEn(2.5f).build());
		MsgLocBillingResponse res = MsgLocBillingResponse.parseFrom(waitFor(312));
		assertEquals(MsgLocBillingResponse.RESULT_BILLING.RESULT_FAILED, res.getResult());
		assertEquals("1(iggpayment is null)", res.getStrResult());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}
}
