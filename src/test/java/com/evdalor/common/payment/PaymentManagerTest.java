/*
 * Drives the AIM payment manager against a local gateway stub and checks the fields of the result
 * map. A declined payment must carry the decline code and reason text. Once the stub approves, an
 * authorisation must carry reason code 1 and an auth code equal to "A" plus the transaction id. A
 * second test checks that invalid input is refused before anything is sent.
 */
package com.evdalor.common.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Map;

import org.junit.Test;

import com.evdalor.stubs.AuthorizeNetGatewayStub;

public class PaymentManagerTest {

	private static ZMPaymentInfo payment(String cardNumber, String amount) {
		ZMPaymentInfo info = new ZMPaymentInfo();
		info.setCardNumber(cardNumber);
		info.setCardExpireDate("12/30");
		info.setCardCCVCode("123");
		info.setPaymentAmount(amount);
		info.setFirstName("Ann");
		info.setTransactionDescription("order 7");
		return info;
	}

	@Test
	public void declinedUnlessTheGatewayApproves() throws Exception {
		AuthorizeNetGatewayStub gateway = new AuthorizeNetGatewayStub(0);
		try {
			PaymentManager manager = new AuthorizeNetAIMPaymentManager();
			// The manager is pointed at the stub's local url, so no real gateway is contacted.
			manager.setGateway(gateway.getUrl());
			manager.setGatewayID("login");
			manager.setTransactionKey("key");

			Map<String, String> result = manager.processPayment(payment("4007000000027", "10.50"));
			assertEquals(PaymentManager.RESPONSE_DECLINED, result.get(PaymentManager.RESPONSECODE));
			assertEquals("This transaction has been declined.", result.get(PaymentManager.REASONTEXT));

			gateway.setApprove(true);
			result = manager.processAuthorization(payment("4007000000027", "10.50"));
			assertEquals(PaymentManager.RESPONSE_APPROVED, result.get(PaymentManager.RESPONSECODE));
			assertEquals("1", result.get(PaymentManager.REASONCODE));
			String transactionId = result.get(PaymentManager.TRANSACTIONID);
			// The stub builds the authorisation code from the transaction id, which makes the pair
			// checkable.
			assertEquals("A" + transactionId, result.get(PaymentManager.AUTHCODE));
		} finally {
			gateway.stop();
		}
	}

	@Test
	public void invalidPaymentsAreRefusedBeforeSending() throws Exception {
		PaymentManager manager = new AuthorizeNetAIMPaymentManager();
		// Nothing listens on this port. If validation were skipped, the call would fail on
		// connecting and the message check would not match.
		manager.setGateway("http://127.0.0.1:9/nothing-listens-here");
		// Each case holds a card number, an amount and a fragment of the expected error message.
		String[][] cases = { { "", "10.00", "cardNumber is required" }, { "4007000000027", "0.00", "must be greater than 0.0" } };
		for (String[] c : cases) {
			try {
				manager.processPayment(payment(c[0], c[1]));
				fail("refused: " + c[2]);
			} catch (Exception e) {
				assertTrue(e.getMessage(), e.getMessage().contains(c[2]));
			}
		}
	}
}
