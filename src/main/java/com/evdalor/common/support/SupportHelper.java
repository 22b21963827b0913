/*
 * Submits a message to a support form as an HTTP GET whose query string carries fixed contact
 * fields plus the given text under "comments". It then fails if the reply status is not 200; main
 * sends one sample message.
 */
package com.evdalor.common.support;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SupportHelper
{

	public static void main(String[] args) throws Exception
	{
		postSupportForm("this is a test of an automated posting to the support form");
	}

	public static void postSupportForm(String message) throws Exception {
		List <NameValuePair> qparams = new ArrayList <NameValuePair>();
		qparams.add(new BasicNameValuePair("email", "test@test.com"));
		qparams.add(new BasicNameValuePair("firstname", "foo"));
		qparams.add(new BasicNameValuePair("lastname", "foo"));
		qparams.add(new BasicNameValuePair("jobtitle", "foo"));
		qparams.add(new BasicNameValuePair("companyname", "foo"));
		qparams.add(new BasicNameValuePair("phone", "foo"));
		qparams.add(new BasicNameValuePair("usstate", "99"));
		qparams.add(new BasicNameValuePair("country", "99"));
		qparams.add(new BasicNameValuePair("comments", message));

		// The pairs are encoded as UTF-8 form data and joined with '&'. Port -1 leaves the port
		// out, so the http default applies.
		URI uri = URIUtils.createURI("http", "www.support-site.example", -1,
				"/support/thanks/index.jsp",
				URLEncodedUtils.format(qparams, "UTF-8"), null);
		
		System.out.println("URI: " + uri);
		
		HttpGet get = new HttpGet(uri);
	
		DefaultHttpClient httpclient = new DefaultHttpClient();
		
		HttpResponse response = httpclient.execute(get);
		System.out.println("returned: " + response.getStatusLine().getStatusCode());
		
		// Only status 200 counts as success; any other code, such as 404 or 500, throws.
		if (response.getStatusLine().getStatusCode() != 200) {
			throw new RuntimeException("Failed to post support ticket");
		}
	}
	
}
