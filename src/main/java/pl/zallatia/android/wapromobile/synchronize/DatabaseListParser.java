/*
 * Turns the server's XML reply to a database-list request into SynchronizationServerInfo entries
 * or a Polish error message. parse builds a DOM and hands its first node to processTouchNode,
 * which either translates the touch element's error attribute or walks its system elements. Each
 * system becomes a server through parseSystemNode, and each synch element inside it becomes a host
 * through parseHostNode. An optional SandPit entry is then appended, and an empty list is turned
 * into an error. Callers read the results through getErrorMessage and getServerList, which stay
 * null when nothing set them.
 */
package pl.zallatia.android.wapromobile.synchronize;

import ZallaTia.Common.Logger;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DatabaseListParser {

    /**
     * Element and attribute names expected in the reply XML.
     */
    private static final String TouchNode = "touch";
    private static final String SystemNode = "system";
    private static final String HostNode = "synch";

    private static final String ErrorAttribute = "error";
    private static final String SuperUserAttribute = "isSuperuser";

    /**
     * Messages shown to the user; getErrorTranslation maps the server's error keys onto them.
     */
    private static final String InternalErrorErrorText = "Błąd wewnętrzny.";
    private static final String UserNotFoundErrorText = "Nie znaleziono użytkownika.";
    private static final String AccountLockedErrorText = "Konto zablokowane.";
    private static final String AccountDisabledErrorText = "Konto wyłączone.";
    private static final String IncorrectPasswordErrorText = "Błędne hasło.";
    private static final String EmptyServerListErrorText = "Pusta lista baz danych.";
    private static final String ParseErrorText = "Błąd podczas przetwarzania danych.";
    private static final String IllegalSerialNumberText = "Błędny numer seryjny.";
    private static final String OtherErrorText = "Inny błąd.";

    /**
     * Used when a system element gives no usable userLang, and for the SandPit entry.
     */
    private static final LanguageType DefaultLanguage = LanguageType.English;
    private String _errorMessage;
    private List<SynchronizationServerInfo> _serverList;

    public String getErrorMessage() {
        return _errorMessage;
    }

    public List<SynchronizationServerInfo> getServerList() {
        return _serverList;
    }

    /**
     * Call this before reading the getters. The fields are only assigned, never reset, so reusing
     * an instance keeps earlier values wherever this call does not overwrite them. A null
     * pXmlContent skips parsing, leaving only the SandPit entry, if requested.
     */
    public void parse(String pXmlContent, boolean pAddSandPit) throws Exception {
        try {
            if (pXmlContent != null) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // Reject DOCTYPE declarations where the parser supports it
                try {
                    // Parsers that do not know this feature throw ParserConfigurationException,
                    // which is swallowed so parsing still goes ahead with their defaults.
                    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                }
                dbf.setExpandEntityReferences(false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                // Malformed XML throws here and ends in the catch below.
                Document document = db.parse(new InputSource(new StringReader(pXmlContent)));
                if (document != null) {
                    processTouchNode(document.getFirstChild());
                }
            }
            addSandPit(pAddSandPit);
            // A reply with no usable systems, and no SandPit added, is reported as an empty list.
            // A null list, as after an error attribute, keeps the message already set.
            if (_serverList != null && _serverList.size() == 0) {
                _errorMessage = getErrorTranslation("EmptyServerList");
            }
        } catch (Exception pEx) {
            // Any failure, including a NumberFormatException from a non-numeric id, port or
            // userLang attribute, replaces the message with the generic parse error before the
            // exception is rethrown.
            _errorMessage = ParseErrorText;
            throw pEx;
        }
    }

    /**
     * Only the document's first child is inspected; if it is not a touch element, nothing is set
     * and both results stay null.
     */
    private void processTouchNode(Node pNode) {
        String error = null;
        if (pNode.getNodeName().equals(TouchNode) && pNode instanceof Element){
            Element element = (Element) pNode;
            if (element.hasAttribute(ErrorAttribute)){
                error = element.getAttribute(ErrorAttribute);
            }
            if (error != null){
                _errorMessage = getErrorTranslation(error);
            } else {
                List<SynchronizationServerInfo> serverList = new ArrayList<SynchronizationServerInfo>();
                // getElementsByTagName matches system elements at any depth below touch, in
                // document order.
                NodeList nodeList = element.getElementsByTagName(SystemNode);
                int nodeListLen = nodeList.getLength();
                for (int i = 0; i < nodeListLen; i++) {
                    SynchronizationServerInfo server = parseSystemNode(nodeList.item(i));
                    // Systems without any synch host are dropped; for example, three systems of
                    // which one has no hosts yield a list of two.
                    if (server.getHostsList().size() > 0) {
                        serverList.add(server);
                    }
                }
                _serverList = serverList;
            }
        }
    }

    /**
     * Under DOM rules a missing attribute reads as an empty string. An absent id therefore makes
     * Integer.parseInt throw, while an absent isSuperuser or version simply becomes false or an
     * empty version.
     */
    private SynchronizationServerInfo parseSystemNode(Node pNode) {
        SynchronizationServerInfo server = null;
        if (pNode instanceof Element) {
            server = new SynchronizationServerInfo();
            Element element = (Element) pNode;
            String warning = null;
            if (element.hasAttribute("warning")) {
                warning = element.getAttribute("warning");
                Logger.logMessage(Logger.LogType.Debug, warning);
            }

            String id = element.getAttribute("id");
            String name = element.getAttribute("name");
            String userLang = element.getAttribute("userLang");
            String version = element.getAttribute("version");
            String isSuperUser = element.getAttribute(SuperUserAttribute);
            // Only the exact value "1" marks a superuser; "true" or "2" do not.
            server.setIsSuperUser(isSuperUser.length() > 0 && isSuperUser.compareTo("1") == 0);
            server.setName(name);
            server.setId(Integer.parseInt(id));
            LanguageType language = DefaultLanguage;
            // "?" or an empty value keeps English. A number with no matching LanguageType makes
            // getType return null; for example, userLang "7" sets the language to null.
            if (userLang.length() > 0 && !userLang.equals("?")) {
                language = LanguageType.getType(Integer.parseInt(userLang));
            }
            server.setLanguageType(language);
            server.setVersion(version);
            List<SynchronizationServerHost> hosts = new ArrayList<SynchronizationServerHost>();
            // Host elements are searched at any depth below this system element.
            NodeList hostNodes = element.getElementsByTagName(HostNode);
            int hostNodesLen = hostNodes.getLength();
            for (int i = 0; i < hostNodesLen; i++) {
                SynchronizationServerHost newHost = parseHostNode(hostNodes.item(i));
                hosts.add(newHost);
            }
            server.setHostsList(hosts);
        }
        return server;
    }

    /**
     * An empty or non-numeric port attribute makes parseInt throw, which fails the whole parse.
     */
    private SynchronizationServerHost parseHostNode(Node pNode) {
        SynchronizationServerHost newHost = null;
        if (pNode instanceof Element) {
            newHost = new SynchronizationServerHost();
            Element element = (Element) pNode;
            String host = element.getAttribute("host");
            String ip = element.getAttribute("ip");
            String port = element.getAttribute("port");
            Integer nPort = Integer.parseInt(port);
            newHost.setHost(host);
            newHost.setIp(ip);
            newHost.setPort(nPort);
        }
        return newHost;
    }

    /**
     * Appends a fixed test server with id -1 and one host given by name only, and creates the list
     * if none was parsed.
     */
    private void addSandPit(Boolean pEnable) {
        if (pEnable) {
            SynchronizationServerInfo sandPit = new SynchronizationServerInfo();
            sandPit.setId(-1);
            sandPit.setName("SandPit");
            sandPit.setIsSuperUser(false);
            sandPit.setLanguageType(DefaultLanguage);
            SynchronizationServerHost host = new SynchronizationServerHost();
            host.setHost("sync.sandpit.example");
            host.setPort(50010);
            List<SynchronizationServerHost> hosts = new ArrayList<SynchronizationServerHost>();
            hosts.add(host);
            sandPit.setHostsList(hosts);
            if (_serverList == null) {
                _serverList = new ArrayList<SynchronizationServerInfo>();
            }
            _serverList.add(sandPit);
        }
    }


    /**
     * Unknown keys, including an empty error attribute, fall back to the generic "other error"
     * text.
     */
    private String getErrorTranslation(String pKey) {
        String errorTranslation = OtherErrorText;

        if (pKey.equals("InternalError")) {
            errorTranslation = InternalErrorErrorText;
        } else if (pKey.equals("UserNotFound")) {
            errorTranslation = UserNotFoundErrorText;
        } else if (pKey.equals("AccountLocked")) {
            errorTranslation = AccountLockedErrorText;
        } else if (pKey.equals("AccountDisabled")) {
            errorTranslation = AccountDisabledErrorText;
        } else if (pKey.equals("IncorrectPassword")) {
            errorTranslation = IncorrectPasswordErrorText;
        } else if (pKey.equals("EmptyServerList")) {
            errorTranslation = EmptyServerListErrorText;
        } else if (pKey.equals("ParseError")) {
            errorTranslation = ParseErrorText;
        } else if (pKey.equals("IllegalSerialNumber")) {
            errorTranslation = IllegalSerialNumberText;
        }

        return errorTranslation;
    }
}
