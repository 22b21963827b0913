/*
 * Declares a card-payment gateway contract: three setters configure the endpoint and credentials,
 * and two calls take a ZMPaymentInfo and return a string map. The constants name that map's keys
 * and give the response-code strings its RESPONSECODE value can be compared with.
 */
package com.evdalor.common.payment;

import java.util.Map;

public interface PaymentManager 
{
	public static final String RESPONSE_APPROVED = "1";
	public static final String RESPONSE_DECLINED = "2";
	public static final String RESPONSE_PROCESSINGERROR = "3";
	public static final String RESPONSE_HELDFORREVIEW = "4";
	public static final String RESPONSECODE = "RESPONSECODE";
	public static final String REASONCODE = "REASONCODE";
	public static final String REASONTEXT = "REASONTEXT";
	public static final String AUTHCODE = "AUTHCODE";
	public static final String TRANSACTIONID = "TRANSACTIONID";
	public static final String CCVRESPONSE = "CCVRESPONSE";	
	
    public void setGateway(String gateway);
    
    public void setGatewayID(String gatewayId);
    
    public void setTransactionKey(String transactionKey);
    
    public Map<String, String> processPayment(ZMPaymentInfo zmPaymentInfo) throws Exception;
    
    public Map<String, String> processAuthorization(ZMPaymentInfo zmPaymentInfo) throws Exception;
        	    
}
