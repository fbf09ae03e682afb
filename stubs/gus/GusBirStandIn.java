/*
 * Stand-in for the GUS BIR 1.1 registry service (REGON search, "UslugaBIRzewnPubl.svc" at
 * wyszukiwarkaregon.stat.gov.pl) that the customer editor calls for its NIP lookup: SOAP 1.2 over
 * HTTPS with WS-Addressing Action headers, the session id in the "sid" HTTP header, answers wrapped
 * in an MTOM multipart body. Operations: Zaloguj (user key -> session id), DaneSzukajPodmioty (NIP ->
 * the entities registered under it), DanePobierzPelnyRaport (REGON + report name -> full report),
 * Wyloguj. Answers are computed from the small registry below; an unknown NIP gives the registry's
 * "not found" error record (ErrorCode 4). Served over TLS with stubs/gus/gus-server.p12 (chain to
 * res/raw/rootcagus), or plain HTTP when no key store is given.
 * Run alone: java gus.GusBirStandIn [port] [keystore.p12] (default 8443, stubs/gus/gus-server.p12).
 */
package gus;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GusBirStandIn implements AutoCloseable {

    public static final String PATH = "/wsBIR/UslugaBIRzewnPubl.svc";
    private static final String NS = "http://CIS/BIR/PUBL/2014/07";
    private static final String ACTION = "http://CIS/BIR/PUBL/2014/07/IUslugaBIRzewnPubl/";
    private static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";

    /** Report names by entity: Typ "P" has the legal-person report, Typ "F" one per silo 1..4. */
    private static final String LEGAL_REPORT = "BIR11OsPrawna";
    private static final String[] NATURAL_REPORTS = {"BIR11OsFizycznaDzialalnoscCeidg",
            "BIR11OsFizycznaDzialalnoscRolnicza", "BIR11OsFizycznaDzialalnoscPozostala",
            "BIR11OsFizycznaDzialalnoscSkreslonaDo20141108"};

    /** The registry: one row per REGON unit. Several units may share a NIP (a person's businesses). */
    static final String[][] REGISTRY = {
            // Regon, Nip, StatusNip, Nazwa, Wojewodztwo, Powiat, Gmina, Miejscowosc, KodPocztowy,
            // Ulica, NrNieruchomosci, NrLokalu, Typ, SilosID, DataRozpoczecia, DataZakonczenia, MiejscowoscPoczty
            {"000331501", "5261040828", "", "PRZEDSIĘBIORSTWO HANDLOWE ZORZA SPÓŁKA Z OGRANICZONĄ ODPOWIEDZIALNOŚCIĄ",
                    "MAZOWIECKIE", "m. st. Warszawa", "Śródmieście", "Warszawa", "00-925", "ul. Krucza", "20", "5",
                    "P", "6", "2004-03-15", "", "Warszawa"},
            {"300123450", "7792361526", "", "Jan Kowalski Usługi Transportowe",
                    "WIELKOPOLSKIE", "Poznań", "Poznań", "Poznań", "61-001", "ul. Półwiejska", "3", "",
                    "F", "1", "2010-06-01", "", "Poznań"},
            {"351234565", "6771234561", "", "Anna Nowak Kwiaciarnia Flora",
                    "MAŁOPOLSKIE", "Kraków", "Kraków-Śródmieście", "Kraków", "31-042", "ul. Floriańska", "14", "2",
                    "F", "1", "2012-04-02", "", "Kraków"},
            {"270998874", "6771234561", "", "Anna Nowak Gospodarstwo Rolne",
                    "MAŁOPOLSKIE", "krakowski", "Zielonki", "Bibice", "32-087", "", "7", "",
                    "F", "2", "2015-01-10", "", "Zielonki"},
            {"142111229", "6771234561", "", "Anna Nowak Sklep Spożywczy",
                    "MAŁOPOLSKIE", "Kraków", "Kraków-Podgórze", "Kraków", "30-501", "ul. Kalwaryjska", "9", "",
                    "F", "1", "2008-09-01", "2019-12-31", "Kraków"},
            {"320567894", "8511002234", "", "BAŁTYK HURT SPÓŁKA JAWNA W LIKWIDACJI",
                    "ZACHODNIOPOMORSKIE", "Szczecin", "Szczecin", "Szczecin", "70-952", "ul. Wały Chrobrego", "1", "",
                    "P", "6", "1999-11-20", "2021-06-30", "Szczecin"},
            {"142345670", "1132456789", "Podmiot o podanym identyfikatorze podatkowym NIP jest nieaktywny",
                    "MAZOWSZE SERWIS SPÓŁKA AKCYJNA", "MAZOWIECKIE", "m. st. Warszawa", "Wola", "Warszawa", "01-234",
                    "ul. Wolska", "45", "", "P", "6", "2001-02-01", "", "Warszawa"},
    };
    private static final String[] SEARCH_TAGS = {"Regon", "Nip", "StatusNip", "Nazwa", "Wojewodztwo", "Powiat",
            "Gmina", "Miejscowosc", "KodPocztowy", "Ulica", "NrNieruchomosci", "NrLokalu", "Typ", "SilosID",
            null, "DataZakonczeniaDzialalnosci", "MiejscowoscPoczty"};

    /** User keys this registry has issued (the app's configured key and GUS's published test key). */
    private final Set<String> userKeys = new HashSet<>(Arrays.asList("YOUR_GUS_BIR_USER_KEY", "abcde12345abcde12345"));
    private final Set<String> sessions = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    /** Port 0 takes any free port. keyStore null serves plain HTTP. */
    public GusBirStandIn(int port, String keyStore, String password) throws Exception {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        if (keyStore != null) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStore)) {
                store.load(in, password.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, password.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(context));
            server = https;
        } else {
            server = HttpServer.create(address, 0);
        }
        server.createContext(PATH, this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address to give the app (system property gus.bir.url). */
    public String getUrl() {
        return (server instanceof HttpsServer ? "https" : "http") + "://localhost:" + getPort() + PATH;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (!"POST".equals(exchange.getRequestMethod()) || contentType == null
                    || !contentType.startsWith("application/soap+xml")) {
                send(exchange, 415, "text/plain", "Oczekiwano SOAP 1.2 (application/soap+xml)");
                return;
            }
            Map<String, String> values = new HashMap<>();
            String operation = parse(exchange.getRequestBody(), values);
            String action = values.get("Action");
            if (operation == null || action == null || !action.equals(ACTION + operation)) {
                sendEnvelope(exchange, 500, ACTION + "Fault", fault("a:ActionNotSupported",
                        "Akcja " + action + " nie jest obsługiwana"));
                return;
            }
            String sid = exchange.getRequestHeaders().getFirst("sid");
            String result;
            synchronized (this) {
                result = answer(operation, values, sid);
            }
            if (result == null) {
                sendEnvelope(exchange, 500, ACTION + "Fault", fault("s:Sender", "Nieznana operacja " + operation));
                return;
            }
            sendEnvelope(exchange, 200, ACTION + operation + "Response",
                    "<" + operation + "Response xmlns=\"" + NS + "\"><" + operation + "Result>" + escape(result)
                            + "</" + operation + "Result></" + operation + "Response>");
        } catch (Exception e) {
            sendEnvelope(exchange, 500, ACTION + "Fault", fault("s:Sender", String.valueOf(e.getMessage())));
        }
    }

    /** The result text of one operation, or null for an operation the service does not have. */
    private String answer(String operation, Map<String, String> values, String sid) {
        switch (operation) {
            case "Zaloguj":
                if (!userKeys.contains(values.get("pKluczUzytkownika")))
                    return "";
                StringBuilder id = new StringBuilder();
                while (id.length() < 20)
                    id.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(random.nextInt(36)));
                // A session stays valid until Wyloguj removes it, and nothing here ends it after a
                // time without use. The registry service does end idle sessions, so code that
                // keeps a session id for a long time is not tested against expiry here.
                sessions.add(id.toString());
                return id.toString();
            case "Wyloguj":
                return String.valueOf(sessions.remove(values.get("pIdentyfikatorSesji")));
            case "DaneSzukajPodmioty":
                // Without a live session the service answers with an empty result.
                if (sid == null || !sessions.contains(sid))
                    return "";
                // Only the Nip search key is read. The registry service also searches by Regon,
                // Krs and lists of these, but here such a request has no Nip value and always gets
                // the not-found record (ErrorCode 4) with an empty Nip tag.
                return search(values.get("Nip"));
            case "DanePobierzPelnyRaport":
                if (sid == null || !sessions.contains(sid))
                    return "";
                return report(values.get("pRegon"), values.get("pNazwaRaportu"));
            // Other operations that the registry service offers, such as GetValue (session status
            // and message codes) and DanePobierzRaportZbiorczy, are not implemented here. They end
            // in a SOAP fault instead of a result.
            default:
                return null;
        }
    }

    private String search(String nip) {
        StringBuilder xml = new StringBuilder("<root>\r\n");
        for (String[] row : REGISTRY) {
            if (!row[1].equals(nip))
                continue;
            xml.append("  <dane>\r\n");
            for (int i = 0; i < SEARCH_TAGS.length; i++)
                if (SEARCH_TAGS[i] != null)
                    xml.append("    ").append(tag(SEARCH_TAGS[i], row[i])).append("\r\n");
            xml.append("  </dane>\r\n");
        }
        if (xml.indexOf("<dane>") < 0)
            return error("4", "Nie znaleziono podmiotu dla podanych kryteriów wyszukiwania.",
                    "No data found for the specified search criteria.", "Nip", nip);
        return xml.append("</root>").toString();
    }

    private String report(String regon, String reportName) {
        // Only the legal-person report and the four silo reports of a natural person are accepted.
        // Any other report name that the registry service knows, such as BIR11OsFizycznaDaneOgolne
        // or BIR11OsPrawnaListaJednLokalnych, gets ErrorCode 5 here.
        boolean known = LEGAL_REPORT.equals(reportName) || Arrays.asList(NATURAL_REPORTS).contains(reportName);
        if (!known)
            return error("5", "Nieprawidłowa lub pusta nazwa raportu.", "Invalid or empty report name.",
                    "Regon", regon);
        for (String[] row : REGISTRY) {
            if (!row[0].equals(regon))
                continue;
            // The report must be the one of the entity's kind (and, for a person, of its silo).
            String own = "P".equals(row[12]) ? LEGAL_REPORT : NATURAL_REPORTS[Integer.parseInt(row[13]) - 1];
            if (!own.equals(reportName))
                break;
            String p = "P".equals(row[12]) ? "praw_" : "fiz_";
            // The full report here carries only these fourteen fields with the praw_ or fiz_
            // prefix. The registry service's full reports hold many more, such as the 14-digit
            // REGON, contact data and registration details. A client that reads other fields
            // always finds them missing here.
            List<String> tags = new ArrayList<>();
            tags.add(tag(p + "regon9", row[0]));
            tags.add(tag(p + "nip", row[1]));
            tags.add(tag(p + "nazwa", row[3]));
            tags.add(tag(p + "dataRozpoczeciaDzialalnosci", row[14]));
            tags.add(tag(p + "dataZakonczeniaDzialalnosci", row[15]));
            tags.add(tag(p + "adSiedzKraj_Symbol", "PL"));
            tags.add(tag(p + "adSiedzWojewodztwo_Nazwa", row[4]));
            tags.add(tag(p + "adSiedzPowiat_Nazwa", row[5]));
            tags.add(tag(p + "adSiedzGmina_Nazwa", row[6]));
            tags.add(tag(p + "adSiedzMiejscowosc_Nazwa", row[7]));
            tags.add(tag(p + "adSiedzKodPocztowy", row[8].replace("-", "")));
            tags.add(tag(p + "adSiedzUlica_Nazwa", row[9]));
            tags.add(tag(p + "adSiedzNumerNieruchomosci", row[10]));
            tags.add(tag(p + "adSiedzNumerLokalu", row[11]));
            return "<root>\r\n  <dane>\r\n    " + String.join("\r\n    ", tags) + "\r\n  </dane>\r\n</root>";
        }
        return error("4", "Nie znaleziono podmiotu dla podanych kryteriów wyszukiwania.",
                "No data found for the specified search criteria.", "Regon", regon);
    }

    private static String error(String code, String pl, String en, String keyName, String key) {
        return "<root>\r\n  <dane>\r\n    " + tag("ErrorCode", code) + "\r\n    " + tag("ErrorMessagePl", pl)
                + "\r\n    " + tag("ErrorMessageEn", en) + "\r\n    " + tag(keyName, key) + "\r\n  </dane>\r\n</root>";
    }

    private static String tag(String name, String value) {
        return value == null || value.isEmpty() ? "<" + name + " />" : "<" + name + ">" + escape(value) + "</" + name + ">";
    }

    /** Reads the request: returns the body element's name; the leaves' texts go to values by local name. */
    private static String parse(InputStream in, Map<String, String> values) throws Exception {
        XmlPullParser parser = new KXmlParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new InputStreamReader(in, StandardCharsets.UTF_8));
        String operation = null;
        boolean inBody = false;
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                if (inBody && operation == null)
                    operation = parser.getName();
                if ("Body".equals(parser.getName()) && SOAP12.equals(parser.getNamespace()))
                    inBody = true;
                text.setLength(0);
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                if (!values.containsKey(parser.getName()))
                    values.put(parser.getName(), text.toString());
                text.setLength(0);
            }
        }
        return operation;
    }

    private static String fault(String code, String reason) {
        return "<s:Fault><s:Code><s:Value>" + code + "</s:Value></s:Code><s:Reason><s:Text xml:lang=\"pl-PL\">"
                + escape(reason) + "</s:Text></s:Reason></s:Fault>";
    }

    /** The envelope goes out as the root part of an MTOM multipart body, as the registry sends it. */
    private static void sendEnvelope(HttpExchange exchange, int status, String action, String body) throws IOException {
        String boundary = "uuid:" + java.util.UUID.randomUUID() + "+id=1";
        String envelope = "<s:Envelope xmlns:s=\"" + SOAP12 + "\" xmlns:a=\"http://www.w3.org/2005/08/addressing\">"
                + "<s:Header><a:Action s:mustUnderstand=\"1\">" + action + "</a:Action></s:Header>"
                + "<s:Body>" + body + "</s:Body></s:Envelope>";
        String multipart = "\r\n--" + boundary + "\r\nContent-ID: <http://tempuri.org/0>\r\n"
                + "Content-Transfer-Encoding: 8bit\r\n"
                + "Content-Type: application/xop+xml;charset=utf-8;type=\"application/soap+xml\"\r\n\r\n"
                + envelope + "\r\n--" + boundary + "--\r\n";
        send(exchange, status, "multipart/related; type=\"application/xop+xml\";start=\"<http://tempuri.org/0>\";"
                + "boundary=\"" + boundary + "\";start-info=\"application/soap+xml\"", multipart);
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        String keyStore = args.length > 1 ? args[1] : "stubs/gus/gus-server.p12";
        GusBirStandIn gus = new GusBirStandIn(port, keyStore, "changeit");
        System.out.println("GUS BIR stand-in on " + gus.getUrl());
        Thread.currentThread().join();
    }
}
