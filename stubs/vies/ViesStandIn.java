/*
 * Stand-in for the EU VIES VAT number check (checkVatService at ec.europa.eu, SOAP 1.1 operation
 * checkVat in urn:ec.europa.eu:taxud:vies:services:checkVat:types) that the customer card and editor
 * call. It answers from the small register below: countryCode, vatNumber, requestDate (today with
 * the Brussels offset), valid, and the trader's name and address ("---" when the number is not
 * registered). A country code that is not an EU member state gives the INVALID_INPUT fault.
 * Plain HTTP on a loopback port.
 * Run alone: java vies.ViesStandIn [port] (default 8444).
 */
package vies;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViesStandIn implements AutoCloseable {

    public static final String PATH = "/taxation_customs/vies/services/checkVatService";
    private static final String NS = "urn:ec.europa.eu:taxud:vies:services:checkVat:types";
    private static final String SOAP11 = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final List<String> MEMBER_STATES = Arrays.asList("AT", "BE", "BG", "CY", "CZ", "DE", "DK",
            "EE", "EL", "ES", "FI", "FR", "HR", "HU", "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PL", "PT", "RO",
            "SE", "SI", "SK", "XI");

    /** The register: country code, VAT number, name, address (lines joined by a new line). */
    static final String[][] REGISTER = {
            {"PL", "5261040828", "PRZEDSIĘBIORSTWO HANDLOWE ZORZA SPÓŁKA Z OGRANICZONĄ ODPOWIEDZIALNOŚCIĄ",
                    "KRUCZA 20/5\n00-925 WARSZAWA"},
            {"PL", "7792361526", "JAN KOWALSKI USŁUGI TRANSPORTOWE", "PÓŁWIEJSKA 3\n61-001 POZNAŃ"},
            {"PL", "6771234561", "ANNA NOWAK KWIACIARNIA FLORA", "FLORIAŃSKA 14/2\n31-042 KRAKÓW"},
            {"DE", "811907980", "Nordhandel GmbH", "Hafenstraße 12\n20457 Hamburg"},
            {"CZ", "25596641", "Moravský obchod s.r.o.", "Masarykova 8\n60200 Brno"},
    };

    private final HttpServer server;

    /** Port 0 takes any free port. */
    public ViesStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address to give the app (system property vies.url). */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + PATH;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> values = new HashMap<>();
        String operation;
        try {
            operation = parse(exchange.getRequestBody(), values);
        } catch (Exception e) {
            send(exchange, 500, fault("soap:Client", "INVALID_INPUT"));
            return;
        }
        // Only checkVat gets an answer here; the public service also offers checkVatApprox, which
        // this stub turns away with a client fault.
        if (!"checkVat".equals(operation)) {
            send(exchange, 500, fault("soap:Client", "Unknown operation " + operation));
            return;
        }
        String country = values.getOrDefault("countryCode", "").trim().toUpperCase();
        String number = values.getOrDefault("vatNumber", "").replaceAll("[\\s.\\-]", "").toUpperCase();
        if (!MEMBER_STATES.contains(country) || number.isEmpty()) {
            send(exchange, 500, fault("soap:Server", "INVALID_INPUT"));
            return;
        }
        if (number.startsWith(country))
            number = number.substring(country.length());
        // Unlike the public service, this stub never reports a member state as unavailable and
        // never sends the MS_UNAVAILABLE, TIMEOUT or SERVICE_UNAVAILABLE faults; any number not in
        // REGISTER simply comes back as not valid.
        String[] found = null;
        for (String[] row : REGISTER)
            if (row[0].equals(country) && row[1].equals(number))
                found = row;
        String date = ZonedDateTime.now(ZoneId.of("Europe/Brussels")).format(DateTimeFormatter.ofPattern("yyyy-MM-ddxxx"));
        send(exchange, 200, "<ns2:checkVatResponse xmlns:ns2=\"" + NS + "\">"
                + "<ns2:countryCode>" + country + "</ns2:countryCode>"
                + "<ns2:vatNumber>" + escape(number) + "</ns2:vatNumber>"
                + "<ns2:requestDate>" + date + "</ns2:requestDate>"
                + "<ns2:valid>" + (found != null) + "</ns2:valid>"
                + "<ns2:name>" + (found != null ? escape(found[2]) : "---") + "</ns2:name>"
                + "<ns2:address>" + (found != null ? escape(found[3]) : "---") + "</ns2:address>"
                + "</ns2:checkVatResponse>");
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
                if ("Body".equals(parser.getName()) && SOAP11.equals(parser.getNamespace()))
                    inBody = true;
                text.setLength(0);
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                values.putIfAbsent(parser.getName(), text.toString());
                text.setLength(0);
            }
        }
        return operation;
    }

    private static String fault(String code, String message) {
        return "<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + escape(message)
                + "</faultstring></soap:Fault>";
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = ("<soap:Envelope xmlns:soap=\"" + SOAP11 + "\"><soap:Body>" + body
                + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws Exception {
        ViesStandIn vies = new ViesStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8444);
        System.out.println("VIES stand-in on " + vies.getUrl());
        Thread.currentThread().join();
    }
}
