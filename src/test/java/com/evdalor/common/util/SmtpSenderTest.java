/*
 * Runs SmtpSender against an in-process GreenMail SMTP server on a free local port. It sends one
 * plain mail and one with a file attachment, then checks that the server received both, in order,
 * with their subjects and bodies. The server is stopped in the finally block so that a failed
 * assertion does not leave the port bound.
 */
package com.evdalor.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

public class SmtpSenderTest {

	@Test
	public void sendsMailAndAttachment() throws Exception {
		int port = com.evdalor.common.messaging.MessagingEchoTest.freePort();
		GreenMail greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
		// Registers the account whose login and password SmtpSender is constructed with below.
		greenMail.setUser("sender@example.com", "sender", "secret");
		greenMail.start();
		try {
			SmtpSender sender = new SmtpSender("sender", "secret");
			sender.setSmtpHost("127.0.0.1");
			sender.setSmtpPort(port);
			sender.sendMail("sender@example.com", "ann@example.com", "Hello", "plain text");

			File attachment = File.createTempFile("report", ".txt");
			Files.write(attachment.toPath(), "report body".getBytes());
			sender.sendMailWithAttachment("sender@example.com", "ann@example.com", "Report", "see attached", attachment, "report.txt");

			MimeMessage[] received = greenMail.getReceivedMessages();
			// The two sends run one after the other, so index 0 is the plain mail and index 1 is
			// the one with the attachment.
			assertEquals(2, received.length);
			assertEquals("Hello", received[0].getSubject());
			assertTrue(GreenMailUtil.getBody(received[0]).contains("plain text"));
			assertEquals("Report", received[1].getSubject());
			// The raw message is searched so that both the attachment's file name and the text
			// part are found wherever they sit in the multipart body; the raw text also serves as
			// the failure message.
			String raw = GreenMailUtil.getWholeMessage(received[1]);
			assertTrue(raw, raw.contains("report.txt") && raw.contains("see attached"));
		} finally {
			greenMail.stop();
		}
	}
}
