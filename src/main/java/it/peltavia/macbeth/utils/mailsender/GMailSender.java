/*
 * Builds one JavaMail Session at construction, with SMTP authentication and STARTTLS turned on,
 * and acts as that session's Authenticator, answering credential requests with the user and
 * password given to the constructor. sendMail composes a UTF-8 HTML MimeMessage and hands it to
 * Transport.send, which uses that session.
 */
package it.peltavia.macbeth.utils.mailsender;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends HTML mails through SMTP with authentication. The server comes from the system properties
 * mail.smtp.host and mail.smtp.port, Gmail's SMTP server by default.
 */
public class GMailSender extends Authenticator {

    private String user;
    private String password;
    private Session session;

    public GMailSender(String user, String password) {
        this.user = user;
        this.password = password;

        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        // System properties are read once, when the sender is built; changing mail.smtp.host or
        // mail.smtp.port later does not affect an existing instance.
        props.setProperty("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.gmail.com"));
        props.setProperty("mail.smtp.port", System.getProperty("mail.smtp.port", "587"));
        props.setProperty("mail.smtp.auth", "true");
        props.setProperty("mail.smtp.starttls.enable", "true");

        // Passing this as the Authenticator makes the session call getPasswordAuthentication when
        // the server asks for a login.
        session = Session.getInstance(props, this);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }

    /**
     * recipients may hold several addresses, separated by commas.
     */
    public synchronized void sendMail(String subject, String body, String sender, String recipients) throws Exception {
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(sender));
        // InternetAddress.parse throws AddressException on a malformed list; that and any
        // transport failure reach the caller through the throws clause.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
        message.setSubject(subject, "UTF-8");
        message.setContent(body, "text/html; charset=UTF-8");
        Transport.send(message);
    }
}
