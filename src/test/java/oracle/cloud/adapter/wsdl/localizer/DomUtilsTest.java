/*
 * Tests DomUtils against in-memory strings, files in a per-test temporary directory and a local
 * HTTP server started once for the class. The tests cover root-type detection, namespace-aware
 * parsing without external entities, reading with request properties and the optional WSDL-root
 * check, the error codes for bad XML, missing files and HTTP errors, listing and rewriting import
 * and include locations, and writing documents to file.
 */
package oracle.cloud.adapter.wsdl.localizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.sun.net.httpserver.HttpServer;

import oracle.cloud.adapter.wsdl.localizer.DomUtils.ValueObject;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.CloudAdapterErrorCode;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.CloudApplicationAdapterException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

class DomUtilsTest {
    private static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";
    private static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";
    /**
     * A WSDL with one WSDL import, two schema imports of the same namespace and an include with no
     * schemaLocation, so the location tests see a repeated namespace and an empty value.
     */
    private static final String WSDL =
        "<wsdl:definitions xmlns:wsdl='" + WSDL_NS + "' xmlns:xsd='" + XSD_NS + "'>"
        + "<wsdl:import namespace='urn:a' location='http://h/a.wsdl'/>"
        + "<wsdl:types><xsd:schema>"
        + "<xsd:import namespace='urn:b' schemaLocation='http://h/b.xsd'/>"
        + "<xsd:import namespace='urn:b' schemaLocation='http://h/b2.xsd'/>"
        + "<xsd:include/>"
        + "</xsd:schema></wsdl:types></wsdl:definitions>";
    private static final String XSD = "<xsd:schema xmlns:xsd='" + XSD_NS + "'/>";

    private static HttpServer server;
    /**
     * Set by the server's handler thread for /service.wsdl to the X-Token header of the last
     * request, or null when it was absent.
     */
    private static String seenToken;

    @TempDir
    Path dir;

