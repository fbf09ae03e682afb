/*
 * Sends document printouts by SMTP with the account stored in the e-mail settings. SendMail reads
 * the settings on each call, builds a JavaMail session and sends one message with a text body and
 * the given files attached. deleteMailTemp empties the temporary folder that printouts for mail
 * are written to.
 */
package pl.zallatia.android.wapromobile.utils.Mail;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.List;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.Const;
import pl.zallatia.android.wapromobile.utils.preferences.EmailPref;

/**
 * Sends documents as e-mail attachments over SMTP with the account from the e-mail settings
 * (server, port, login, encrypted password, sender name and address).
 */
public class MailSenderManager {

    private static final String SUBJECT = "Dokument %s";
    private static final String BODY = "W załączeniu przesyłamy dokument %s.";

    /**
     * Sends one message to the comma- or semicolon-separated addresses with the files attached.
     * Returns false when there is no address or no server configured.
     */
    public boolean SendMail(String mails, String number, List<String> files) throws UnsupportedEncodingException, MessagingException {
        Context context = Application.getInstance().getApplication().getApplicationContext();
        EmailPref pref = new EmailPref(context);
        String server = pref.getValue(Const.SHPref_mail_server, "");
        // Returns false without sending when there is no recipient or no server; the other
        // settings may be empty.
        if (mails == null || mails.trim().isEmpty() || server.isEmpty())
            return false;

        final String login = pref.getValue(Const.SHPref_mail_login, "");
        final String password = pref.decryptValue(pref.getValue(Const.SHPref_mail_haslo, ""));
        String emailFrom = pref.getValue(Const.SHPref_mail_emailFrom, "");
        String from = pref.getValue(Const.SHPref_mail_from, "");

        Properties props = new Properties();
        props.put("mail.smtp.host", server);
        props.put("mail.smtp.port", pref.getValue(Const.SHPref_mail_port, "25"));
        Authenticator authenticator = null;
        // Authentication and STARTTLS are turned on only when a login is set; without one the
        // session connects without credentials.
        if (!login.isEmpty()) {
            props.put("mail.smtp.auth", "true");
            props.put("mail.smtp.starttls.enable", "true");
            authenticator = new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(login, password);
                }
            };
        }
        Session session = Session.getInstance(props, authenticator);

        MimeMessage message = new MimeMessage(session);
        // The sender address falls back to the login when no from-address is set, and the sender
        // name is encoded in UTF-8.
        message.setFrom(new InternetAddress(emailFrom.isEmpty() ? login : emailFrom, from, "UTF-8"));
        // Semicolons become commas, so both separators work; two addresses joined by "; " are
        // parsed, non-strictly, as two recipients.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(mails.replace(';', ','), false));
        message.setSubject(String.format(SUBJECT, number), "UTF-8");

        MimeMultipart multipart = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        text.setText(String.format(BODY, number), "UTF-8");
        multipart.addBodyPart(text);
        for (String file : files) {
            MimeBodyPart attachment = new MimeBodyPart();
            try {
                // The MIME type is guessed from the file name, falling back to
                // application/octet-stream; a file that cannot be attached aborts the whole
                // message with a MessagingException naming the file.
                String type = URLConnection.guessContentTypeFromName(file);
                attachment.attachFile(new File(file), type != null ? type : "application/octet-stream", null);
            } catch (IOException e) {
                throw new MessagingException(file, e);
            }
            multipart.addBodyPart(attachment);
        }
        message.setContent(multipart);

        // Transport.send connects and sends synchronously, so callers must run this off the main
        // thread.
        Transport.send(message);
        return true;
    }

    /**
     * Deletes the printouts left in the temporary mail folder.
     */
    public static void deleteMailTemp() {
        File[] files = Configuration.getDictionaryForSendMailTextFile().listFiles();
        // listFiles gives null when the folder is missing or cannot be listed, and then there is
        // nothing to delete.
        if (files == null)
            return;
        for (File file : files) {
            // Only plain files are removed; subfolders stay, and a failed delete is ignored.
            if (file.isFile())
                file.delete();
        }
    }
}
