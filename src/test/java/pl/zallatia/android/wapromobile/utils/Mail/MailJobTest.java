/*
 * Runs, one after the other, the two background tasks behind e-mailing a trade document.
 * ExecCreateAttachmentTask prints the invoice to a PDF file, then ExecMailSenderTask sends it with
 * the SMTP settings saved in EmailPref to a sink listening on a local port. Both tasks report to
 * the same handler, which copies every message into a list; awaitEnd pumps the main looper until a
 * Success or Error message shows up. The setup brings the app up to the data-cache level and signs
 * in the first user, both of which the printing needs.
 */
package pl.zallatia.android.wapromobile.utils.Mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ZallaTia.Data.SqlClient.DataBaseManager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.InitializeLevel;
import pl.zallatia.android.wapromobile.Initializer;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsTradeDoc;
import pl.zallatia.android.wapromobile.utils.HandlerMessage;
import pl.zallatia.android.wapromobile.utils.preferences.EmailPref;
import smtp.SmtpSinkStandIn;

/**
 * E-mailing a demo invoice as the document lists do: its PDF is made (ExecCreateAttachmentTask)
 * and sent (ExecMailSenderTask) through the SMTP server of the e-mail settings, here the sink on
 * a loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class MailJobTest {

    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The message is copied because the looper recycles the original once handleMessage
            // returns.
            messages.add(Message.obtain(msg));
        }
    };

    @Before
    public void setUp() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        Initializer.getInstance().initialize(app);
        Initializer.getInstance().initializeElements(InitializeLevel.Database);
        // The dictionaries the prints read, loaded as the login screen loads them.
        Initializer.getInstance().initializeElements(InitializeLevel.DataCache);
        // The demo user signed in, as the login screen does; the prints name the seller from it.
        if (ZallaTia.Common.ApplicationContext.getInstance().getApplicationInfo() == null)
            ZallaTia.Common.ApplicationContext.getInstance().setApplicationInfo(new ZallaTia.Common.ApplicationInfo());
        ZallaTia.Common.ApplicationContext.getInstance().getApplicationInfo().setUserId(pl.zallatia.android.wapromobile.entity.user.User.findFirst().getUserId());
    }

    @After
    public void tearDown() throws Exception {
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    @Test
    public void invoiceIsMailedWithItsPdf() throws Exception {
        // Port 0 lets the sink take any free port, which is then written to the preferences;
        // try-with-resources closes the sink even when an assertion fails.
        try (SmtpSinkStandIn sink = new SmtpSinkStandIn(0)) {
            EmailPref pref = new EmailPref(RuntimeEnvironment.getApplication());
            pref.setValue("mail_server", "127.0.0.1");
            pref.setValue("mail_port", String.valueOf(sink.getPort()));
            pref.setValue("mail_login", "handlowiec");
            // The password is saved in encrypted form, the way the preferences keep it.
            pref.setValue("mail_haslo", pref.encryptValue("haslo"));
            pref.setValue("mail_from", "Jan Handlowiec");
            pref.setValue("mail_emailFrom", "handlowiec@firma.example");
            // The values are saved before either task runs, so the tasks read the settings from
            // the preferences written here.
            pref.Save();
            // One demo invoice with id 2, number FV 2/DEMO and a recipient address; the same list
            // is handed to both tasks.
            List<DocumentCube> documents = Collections.singletonList(new DocumentCube(2, DocumentType.Faktura.getValue(), "FV 2/DEMO", "klient@example.com"));

            ExecCreateAttachmentTask attachments = new ExecCreateAttachmentTask();
            PrintOptionsTradeDoc options = new PrintOptionsTradeDoc(RuntimeEnvironment.getApplication());
            // Printing to a file instead of to a device is what produces the PDF that the mail
            // later attaches.
            options.setPrintToFile(true);
            attachments.setHandler(handler);
            attachments.setPrinterConfig(new PrinterConfiguration(RuntimeEnvironment.getApplication(), false));
            attachments.setPrintOptions(options);
            attachments.setListCheckedDocuments(documents);
            attachments.execute();
            // The attachment task must end with Success before the mail task starts.
            assertEquals(HandlerMessage.Success.getValue(), awaitEnd().what);

            // Clearing the list keeps the first task's Success from being taken by awaitEnd as the
            // sender's result.
            messages.clear();
            ExecMailSenderTask sender = new ExecMailSenderTask();
            sender.setHandler(handler);
            sender.setListCheckedDocuments(documents);
            sender.execute();
            assertEquals(HandlerMessage.Success.getValue(), awaitEnd().what);

            // One document gives exactly one mail, addressed to the document's recipient.
            assertEquals(1, sink.getMails().size());
            SmtpSinkStandIn.Mail mail = sink.getMails().get(0);
            assertEquals("klient@example.com", mail.to.get(0));
            assertTrue(mail.data.contains("Subject: Dokument FV 2/DEMO"));
            // The attachment is named after the document number with the slash turned into an
            // underscore: FV 2/DEMO gives FV 2_DEMO.pdf.
            assertTrue(mail.data.contains("Content-Type: application/pdf; name=\"FV 2_DEMO.pdf\""));
            assertTrue(mail.data.contains("JVBERi0"));
        }
    }

    /**
     * Polls for up to 20 seconds. Each round idles the main looper so that posted handler messages
     * are delivered, returns the first Success or Error in the list, and sleeps 20 ms. Any other
     * message, such as Start, is skipped; with no result in time, the test fails.
     */
    private Message awaitEnd() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message msg : messages)
                if (msg.what == HandlerMessage.Success.getValue() || msg.what == HandlerMessage.Error.getValue())
                    return msg;
            Thread.sleep(20);
        }
        throw new AssertionError("no result from the task");
    }
}