    @BeforeAll
    static void startServer() throws IOException {
        // Port 0 lets the system pick a free port; httpUrl reads the one bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/service.wsdl", exchange -> {
            seenToken = exchange.getRequestHeaders().getFirst("X-Token");
            byte[] body = WSDL.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/missing.wsdl", exchange -> {
            // A 404 with length -1 sends no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    private static URL httpUrl(String path) throws IOException {
        return new URL("http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    private URL fileUrl(String content) throws IOException {
        // Every call writes the same doc.xml, so a second call in one test overwrites the file
        // behind an earlier URL.
        Path file = Files.writeString(dir.resolve("doc.xml"), content);
        return file.toUri().toURL();
    }

    private static Document parse(String xml) throws CloudApplicationAdapterException {
        return DomUtils.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static Properties validation(Boolean enabled) {
        Properties props = new Properties();
        props.put("enableWSDLValidation", enabled);
        return props;
    }

    @Test
    void getXmlTypeTellsByRootNamespace() throws Exception {
        assertEquals(XmlType.WSDL, DomUtils.getXmlType(parse(WSDL)));
        assertEquals(XmlType.XSD, DomUtils.getXmlType(parse(XSD)));
        assertEquals(XmlType.UNKNOWN, DomUtils.getXmlType(parse("<root/>")));
    }

    @Test
    void parseIsNamespaceAwareAndFetchesNoExternalEntity() throws Exception {
        // The DTD and entity point at a local address; the entity yielding empty text between the
        // brackets shows it was not fetched.
        Document document = parse("<!DOCTYPE r SYSTEM 'http://127.0.0.1:9/r.dtd' "
                                  + "[<!ENTITY e SYSTEM 'http://127.0.0.1:9/e.txt'>]>"
                                  + "<r xmlns='urn:r'>[&e;]</r>");
        assertEquals("urn:r", document.getDocumentElement().getNamespaceURI());
        assertEquals("[]", document.getDocumentElement().getTextContent());
    }

    @Test
    void parseMalformedXmlGivesParsingError() {
        CloudApplicationAdapterException e =
            assertThrows(CloudApplicationAdapterException.class, () -> parse("<r>"));
        // An unclosed root element must surface as ERR_PARSING_ERROR rather than as a raw parser
        // exception.
        assertEquals(CloudAdapterErrorCode.ERR_PARSING_ERROR.getErrorCode(), e.getErrorDetail().getErrorCode());
    }

    @Test
    void readFromFileReadsFileAndHttpUrls() throws Exception {
        assertEquals(XmlType.WSDL, DomUtils.getXmlType(DomUtils.readFromFile(fileUrl(WSDL))));
        // The same WSDL is read from a file: URL and over HTTP.
        assertEquals(XmlType.WSDL, DomUtils.getXmlType(DomUtils.readFromFile(httpUrl("/service.wsdl"))));
    }

    @Test
    void readFromFileSendsStringPropertiesAndValidates() throws Exception {
        // Mixes the Boolean validation flag with a String header so one read both checks the root
        // and sends X-Token, which the handler stores in seenToken.
        Properties props = validation(Boolean.TRUE);
        props.setProperty("X-Token", "secret");
        Document document = DomUtils.readFromFile(httpUrl("/service.wsdl"), props);
        assertEquals(XmlType.WSDL, DomUtils.getXmlType(document));
        assertEquals("secret", seenToken);
    }

    @Test
    void readFromFileRejectsNonWsdlOnlyWithValidation() throws Exception {
        URL xsd = fileUrl(XSD);
        CloudApplicationAdapterException e = assertThrows(CloudApplicationAdapterException.class,
                                                          () -> DomUtils.readFromFile(xsd, validation(Boolean.TRUE)));
        // With validation on, an XSD root is rejected with ERR_PARSING_WSDL; with it off or absent
        // the same file reads as XSD.
        assertEquals(CloudAdapterErrorCode.ERR_PARSING_WSDL.getErrorCode(), e.getErrorDetail().getErrorCode());
        assertEquals(XmlType.XSD, DomUtils.getXmlType(DomUtils.readFromFile(xsd, validation(Boolean.FALSE))));
        assertEquals(XmlType.XSD, DomUtils.getXmlType(DomUtils.readFromFile(xsd, new Properties())));

        // Written after the XSD checks because it overwrites doc.xml; a root in the WSDL namespace
        // that is not definitions still fails validation, so the check goes beyond the namespace.
        URL wsdlTypes = fileUrl("<wsdl:types xmlns:wsdl='" + WSDL_NS + "'/>");
        assertThrows(CloudApplicationAdapterException.class,
                     () -> DomUtils.readFromFile(wsdlTypes, validation(Boolean.TRUE)));
    }

    @Test
    void readFromFileMissingFileNamesTheUrl() throws Exception {
        URL missing = dir.resolve("missing.wsdl").toUri().toURL();
        CloudApplicationAdapterException e =
            assertThrows(CloudApplicationAdapterException.class, () -> DomUtils.readFromFile(missing));
        assertEquals(CloudAdapterErrorCode.ERR_PARSING_WSDL.getErrorCode(), e.getErrorDetail().getErrorCode());
        // The URL string must appear in the message so the failing location can be found.
        assertTrue(e.getMessage().contains(missing.toString()), e.getMessage());
    }

    @Test
    void readFromFileHttpErrorStatusGivesHostUnreachable() throws Exception {
        // The 404 from /missing.wsdl must come back as a CloudApplicationAdapterException carrying
        // ERR_HOST_UNREACHABLE, not as a bare IOException.
        CloudApplicationAdapterException e = assertThrows(CloudApplicationAdapterException.class,
                                                          () -> DomUtils.readFromFile(httpUrl("/missing.wsdl")));
        String hostUnreachable = CloudAdapterErrorCode.ERR_HOST_UNREACHABLE.getErrorCode();
        assertEquals(hostUnreachable, e.getErrorDetail().getErrorCode());
        assertTrue(e.getMessage().contains("404"), e.getMessage());
        assertFalse(e.getMessage().contains(hostUnreachable + ":"), e.getMessage());
    }

    @Test
    void importAndIncludeLocationsAreListedAndRewritten() throws Exception {
        Document document = parse(WSDL);
        Map<String, String> dependencyMap = new HashMap<String, String>();
        List<ValueObject> locations = DomUtils.getImportAndIncludeLocations(document, true, dependencyMap);

        // Order follows the document: the WSDL import, the two schema imports, then the include,
        // whose missing schemaLocation reads as an empty string.
        assertEquals(4, locations.size());
        assertEquals("http://h/a.wsdl", locations.get(0).getValue());
        assertEquals("http://h/b.xsd", locations.get(1).getValue());
        assertEquals("http://h/b2.xsd", locations.get(2).getValue());
        assertEquals("", locations.get(3).getValue());
        // The map keeps the first location per namespace, so urn:b maps to b.xsd, not b2.xsd.
        assertEquals(Map.of("urn:a", "http://h/a.wsdl", "urn:b", "http://h/b.xsd"), dependencyMap);

        locations.get(0).setValue("a.wsdl");
        assertEquals("a.wsdl", locations.get(0).getValueOfAttribute("location"));
        // setValue changes the attribute but getValue still gives the location first read.
        assertEquals("http://h/a.wsdl", locations.get(0).getValue());
        locations.get(3).setValue("c.xsd");
        // Setting a value on the include writes schemaLocation even though the element had none.
        assertEquals("c.xsd", locations.get(3).getValueOfAttribute("schemaLocation"));
    }

    @Test
    void importInUnknownNamespaceFailsValidation() throws Exception {
        Document document = parse(WSDL.replace("</wsdl:definitions>",
                                               "<o:import xmlns:o='urn:other' location='o.xml'/></wsdl:definitions>"));
        // An import in a namespace outside WSDL and XSD makes the checked call return null, while
        // the one-argument overload skips it and still lists the four known locations.
        assertNull(DomUtils.getImportAndIncludeLocations(document, true));
        assertEquals(4, DomUtils.getImportAndIncludeLocations(document).size());
    }

    @Test
    void writeToFileWritesIndentedUtf8() throws Exception {
        // The file first holds longer content, so the test checks it is replaced rather than left
        // with a trailing remainder.
        Path out = Files.writeString(dir.resolve("out.wsdl"), "old content that is longer than nothing");
        DomUtils.writeToFile(parse("<r><c>\u00e9</c></r>"), out.toString());
        String written = Files.readString(out, StandardCharsets.UTF_8);
        assertTrue(written.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\""), written);
        // A child element is indented by four spaces on its own line and the non-ASCII character
        // survives as UTF-8.
        assertTrue(written.contains("\n    <c>\u00e9</c>"), written);
        assertFalse(written.contains("old content"), written);
    }

    @Test
    void writeToFileUnwritablePathNamesTheFile() throws Exception {
        // The parent directories do not exist, so the write fails and the message must name the
        // file.
        String fileName = dir.resolve("no/such/dir/out.wsdl").toString();
        CloudApplicationAdapterException e = assertThrows(CloudApplicationAdapterException.class,
                                                          () -> DomUtils.writeToFile(parse("<r/>"), fileName));
        assertTrue(e.getMessage().contains(fileName), e.getMessage());
    }
}
