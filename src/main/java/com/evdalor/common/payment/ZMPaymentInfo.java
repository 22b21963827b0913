package com.evdalor.common.payment;

/**
 * The card, amount and billing details of a payment handed to a PaymentManager.
 */
public class ZMPaymentInfo
{
	private String cardNumber;
	private String cardExpireDate;
	private String cardCCVCode;
	private String paymentAmount;
	private String firstName;
	private String lastName;
	private String address;
	private String city;
	private String state;
	private String postalCode;
	private String country;
	private String phone;
	private String transId;
	private String transactionDescription;

	/** the card number */
	public String getCardNumber()
	{
		return cardNumber;
	}

	public void setCardNumber(String cardNumber)
	{
		this.cardNumber = cardNumber;
	}

	/** the card expiry date */
	public String getCardExpireDate()
	{
		return cardExpireDate;
	}

	public void setCardExpireDate(String cardExpireDate)
	{
		this.cardExpireDate = cardExpireDate;
	}

	/** the card CCV code */
	public String getCardCCVCode()
	{
		return cardCCVCode;
	}

	public void setCardCCVCode(String cardCCVCode)
	{
		this.cardCCVCode = cardCCVCode;
	}

	/** the payment amount, a decimal string */
	public String getPaymentAmount()
	{
		return paymentAmount;
	}

	public void setPaymentAmount(String paymentAmount)
	{
		this.paymentAmount = paymentAmount;
	}

	/** the first name */
	public String getFirstName()
	{
		return firstName;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	/** the last name */
	public String getLastName()
	{
		return lastName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	/** the street address */
	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	/** the city */
	public String getCity()
	{
		return city;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	/** the state */
	public String getState()
	{
		return state;
	}

	public void setState(String state)
	{
		this.state = state;
	}

	/** the postal code */
	public String getPostalCode()
	{
		return postalCode;
	}

	public void setPostalCode(String postalCode)
	{
		this.postalCode = postalCode;
	}

	/** the country */
	public String getCountry()
	{
		return country;
	}

	public void setCountry(String country)
	{
		this.country = country;
	}

	/** the phone */
	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	/** the transaction id of a prior authorization */
	public String getTransId()
	{
		return transId;
	}

	public void setTransId(String transId)
	{
		this.transId = transId;
	}

	/** the transaction description */
	public String getTransactionDescription()
	{
		return transactionDescription;
	}

	public void setTransactionDescription(String transactionDescription)
	{
		this.transactionDescription = transactionDescription;
	}
}
