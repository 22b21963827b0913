package com.evdalor.common.util;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.servlet.http.HttpServletRequest;

/**
 * Sends mail over an authenticated SMTP connection with STARTTLS, using the user and password
 * given at construction. Host and port default to smtp.gmail.com and 587 and can be changed before
 * sending.
 */
public class SmtpSender
{
	private static final Logger logger = 
		LoggerFactory.getLogger(SmtpSender.class);
	private String smtpHost = "smtp.gmail.com";
	private String smtpUser;
	private String smtpPass;
	private String smtpPort = "587";
	
	public SmtpSender(String user, String pass)
	{
		smtpUser = user;
		smtpPass = pass;
	}

	public void setSmtpPort(int smtpPortInt)
	{
		// Stored as a string because it goes straight into the mail.smtp.port session property.
		this.smtpPort = String.valueOf(smtpPortInt);
	}
	
	public void setSmtpHost(String smtpHost)
	{
		this.smtpHost = smtpHost;
	}

  /**
   *  Send SMTP mail with an attachment.  This function is simpler than
   *  sendMail because CC and BCC are not used.
   *
   * @param  from               Mail from header
   * @param  recipient          Mail to header
   * @param  subject            The subject of the email
   * @param  messageText        The text of the message body
   * @param  attachmentFile     File object that is the file to be attached
   * @param  attachmentFilename The value that will be used as the filename of the file 
   *                            that will show up in the mail client
   * @exception  AddressException
   * @exception  MessagingException
   * @exception  FileNotFoundException
   * @exception  IOException
   * @see        sendMail
   */
  public void sendMailWithAttachment(String from, String recipient, String subject,
      String messageText, File attachmentFile, String attachmentFilename)
    throws AddressException, MessagingException, FileNotFoundException, IOException
  {
    // A null cc means no CC header is set.
    sendMailWithAttachment(from, recipient, null, subject, 
        messageText, attachmentFile, attachmentFilename);
  }

  /**
   *  Send SMTP mail with an attachment.
   *
   * @param  from               Mail from header
   * @param  to                 Mail to header
   * @param  cc                 Mail cc header
   * @param  subject            The subject of the email
   * @param  messageText        The text of the message body
   * @param  attachmentFile     File object that is the file to be attached
   * @param  attachmentFilename The value that will be used as the filename of the file 
   *                            that will show up in the mail client
   * @exception  AddressException
   * @exception  MessagingException
   * @exception  FileNotFoundException
   * @exception  IOException
   * @see        sendMail
   */
  public void sendMailWithAttachment(String from, String to, String cc, 
      String subject, String messageText, File attachmentFile, 
      String attachmentFilename)
    throws AddressException, MessagingException, FileNotFoundException, IOException
  {
      // A null bcc means no BCC header is set.
      sendMailWithAttachment(from, to, cc, null, subject, messageText,
                              attachmentFile, attachmentFilename);
  }

