/*
 * Sends credit-card transactions to a remote gateway as URL-encoded HTTP form posts and returns
 * the gateway's reply as a string map. Each public operation checks the required card fields and a
 * positive amount, then fills a form map with the configured credentials, a transaction type and
 * the card and optional billing fields. It encodes the map into a request body, posts it, and
 * splits the first reply line on '|' into fields stored under PaymentManager's key constants. The
 * three setters must run before any operation, because gateway, gatewayID and transactionKey start
 * null and are read on every call.
 */
package com.evdalor.common.payment;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Holds only the three configuration strings between calls; each operation builds its own maps,
 * connection and streams.
 */
public class AuthorizeNetAIMPaymentManager 
	implements PaymentManager 
{
	private static final Logger logger = LoggerFactory.getLogger(AuthorizeNetAIMPaymentManager.class);
	/**
	 * Parsed with new URL on every call, so a null or malformed value fails with
	 * MalformedURLException before any data is sent.
	 */
	private String gateway = null;	
	/**
	 * Posted as x_login; a null value makes the encoding loop throw NullPointerException when it
	 * calls toString on the map value.
	 */
	private String gatewayID = null;
	/**
	 * Posted as x_tran_key, with the same null behaviour as gatewayID.
	 */
	private String transactionKey = null;
					
	/**
	 * x_type values: processPayment sends AUTH_CAPTURE unless a transId is given,
	 * processAuthorization always sends AUTH_ONLY, and captureAuthorizedCharge always sends
	 * PRIOR_AUTH_CAPTURE.
	 */
	private static final String AUTH_CAPTURE = "AUTH_CAPTURE";
	private static final String AUTH_ONLY = "AUTH_ONLY";
	private static final String PRIOR_AUTH_CAPTURE = "PRIOR_AUTH_CAPTURE";
	/**
	 * Both required and optional fields treat null and this empty string alike, as absent.
	 */
	private static final String EMPTY = "";
	/**
	 * Zero-based positions in the array produced by splitting the reply on '|'. For a reply line
	 * "a|b|c|d|e|f|g", the response code is a, the reason code c, the reason text d, the auth code
	 * e and the transaction id g.
	 */
	private static final int RESPONSECODEFIELDINDEX = 0;
	private static final int REASONCODEFIELDINDEX = 2;
	private static final int REASONTEXTFIELDINDEX = 3;
	private static final int AUTHCODEFIELDINDEX = 4;
	private static final int TRANSACTIONIDFIELDINDEX = 6;
	private static final int CCVRESPONSEFIELDINDEX = 38;
	/**
	 * Only a compareTo result of 1, meaning strictly greater than zero, lets an amount through.
	 */
	private static final BigDecimal zeroValue = new BigDecimal( 0 );
	
	/**
	 * Leaves every configuration field null until its setter is called.
	 */
	public AuthorizeNetAIMPaymentManager()
	{
	}
	
	public void setGateway(String gateway)
	{
		this.gateway = gateway;
	}
	
	public void setGatewayID(String gatewayId)
	{
		this.gatewayID = gatewayId;
	}
	
	public void setTransactionKey(String transactionKey)
	{
		this.transactionKey = transactionKey;
	}
	
	/**
	 * Charges the card in one request, or captures the earlier authorization named by transId when
	 * transId is non-empty. Returns the five parsed reply fields. Throws before any network
	 * traffic when a required field is null or empty or the amount is not positive.
	 */
	public Map<String, String> processPayment(ZMPaymentInfo zmPaymentInfo) throws Exception
	{
		if(zmPaymentInfo == null)
		{
			throw new Exception ("The zmPaymentInfo parameter is required.");
		}
		
		// The card fields are checked in this order, so when several are missing the exception
		// names the first one.
		if(zmPaymentInfo.getCardNumber() == null || zmPaymentInfo.getCardNumber().equals(EMPTY))
		{
			throw new Exception("The cardNumber is required.");
		}

		if(zmPaymentInfo.getCardExpireDate() == null || zmPaymentInfo.getCardExpireDate().equals(EMPTY))
		{
			throw new Exception("The cardExpireDate is required.");
		}

		if(zmPaymentInfo.getCardCCVCode() == null || zmPaymentInfo.getCardCCVCode().equals(EMPTY))
		{
			throw new Exception("The cardCCVCode is required.");
		}

		if(zmPaymentInfo.getPaymentAmount() == null || zmPaymentInfo.getPaymentAmount().equals(EMPTY))
		{
			throw new Exception("The paymentAmount is required.");
		}		
		
		logger.debug("processPayment:  firstName: " + zmPaymentInfo.getFirstName() + " lastName: "  + zmPaymentInfo.getLastName() +
  				" address: " + zmPaymentInfo.getAddress() + " city: " + zmPaymentInfo.getCity() + " state: " +
  				zmPaymentInfo.getState() + " country: " + zmPaymentInfo.getCountry());
		
		// verify the value is greater than 0.0
		BigDecimal amount = new BigDecimal(zmPaymentInfo.getPaymentAmount());
		// The BigDecimal constructor above throws NumberFormatException for text such as "12,50".
		// "0.00" compares as 0 and "-5" as -1, so both are rejected, while "0.01" gives 1 and
		// passes.
		if(amount.compareTo(zeroValue) != 1)
		{
			throw new Exception ("The paymentAmount is invalid. The value must be greater than 0.0.");
		}
				
		Map<String, String> responseInfo = new HashMap<String, String>();
		// The URL is built before the form, so a bad gateway value fails here without opening a
		// connection.
		URL postUrl = new URL(gateway);
		Map<String, String> postValues = new HashMap<String, String>();
    	
		postValues.put("x_login", gatewayID);
		postValues.put("x_tran_key", transactionKey);
		postValues.put("x_version", "3.1");
		postValues.put("x_delim_data", "TRUE");
		// This must stay '|', because the reply line is split on that same character further down.
		postValues.put("x_delim_char", "|");
		postValues.put("x_relay_response", "FALSE");
		
		// verify if this is a captureAuthorizeCharge request
		if((zmPaymentInfo.getTransId() != null) &&
		    !zmPaymentInfo.getTransId().equals(EMPTY))
		{
			// Capture path: the caller's transId is passed through as x_trans_id.
			postValues.put("x_type", PRIOR_AUTH_CAPTURE);
			// load the transId
			postValues.put("x_trans_id", zmPaymentInfo.getTransId());			
		}
		else
		{
			// With no transId, authorization and capture are requested together.
			postValues.put("x_type", AUTH_CAPTURE);
		}
		postValues.put("x_method", "CC");
		postValues.put("x_card_num", zmPaymentInfo.getCardNumber());
		postValues.put("x_exp_date", zmPaymentInfo.getCardExpireDate());
		postValues.put("x_card_code", zmPaymentInfo.getCardCCVCode());
		// The caller's original amount string is posted, not the parsed BigDecimal, so "10.5" is
		// sent exactly as typed.
		postValues.put("x_amount", zmPaymentInfo.getPaymentAmount());
		// optional fields
		if(zmPaymentInfo.getTransactionDescription() != null && !zmPaymentInfo.getTransactionDescription().equals(EMPTY))
		{
			// Each optional billing field is added only when it is non-null and non-empty, so
			// absent values are left out of the body instead of being posted blank.
			postValues.put("x_description", zmPaymentInfo.getTransactionDescription());
		}
		if(zmPaymentInfo.getFirstName() != null && !zmPaymentInfo.getFirstName().equals(EMPTY))
		{
			postValues.put("x_first_name", zmPaymentInfo.getFirstName());
		}
		if(zmPaymentInfo.getLastName() != null && !zmPaymentInfo.getLastName().equals(EMPTY))
		{
			postValues.put("x_last_name", zmPaymentInfo.getLastName());
		}
		if(zmPaymentInfo.getAddress() != null && !zmPaymentInfo.getAddress().equals(EMPTY))
		{
			postValues.put("x_address", zmPaymentInfo.getAddress());
		}
		if(zmPaymentInfo.getCity() != null && !zmPaymentInfo.getCity().equals(EMPTY))
		{
			postValues.put("x_city", zmPaymentInfo.getCity());
		}
		if(zmPaymentInfo.getState() != null && !zmPaymentInfo.getState().equals(EMPTY))
		{
			postValues.put("x_state", zmPaymentInfo.getState());
		}
		if(zmPaymentInfo.getPostalCode() != null && !zmPaymentInfo.getPostalCode().equals(EMPTY))
		{
			postValues.put("x_zip", zmPaymentInfo.getPostalCode());
		}
		if(zmPaymentInfo.getCountry() != null && !zmPaymentInfo.getCountry().equals(EMPTY))
		{
			postValues.put("x_country", zmPaymentInfo.getCountry());
		}
		if(zmPaymentInfo.getPhone() != null && !zmPaymentInfo.getPhone().equals(EMPTY))
		{
			postValues.put("x_phone", zmPaymentInfo.getPhone());
		}
				
		
		
		// build the post message
		StringBuffer postMessageBuffer = new StringBuffer();
		// HashMap key order is unspecified, so the order of pairs in the body can vary. Every pair
		// ends with '&', which leaves a trailing one.
		Set set = postValues.keySet();
		Iterator i = set.iterator();
		while(i.hasNext())
		{
			String key = (String)i.next();	
			// Keys contain only letters and underscores, which URLEncoder leaves unchanged, so the
			// encoded key still finds its value in postValues. Values are encoded, so '|' is sent
			// as %7C and a space as '+'.
			key = URLEncoder.encode(key,"UTF-8");
			String value = URLEncoder.encode(postValues.get(key).toString(), "UTF-8");
			postMessageBuffer.append(key + "=" + value + "&");
		}
		// open connection to server
		URLConnection connection = postUrl.openConnection();
		// Must be set before getOutputStream, which otherwise throws. For HTTP connections it also
		// makes the request a POST.
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		
		DataOutputStream requestObject = new DataOutputStream(connection.getOutputStream());
		// getBytes uses the platform default charset, but after URL encoding the body is pure
		// ASCII, so the bytes are the same under any such charset.
		requestObject.write(postMessageBuffer.toString().getBytes());
		requestObject.flush();
		// The request body is finished and closed before getInputStream, which is where the reply
		// is awaited.
		requestObject.close();
		
		// read the data stream from the server
		BufferedReader rawResponse = new BufferedReader(new InputStreamReader(
										connection.getInputStream()));
		// only the first line of the response is read
		String responseData = rawResponse.readLine();
		// An empty reply makes readLine return null, and the split below then throws
		// NullPointerException.
		rawResponse.close();
				
		// split the response so we can parse the data
		String[] responses = responseData.split("\\|");
							
		// store the response data
		responseInfo.put(PaymentManager.RESPONSECODE,responses[AuthorizeNetAIMPaymentManager.RESPONSECODEFIELDINDEX]);
		// String.split drops trailing empty fields. A reply with fewer than seven fields makes
		// these index reads throw ArrayIndexOutOfBoundsException, so the map is returned only once
		// all five entries are stored.
		responseInfo.put(PaymentManager.REASONCODE, responses[AuthorizeNetAIMPaymentManager.REASONCODEFIELDINDEX]);
		responseInfo.put(PaymentManager.REASONTEXT, responses[AuthorizeNetAIMPaymentManager.REASONTEXTFIELDINDEX]);
		responseInfo.put(PaymentManager.AUTHCODE, responses[AuthorizeNetAIMPaymentManager.AUTHCODEFIELDINDEX]);
		responseInfo.put(PaymentManager.TRANSACTIONID, responses[AuthorizeNetAIMPaymentManager.TRANSACTIONIDFIELDINDEX]);
	
		logger.info("processPayment: ResponseCode: " + responses[AuthorizeNetAIMPaymentManager.RESPONSECODEFIELDINDEX] +
				" ReasonCode: " + responses[AuthorizeNetAIMPaymentManager.REASONCODEFIELDINDEX] + " ReasonText: " +
				responses[AuthorizeNetAIMPaymentManager.REASONTEXTFIELDINDEX] + " AuthCode: " + 
				responses[AuthorizeNetAIMPaymentManager.AUTHCODEFIELDINDEX] + " TransactionID: " +
				responses[AuthorizeNetAIMPaymentManager.TRANSACTIONIDFIELDINDEX]);
		
		// The response code is not interpreted here, so a declined reply still returns normally.
		// Outcomes are told apart by comparing RESPONSECODE with the RESPONSE_* constants.
		return responseInfo;
	}

	/**
	 * Uses the same validation, form building and reply parsing as processPayment, but always
	 * requests authorization only and never reads transId.
	 */
	public Map<String, String> processAuthorization(ZMPaymentInfo zmPaymentInfo) throws Exception
	{
		
		if(zmPaymentInfo == null)
		{
			throw new Exception ("The zmPaymentInfo parameter is required.");
		}
		
		if(zmPaymentInfo.getCardNumber() == null || zmPaymentInfo.getCardNumber().equals(EMPTY))
		{
			throw new Exception("The cardNumber is required.");
		}

		if(zmPaymentInfo.getCardExpireDate() == null || zmPaymentInfo.getCardExpireDate().equals(EMPTY))
		{
			throw new Exception("The cardExpireDate is required.");
		}

		if(zmPaymentInfo.getCardCCVCode() == null || zmPaymentInfo.getCardCCVCode().equals(EMPTY))
		{
			throw new Exception("The cardCCVCode is required.");
		}

		if(zmPaymentInfo.getPaymentAmount() == null || zmPaymentInfo.getPaymentAmount().equals(EMPTY))
		{
			throw new Exception("The paymentAmount is required.");
		}		
		
		logger.debug("processAuthorization:  firstName: " + zmPaymentInfo.getFirstName() + " lastName: "  + zmPaymentInfo.getLastName() +
  				" address: " + zmPaymentInfo.getAddress() + " city: " + zmPaymentInfo.getCity() + " state: " +
  				zmPaymentInfo.getState() + " country: " + zmPaymentInfo.getCountry());
		
		// verify the value is greater than 0.0
		BigDecimal amount = new BigDecimal(zmPaymentInfo.getPaymentAmount());
		if(amount.compareTo(zeroValue) != 1)
		{
			throw new Exception ("The paymentAmount is invalid. The value must be greater than 0.0.");
		}

		Map<String, String> responseInfo = new HashMap<String, String>();
		URL postUrl = new URL(gateway);
		Map<String, String> postValues = new HashMap<String, String>();
    	
		postValues.put("x_login", gatewayID);
		postValues.put("x_tran_key", transactionKey);
		postValues.put("x_version", "3.1");
		postValues.put("x_delim_data", "TRUE");
		postValues.put("x_delim_char", "|");
		postValues.put("x_relay_response", "FALSE");
		
		// Fixed type, so a transId on the input has no effect on this call.
		postValues.put("x_type", AUTH_ONLY);
		postValues.put("x_method", "CC");
		postValues.put("x_card_num", zmPaymentInfo.getCardNumber());
		postValues.put("x_exp_date", zmPaymentInfo.getCardExpireDate());
		postValues.put("x_card_code", zmPaymentInfo.getCardCCVCode());
		postValues.put("x_amount", zmPaymentInfo.getPaymentAmount());
		// optional fields
		if(zmPaymentInfo.getTransactionDescription() != null && !zmPaymentInfo.getTransactionDescription().equals(EMPTY))
		{
			postValues.put("x_description", zmPaymentInfo.getTransactionDescription());
		}
		if(zmPaymentInfo.getFirstName() != null && !zmPaymentInfo.getFirstName().equals(EMPTY))
		{
			postValues.put("x_first_name", zmPaymentInfo.getFirstName());
		}
		if(zmPaymentInfo.getLastName() != null && !zmPaymentInfo.getLastName().equals(EMPTY))
		{
			postValues.put("x_last_name", zmPaymentInfo.getLastName());
		}
		if(zmPaymentInfo.getAddress() != null && !zmPaymentInfo.getAddress().equals(EMPTY))
		{
			postValues.put("x_address", zmPaymentInfo.getAddress());
		}
		if(zmPaymentInfo.getCity() != null && !zmPaymentInfo.getCity().equals(EMPTY))
		{
			postValues.put("x_city", zmPaymentInfo.getCity());
		}
		if(zmPaymentInfo.getState() != null && !zmPaymentInfo.getState().equals(EMPTY))
		{
			postValues.put("x_state", zmPaymentInfo.getState());
		}
		if(zmPaymentInfo.getPostalCode() != null && !zmPaymentInfo.getPostalCode().equals(EMPTY))
		{
			postValues.put("x_zip", zmPaymentInfo.getPostalCode());
		}
		if(zmPaymentInfo.getCountry() != null && !zmPaymentInfo.getCountry().equals(EMPTY))
		{
			postValues.put("x_country", zmPaymentInfo.getCountry());
		}
		if(zmPaymentInfo.getPhone() != null && !zmPaymentInfo.getPhone().equals(EMPTY))
		{
			postValues.put("x_phone", zmPaymentInfo.getPhone());
		}
				
		
		
		// build the post message
		StringBuffer postMessageBuffer = new StringBuffer();
		Set set = postValues.keySet();
		Iterator i = set.iterator();
		while(i.hasNext())
		{
			String key = (String)i.next();	
			key = URLEncoder.encode(key,"UTF-8");
			String value = URLEncoder.encode(postValues.get(key).toString(), "UTF-8");
			postMessageBuffer.append(key + "=" + value + "&");
		}
		// open connection to server
		URLConnection connection = postUrl.openConnection();
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		
		DataOutputStream requestObject = new DataOutputStream(connection.getOutputStream());
		requestObject.write(postMessageBuffer.toString().getBytes());
		requestObject.flush();
		requestObject.close();
		
		// read the data stream from the server
		BufferedReader rawResponse = new BufferedReader(new InputStreamReader(
										connection.getInputStream()));
		// only the first line of the response is read
		String responseData = rawResponse.readLine();
		rawResponse.close();				

		// split the response so we can parse the data
		String[] responses = responseData.split("\\|");
							
		// store the response data
		responseInfo.put(PaymentManager.RESPONSECODE,responses[AuthorizeNetAIMPaymentManager.RESPONSECODEFIELDINDEX]);
		// The same seven-field minimum as in processPayment applies to these reads.
		responseInfo.put(PaymentManager.REASONCODE, responses[AuthorizeNetAIMPaymentManager.REASONCODEFIELDINDEX]);
		responseInfo.put(PaymentManager.REASONTEXT, responses[AuthorizeNetAIMPaymentManager.REASONTEXTFIELDINDEX]);
		responseInfo.put(PaymentManager.AUTHCODE, responses[AuthorizeNetAIMPaymentManager.AUTHCODEFIELDINDEX]);
		responseInfo.put(PaymentManager.TRANSACTIONID, responses[AuthorizeNetAIMPaymentManager.TRANSACTIONIDFIELDINDEX]);
	
		logger.info("processAuthorization: ResponseCode: " + responses[AuthorizeNetAIMPaymentManager.RESPONSECODEFIELDINDEX] +
				" ReasonCode: " + responses[AuthorizeNetAIMPaymentManager.REASONCODEFIELDINDEX] + " ReasonText: " +
				responses[AuthorizeNetAIMPaymentManager.REASONTEXTFIELDINDEX] + " AuthCode: " + 
				responses[AuthorizeNetAIMPaymentManager.AUTHCODEFIELDINDEX] + " TransactionID: " +
				responses[AuthorizeNetAIMPaymentManager.TRANSACTIONIDFIELDINDEX]);
		
		return responseInfo;
	}
	
	/**
	 * Captures an earlier authorization named by transId. Unlike processPayment, a missing id
	 * throws instead of falling back to AUTH_CAPTURE. The method is not declared on
	 * PaymentManager, so callers need the concrete type.
	 */
	public Map<String, String> captureAuthorizedCharge(ZMPaymentInfo zmPaymentInfo) throws Exception
	{
		if(zmPaymentInfo == null)
		{
			throw new Exception ("The zmPaymentInfo parameter is required.");
		}
		
		if(zmPaymentInfo.getCardNumber() == null || zmPaymentInfo.getCardNumber().equals(EMPTY))
		{
			throw new Exception("The cardNumber is required.");
		}

		if(zmPaymentInfo.getCardExpireDate() == null || zmPaymentInfo.getCardExpireDate().equals(EMPTY))
		{
			throw new Exception("The cardExpireDate is required.");
		}

		if(zmPaymentInfo.getCardCCVCode() == null || zmPaymentInfo.getCardCCVCode().equals(EMPTY))
		{
			throw new Exception("The cardCCVCode is required.");
		}

		if(zmPaymentInfo.getPaymentAmount() == null || zmPaymentInfo.getPaymentAmount().equals(EMPTY))
		{
			throw new Exception("The paymentAmount is required.");
		}
		
		// Checked after the card fields, so a call missing both a card number and a transId
		// reports the card number.
		if(zmPaymentInfo.getTransId() == null || zmPaymentInfo.getTransId().equals(EMPTY))
		{
			throw new Exception ("The transId is required for captureAuthorizedCharge.");
		}
		
		// Also logs the transId being captured.
		logger.debug("captureAuthorizedCharge:  firstName: " + zmPaymentInfo.getFirstName() + " lastName: "  + zmPaymentInfo.getLastName() +
  				" address: " + zmPaymentInfo.getAddress() + " city: " + zmPaymentInfo.getCity() + " state: " +
  				zmPaymentInfo.getState() + " country: " + zmPaymentInfo.getCountry() + " transId:" + zmPaymentInfo.getTransId());
		
		// verify the value is greater than 0.0
		BigDecimal amount = new BigDecimal(zmPaymentInfo.getPaymentAmount());
		if(amount.compareTo(zeroValue) != 1)
		{
			throw new Exception ("The paymentAmount is invalid. The value must be greater than 0.0.");
		}
		
		Map<String, String> responseInfo = new HashMap<String, String>();
		URL postUrl = new URL(gateway);
		Map<String, String> postValues = new HashMap<String, String>();
    	
		postValues.put("x_login", gatewayID);
		postValues.put("x_tran_key", transactionKey);
		postValues.put("x_version", "3.1");
		postValues.put("x_delim_data", "TRUE");
		postValues.put("x_delim_char", "|");
		postValues.put("x_relay_response", "FALSE");
		
		// The type and x_trans_id are set together because this path always refers to an earlier
		// transaction.
		postValues.put("x_type", PRIOR_AUTH_CAPTURE);
		postValues.put("x_trans_id", zmPaymentInfo.getTransId());
		postValues.put("x_method", "CC");
		postValues.put("x_card_num", zmPaymentInfo.getCardNumber());
		postValues.put("x_exp_date", zmPaymentInfo.getCardExpireDate());
		postValues.put("x_card_code", zmPaymentInfo.getCardCCVCode());
		// The card and amount fields are still required and posted alongside the transaction id.
		postValues.put("x_amount", zmPaymentInfo.getPaymentAmount());
		// optional fields
		if(zmPaymentInfo.getTransactionDescription() != null && !zmPaymentInfo.getTransactionDescription().equals(EMPTY))
		{
			postValues.put("x_description", zmPaymentInfo.getTransactionDescription());
		}
		if(zmPaymentInfo.getFirstName() != null && !zmPaymentInfo.getFirstName().equals(EMPTY))
		{
			postValues.put("x_first_name", zmPaymentInfo.getFirstName());
		}
		if(zmPaymentInfo.getLastName() != null && !zmPaymentInfo.getLastName().equals(EMPTY))
		{
			postValues.put("x_last_name", zmPaymentInfo.getLastName());
		}
		if(zmPaymentInfo.getAddress() != null && !zmPaymentInfo.getAddress().equals(EMPTY))
		{
			postValues.put("x_address", zmPaymentInfo.getAddress());
		}
		if(zmPaymentInfo.getCity() != null && !zmPaymentInfo.getCity().equals(EMPTY))
		{
			postValues.put("x_city", zmPaymentInfo.getCity());
		}
		if(zmPaymentInfo.getState() != null && !zmPaymentInfo.getState().equals(EMPTY))
		{
			postValues.put("x_state", zmPaymentInfo.getState());
		}
		if(zmPaymentInfo.getPostalCode() != null && !zmPaymentInfo.getPostalCode().equals(EMPTY))
		{
			postValues.put("x_zip", zmPaymentInfo.getPostalCode());
		}
		if(zmPaymentInfo.getCountry() != null && !zmPaymentInfo.getCountry().equals(EMPTY))
		{
			postValues.put("x_country", zmPaymentInfo.getCountry());
		}
		if(zmPaymentInfo.getPhone() != null && !zmPaymentInfo.getPhone().equals(EMPTY))
		{
			postValues.put("x_phone", zmPaymentInfo.getPhone());
		}
				
		
		
		// build the post message
		StringBuffer postMessageBuffer = new StringBuffer();
		Set set = postValues.keySet();
		Iterator i = set.iterator();
		while(i.hasNext())
		{
			String key = (String)i.next();	
			key = URLEncoder.encode(key,"UTF-8");
			String value = URLEncoder.encode(postValues.get(key).toString(), "UTF-8");
			postMessageBuffer.append(key + "=" + value + "&");
		}
		// open connection to server
		URLConnection connection = postUrl.openConnection();
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		
		DataOutputStream requestObject = new DataOutputStream(connection.getOutputStream());
		requestObject.write(postMessageBuffer.toString().getBytes());
		requestObject.flush();
		requestObject.close();
		
		// read the data stream from the server
		BufferedReader rawResponse = new BufferedReader(new InputStreamReader(
										connection.getInputStream()));
		// only the first line of the response is read
		String responseData = rawResponse.readLine();
		rawResponse.close();				

		// split the response so we can parse the data
		String[] responses = responseData.split("\\|");
							
		// store the response data
		responseInfo.put(PaymentManager.RESPONSECODE,responses[AuthorizeNetAIMPaymentManager.RESPONSECODEFIELDINDEX]);
		// The five reply fields are stored and logged as in the other two operations.
		responseInfo.put(PaymentManager.REASONCODE, responses[AuthorizeNetAIMPaymentManager.REASONCODEFIELDINDEX]);
		responseInfo.put(PaymentManager.REASONTEXT, responses[AuthorizeNetAIMPaymentManager.REASONTEXTFIELDINDEX]);
		responseInfo.put(PaymentManager.AUTHCODE, responses[AuthorizeNetAIMPaymentManager.AUTHCODEFIELDINDEX]);
		responseInfo.put(PaymentManager.TRANSACTIONID, responses[AuthorizeNetAIMPaymentManager.TRANSACTIONIDFIELDINDEX]);
	
		logger.info("captureAuthorizedCharge: ResponseCode: " + responses[AuthorizeNetAIMPaymentManager.RESPONSECODEFIELDINDEX] +
				" ReasonCode: " + responses[AuthorizeNetAIMPaymentManager.REASONCODEFIELDINDEX] + " ReasonText: " +
				responses[AuthorizeNetAIMPaymentManager.REASONTEXTFIELDINDEX] + " AuthCode: " + 
				responses[AuthorizeNetAIMPaymentManager.AUTHCODEFIELDINDEX] + " TransactionID: " +
				responses[AuthorizeNetAIMPaymentManager.TRANSACTIONIDFIELDINDEX]);
		
		// Returned without checking the response code, as in the other operations.
		return responseInfo;
	}

}