  /**
   *  Send MIME mail with an attachment.
   *
   * @param  from               Mail from header
   * @param  to                 Mail to header
   * @param  cc                 Mail cc header
   * @param  bcc                Mail bcc header
   * @param  subject            The subject of the email
   * @param  messageText        The text of the message body
   * @param  attachmentFile     File object that is the file to be attached
   * @param  attachmentFilename The value that will be used as the filename of the file 
   *                            that will show up in the mail client
   * @exception  AddressException
   * @exception  MessagingException
   * @exception  FileNotFoundException
   * @exception  IOException
   * @see        sendMail
   */
  public void sendMailWithAttachment(String from, String to, String cc, 
      String bcc, String subject, String messageText, File attachmentFile, 
      String attachmentFilename)
    throws AddressException, MessagingException, FileNotFoundException, IOException
  {
  	if ( logger.isDebugEnabled() )
  	  logger.debug("Sending email to " + to + " ... ");
      
      //  Create a Java mail session
      Session session = getMailSession();
      
      //  Create MimeMessage
      MimeMessage mimemessage = new MimeMessage(session) {
        // saveChanges() in sendMessage() calls updateHeaders(), so this runs just before sending.
        // The Message-ID the superclass has just generated is then overwritten.
        @Override
        protected void updateHeaders() throws MessagingException {
        	
          super.updateHeaders(); // This will initialize Message-ID header, but we
                                 // want to override.
          
          String messageId = super.getHeader("Message-ID")[0];
          
          // The new value is only "ID-" followed by the millisecond clock, with no host part.
          super.setHeader("Message-ID", "ID-" + System.currentTimeMillis());
        }
      };
      
      mimemessage.setFrom(new InternetAddress(from));
      // Parsing with strict set to false accepts a comma-separated list, so to may name several
      // recipients. The same holds for cc and bcc.
      mimemessage.setRecipients(Message.RecipientType.TO, 
          InternetAddress.parse(to,false));
      
      if (cc != null)
      mimemessage.setRecipients(Message.RecipientType.CC, 
          InternetAddress.parse(cc,false));
      
      if (bcc != null) 
      mimemessage.setRecipients(Message.RecipientType.BCC, 
          InternetAddress.parse(bcc,false));
      
      mimemessage.setSubject(subject);
      mimemessage.setSentDate(new Date());
      
      // Without a file the message is a single text part. With a file it becomes a multipart, with
      // the text first and the file second.
      if (attachmentFile == null)
      {
      	//  No attachment
      	mimemessage.setText(messageText);
      }
      else
      {
          //  Create the message part
          MimeBodyPart messageBodyPart = new MimeBodyPart();
    
          //  Fill the message
          messageBodyPart.setText(messageText);
    
          // Create the attachment part.
          MimeBodyPart attachmentBodyPart = new MimeBodyPart();
          
          //  Attach the file to the message
          FileDataSource filedatasource = new FileDataSource(attachmentFile);
          attachmentBodyPart.setDataHandler(new DataHandler(filedatasource));
          // A null display name falls back to the file's own name, e.g. report.csv for
          // /tmp/report.csv.
          if ( attachmentFilename != null )
            attachmentBodyPart.setFileName(attachmentFilename);
          else
            attachmentBodyPart.setFileName(filedatasource.getName());
          
          //  Create a Multipart
          MimeMultipart multipart = new MimeMultipart();
    
          //  Add part one
          multipart.addBodyPart(messageBodyPart);
    
          //  Add part two
          multipart.addBodyPart(attachmentBodyPart);
    
          //  Put parts in message
          mimemessage.setContent(multipart);
      }
      
      //  Send the message
      sendMessage(session, mimemessage);
	}

  /**
   *  Send simple SMTP mail.
   *
   * @param  from      Mail from header
   * @param  to        Mail to header
   * @param  subject   The subject of the email
   * @param  message   The message body of the email
   */
  public void sendMail(String from, String to, String subject, String message)
  {
      // The debug string is built only when debug logging is enabled.
      if ( logger.isDebugEnabled() )
      logger.debug("Sending mail TO: " + to + " SUBJECT: " + subject);
      
	    // Every failure, including bad addresses and connection errors, is caught and logged here.
	    // Callers never see an exception and cannot tell whether the mail went out.
	    try
	    {  
	        //  Create a Java mail session
	        Session session = getMailSession();
	        
	        //  Create a MimeMessage
	        MimeMessage mimemessage = new MimeMessage(session);
	        mimemessage.setFrom(new InternetAddress(from));
	        mimemessage.setRecipients(Message.RecipientType.TO, 
	            InternetAddress.parse(to,false));
	        mimemessage.setSubject(subject);
	        mimemessage.setText(message);
	        mimemessage.setSentDate(new Date());
	
	        //  Send the message
	        sendMessage(session, mimemessage);
			}
	    catch ( Exception e )
	    {
	      logger.error("Failed to send email", e);
			}
	}
  /**
   *  Send simple SMTP mail.
   *
   * @param  from               Mail from header
   * @param  to                 Mail to header
   * @param  cc                 Mail cc header
   * @param  bcc                Mail bcc header
   * @param  subject            The subject of the email
   * @param  message            The message body of the email
   */
  public void sendMail(String from, String to, String cc, String bcc,
                       String subject, String message)
  {
    // As in the shorter sendMail, failures are logged, not thrown. A null to ends up in the log as
    // "to is required." and nothing is sent.
    try
    { 
      //  Create a Java mail session
      Session session = getMailSession();

      //  Create a MimeMessage
      MimeMessage mimemessage = new MimeMessage(session);
      mimemessage.setFrom(new InternetAddress(from));
      // to is required, but cc and bcc may be null and are then left out.
      if(to == null)
        throw new Exception("to is required.");
      mimemessage.setRecipients(Message.RecipientType.TO,
          InternetAddress.parse(to, false));
      if (cc != null)
        mimemessage.setRecipients(Message.RecipientType.CC,
            InternetAddress.parse(cc, false));
      if (bcc != null)
        mimemessage.setRecipients(Message.RecipientType.BCC,
            InternetAddress.parse(bcc, false));
      mimemessage.setSubject(subject);
      mimemessage.setText(message);
      mimemessage.setSentDate(new Date());

      //  Send the message
      sendMessage(session, mimemessage);
		}
    catch ( Exception e )
    {
    	logger.error("Failed to send email", e);
		}
}
 
  /**
   * Get a mail session object to send email.  This is the 
   * session used the send the email.  This method is a
   * useful method to override in sub-classes if you wish
   * to use a different mail provider.
   *
   * @return The mail session to use for sending mail.
   */
  protected Session getMailSession()
  {
    //  Create properties and get the default Session
    Properties properties = System.getProperties();
    // These keys go into the JVM-wide system properties, so they are visible to everything else in
    // the process.
    properties.put("mail.smtp.host", smtpHost);
    properties.put("mail.smtp.auth", "true");
    properties.put("mail.smtp.starttls.enable","true");
    properties.put("mail.smtp.port", smtpPort);
    Session session = Session.getDefaultInstance(properties, null);
    
    return session;
  }
  
  /**
   * Send a mime message using the specified session.  The message
   * body passed to this method will have the saveChanges() method
   * called prior to being sent.
   * 
   * @param session The session to use to send the email.
   * @param message The email message to send.
   * @throws MessagingException If there is a problem sending the email.
   */ 
  protected void sendMessage(Session session, Message message)
    throws MessagingException
  {
    //  Send the message
    Transport transport = session.getTransport("smtp");
    // The host and credentials are passed to connect() directly. connect() sits before the try, so
    // close() runs only once a connection was made.
    transport.connect(smtpHost, smtpUser, smtpPass);
    
    // saveChanges() must come before sending, because it triggers updateHeaders() and with it the
    // Message-ID override.
    try
    {
      //  Save changes to the message itself prior to sending it.
      message.saveChanges();
      // getAllRecipients() covers TO, CC and BCC addresses, so all of them receive the message.
      transport.sendMessage(message, message.getAllRecipients());
    }
    finally
    {
      transport.close();
    }
  }
  
  /**
   *  Send the request parameters to a recipient.
   *
   * @param  request  The request object.
   * @param  from     The from address of the outgoing email.
   * @param  to       The to address of the outgoing email.
   * @param  subject  The subject of the outgoing email.
   */
  public void sendFormContents(HttpServletRequest request, String from, 
      String to, String subject)
  {
    
		// Builds a plain-text report: the URI, the remote host, address and user, then one line
		// per parameter. Multiple values are joined by commas, e.g. "\tcolor = red,blue".
		StringBuilder sb = new StringBuilder();
		sb.append("\nrequest_uri = ").append(request.getRequestURI());
		sb.append("\n\nremote_host = ").append(request.getRemoteHost());
		sb.append("\nremote_addr = ").append(request.getRemoteAddr());
		sb.append("\nremote_user = ").append(request.getRemoteUser());
		sb.append("\n\nparameters = {\n");
		// Keys come from the parameter map and values are fetched again by name, so each key found
		// here has a values array.
		final Map map = request.getParameterMap();
		final Iterator iter = map.keySet().iterator();
		while(iter.hasNext()) {
			final String key = (String)iter.next();
			String[] values = request.getParameterValues(key);
			sb.append('\t').append(key).append(" = ");
			for(int i=0; i<values.length; i++) {
				if(i>0) sb.append(",");
				sb.append(values[i]);
			}
			sb.append("\n");
		}
		sb.append("}\n");
    
    // The complete report, including every submitted value, is written to the info log before
    // sending.
    logger.info("Sending form contents: " + sb.toString());
		// Uses the sendMail variant that logs and swallows failures, so send errors never reach
		// the caller.
		sendMail(from, to, subject, sb.toString());
  }
  
  
  /**
   *  Return the contents of the specified file.
   *
   * @param  file                     The file whose contents are to be read.
   * @return                          The contents of the file, one newline
   *                                  after each line.
   * @exception  IOException
   */
  public static StringBuffer readTextFile(File file)
    throws IOException
  {
    StringBuffer stringbuffer = new StringBuffer();

    // FileReader decodes with the platform default charset.
    BufferedReader bufferedreader = new BufferedReader(new FileReader(file));

    // Line endings are normalised. Each line, including a last line without a terminator, is
    // followed by one \n, so "a\r\nb" reads back as "a\nb\n".
    for(String s = bufferedreader.readLine(); s != null; s = bufferedreader.readLine())
    {
      stringbuffer.append(s);
      stringbuffer.append("\n");
    }

    bufferedreader.close();
    return stringbuffer;
  }
}
