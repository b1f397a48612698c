package oracle.cloud.adapter.wsdl.localizer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.cloud.adapter.api.util.NetworkUtil;
import oracle.cloud.adapter.util.CommonUtils;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.CloudAdapterErrorCode;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.CloudApplicationAdapterException;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.ErrorCode;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.ErrorDetail;
import oracle.xml.jaxp.JXDocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Utility class for DOM operations. Parsing uses a no-op entity resolver, so
 * that no network calls are made and no external references are loaded while
 * building the DOM.
 *
 */
public class DomUtils {

    /**
     * Handle on one location attribute of an import or include element. setValue writes back into
     * the DOM so the document can be rewritten and saved.
     */
    public interface ValueObject {
        String getValue();
        String getValueOfAttribute(String attrName);
        void setValue(String value);
    }

    /**
     * These lists are filled once in the static block and only read afterwards.
     */
    private static final List<String> XML_EXTERNAL_REFERENCE_ELEMENTS = new ArrayList<String>();
    private static final List<String> XML_LOCATION_ATTRIBUTE_NAMES    = new ArrayList<String>();
    private static final List<String> WSDL_NAMESPACES = new ArrayList<String>();
    private static final List<String> XSD_NAMESPACES = new ArrayList<String>();
    /**
     * Union of WSDL then XSD namespaces. This order is the search order in
     * getImportAndIncludeLocations, so the returned list follows it.
     */
    private static final List<String> ALL_NAMESPACES = new ArrayList<String>();
    private static Logger    utilLogger    = Logger.getLogger("oracle.soa.adapter.cloud");
    /**
     * Shared factory configured once in the static block; every builder created later inherits
     * those settings.
     */
    private static final DocumentBuilderFactory DOCUMENT_BUILDER_FACTORY = new JXDocumentBuilderFactory();

    /**
     * Returns empty content for every external entity, so DTDs and external entities are never
     * fetched during parsing.
     */
    private static final EntityResolver NO_OP_ENTITY_RESOLVER = new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        };

    /**
     * One builder per thread, because a DocumentBuilder must not be used by two threads at once.
     * The builder is reused across parses on the same thread, and it is null if the factory cannot
     * create one.
     */
    private static final ThreadLocal<DocumentBuilder> DOCUMENT_BUILDER =
        new ThreadLocal<DocumentBuilder>() {

            @Override
            protected DocumentBuilder initialValue() {
                try {
                    DocumentBuilder docBuilder = DOCUMENT_BUILDER_FACTORY.newDocumentBuilder();
                    docBuilder.setEntityResolver(NO_OP_ENTITY_RESOLVER);
                    return docBuilder;
                } catch (ParserConfigurationException e) {
                    return null;
                }
                
            }
        };

    /**
     * Set to true in the static block only when creating a builder and setting its resolver both
     * succeed. Otherwise getDocumentBuilder makes a fresh builder on every call.
     */
    private static boolean canReuseBuilder = false;

    static {
        WSDL_NAMESPACES.add("http://schemas.xmlsoap.org/wsdl/");      // WSDL 1.1
        WSDL_NAMESPACES.add("http://www.w3.org/2002/07/wsdl");        // WSDL 1.1 (WSI)
        WSDL_NAMESPACES.add("http://www.w3.org/ns/wsdl");             // WSDL 2.0
        XSD_NAMESPACES.add("http://www.w3.org/2001/XMLSchema");       // XSD 
        
        ALL_NAMESPACES.addAll(WSDL_NAMESPACES);
        ALL_NAMESPACES.addAll(XSD_NAMESPACES);
        
        // XML Elements which has references to other documents
        XML_EXTERNAL_REFERENCE_ELEMENTS.add("import");
        XML_EXTERNAL_REFERENCE_ELEMENTS.add("include");
        // XML attribute names which we are interested in and constains the locations to external documents
        XML_LOCATION_ATTRIBUTE_NAMES.add("schemaLocation");
        // Index order is relied on: get(0) "schemaLocation" is used for XSD elements and get(1)
        // "location" for WSDL elements that have no location attribute.
        XML_LOCATION_ATTRIBUTE_NAMES.add("location");

        // Set features in the static DB factory
        try {
            // A failure to enable secure processing is ignored so that class initialization still
            // completes.
            DOCUMENT_BUILDER_FACTORY.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        } catch (ParserConfigurationException e) {
        }

        // Parser-specific limit set by attribute name; it applies to every builder the factory
        // creates after this point.
        DOCUMENT_BUILDER_FACTORY.setAttribute("oracle.xdkjava.security.entityExpansionDepth", Integer.valueOf(3));

        // DocumentBuilderFactory methods
        DOCUMENT_BUILDER_FACTORY.setValidating(false);
        DOCUMENT_BUILDER_FACTORY.setIgnoringComments(false);
        DOCUMENT_BUILDER_FACTORY.setIgnoringElementContentWhitespace(true);
        // Needed for getElementsByTagNameNS, getLocalName and getNamespaceURI to see namespaces;
        // without it, lookups by namespace find nothing.
        DOCUMENT_BUILDER_FACTORY.setNamespaceAware(true);

        // Trial builder that only checks whether setEntityResolver is supported; the builder
        // itself is discarded.
        DocumentBuilder builder;
        try {
            builder = DOCUMENT_BUILDER_FACTORY.newDocumentBuilder();
            builder.setEntityResolver(NO_OP_ENTITY_RESOLVER);
            // Builder is allowed to set entityResolver 
            // so we can use ThreadLocal and force use DOCUMENT_BUILDER ThreadLocal
            canReuseBuilder = true;
        } catch (UnsupportedOperationException e) {
            canReuseBuilder = false;
        } catch (ParserConfigurationException e) {
            canReuseBuilder = false;
        }
    }

    private static void logData(Level logLevel, String logMsg) {
        if (logLevel == null) {
            logLevel = Level.FINE;
        }
        utilLogger.log(logLevel, logMsg);
    }

    /**
     * Private constructor for this utility class
     */
    private DomUtils() {
    }
    
    /**
     * Returns the type of the document, based on the namespace of the document element.
     *
     * @param document - Document object
     * @return XmlType of the document
     */
    public static XmlType getXmlType(Document document) {
        // UNKNOWN is returned when the root element has no namespace or one outside the WSDL and
        // XSD lists.
        assert document != null;
        String namespace = getRootNamespace(document);
        XmlType type = XmlType.UNKNOWN;
        if (isWsdlNamespace(namespace)) {
            type = XmlType.WSDL;
        } else if (isXsdNamespace(namespace)) {
            type = XmlType.XSD;
        }
        return type;
    }

    /**
     * Method to parse the input stream into DOM Document
     *
     * @param stream - InputStream
     * @return parsed DOM Document
     * @throws CloudApplicationAdapterException
     */
    public static Document parse(InputStream stream) throws CloudApplicationAdapterException {
        // The stream is not closed here; the caller owns it. Configuration and SAX failures map to
        // ERR_PARSING_ERROR, and I/O failures to ERR_HOST_UNREACHABLE.
        assert stream != null;

        try {
            DocumentBuilder builder = getDocumentBuilder();
            return builder.parse(stream);
        } catch (ParserConfigurationException e) {
            ErrorCode errorCode = CloudAdapterErrorCode.ERR_PARSING_ERROR;
            ErrorDetail errorDetail =
                new ErrorDetail(CloudAdapterErrorCode.getLocalizedMessage(errorCode.getResourceBundle(),
                  errorCode.getMessageId(),
                  new String[] { "Unable  to get Document builder - ", e.getMessage() }),
                errorCode.getErrorCode(), e);
            throw new CloudApplicationAdapterException(errorDetail);
        } catch (SAXException e) {
            ErrorCode errorCode = CloudAdapterErrorCode.ERR_PARSING_ERROR;
            ErrorDetail errorDetail =
                new ErrorDetail(CloudAdapterErrorCode.getLocalizedMessage(errorCode.getResourceBundle(),
                  errorCode.getMessageId(),
                  new String[] { "Exception while parsing - ", e.getMessage() }),
                errorCode.getErrorCode(),e);
            throw new CloudApplicationAdapterException(errorDetail);
            
        } catch (IOException e) {
            ErrorDetail errorDetail =
                ErrorDetail.create(CloudAdapterErrorCode.ERR_HOST_UNREACHABLE,
                e, new String[] { e.getMessage() });
            throw new CloudApplicationAdapterException(errorDetail);
        }
    }

    /**
     * Method to read a URL with connectionProps into DOM Document
     *
     * @param url - URL
     * @param connectionProps- Properties for connection to target resource
     * @return parsed DOM Document
     * @throws CloudApplicationAdapterException
     */
    public static Document readFromFile(URL url,
                                        Properties connectionProps) throws CloudApplicationAdapterException {
        // Opens, parses, then validates. The stream is closed in finally on every path, and close
        // errors are swallowed so they cannot replace the real exception.
        InputStream stream = null;
        Document document = null;
        try {
            try {
                stream = NetworkUtil.openStream(url, connectionProps);
            } catch (IOException e) {
                String errorMsg = e.getMessage();
                ErrorCode errorCode = CloudAdapterErrorCode.ERR_PARSING_WSDL;
                String exceptionErrorCode = errorCode.getErrorCode();
                // getCause ex is CloudApplicationAdapterException then set that error code
                if (e.getCause() instanceof CloudApplicationAdapterException) {
                    CloudApplicationAdapterException caae =
                        (CloudApplicationAdapterException)e.getCause();
                    exceptionErrorCode = caae.getErrorDetail().getErrorCode();
                    Throwable rootException = CloudAdapterErrorCode.getRootCause(e);
                    errorMsg = rootException.getMessage();
                    // The message is cut after the first colon, e.g. "CASDK-1: msg" becomes "
                    // msg", leading space included.
                    if (errorMsg.contains("CASDK")) {
                        int idx = errorMsg.indexOf(":");
                        errorMsg = errorMsg.substring(idx+1,errorMsg.length());
                    }
                }
                ErrorDetail errorDetail = new ErrorDetail(CloudAdapterErrorCode.getLocalizedMessage(errorCode.getResourceBundle(), errorCode.getMessageId(), new String[] {url.toString(), errorMsg}), exceptionErrorCode, e );
                throw new CloudApplicationAdapterException(errorDetail);
            }
            // A null stream yields a null Document rather than an exception.
            if (stream != null) {
                document = parse(stream);
                try {
                    // The property must hold a Boolean object, and absent means no validation. Any
                    // failure in this block, including a failed cast, is reported as
                    // ERR_PARSING_WSDL for this URL.
                    Boolean validateEnabled = (Boolean) connectionProps.get("enableWSDLValidation");
                    if(validateEnabled == null){
                        validateEnabled = Boolean.FALSE;
                    }
                    CommonUtils.validateWSDLDocument(document,validateEnabled);
                } catch (Exception e) {
                    String errorMsg = e.getMessage();
                    ErrorCode errorCode = CloudAdapterErrorCode.ERR_PARSING_WSDL;
                    String exceptionErrorCode = errorCode.getErrorCode();
                    ErrorDetail errorDetail = new ErrorDetail(CloudAdapterErrorCode.getLocalizedMessage(errorCode.getResourceBundle(), errorCode.getMessageId(), new String[] {url.toString(), errorMsg}), exceptionErrorCode, e );
                    throw new CloudApplicationAdapterException(errorDetail);
                }
            }
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }

        return document;
    }

    /**
     *
     * @param url - URL
     * @return Document - Parsed DOM doc
     * @throws CloudApplicationAdapterException
     */
    public static Document readFromFile(URL url) throws CloudApplicationAdapterException {
        // Same as the overload above, but without connection properties and without validation.
        InputStream stream = null;
        Document document = null;
        try {
            try {
                stream = NetworkUtil.openStream(url);
            } catch (IOException e) {
                String errorMsg = e.getMessage();
                ErrorCode errorCode = CloudAdapterErrorCode.ERR_PARSING_WSDL;
                String exceptionErrorCode = errorCode.getErrorCode();
                // getCause ex is CloudApplicationAdapterException then set that error code
                if (e.getCause() instanceof CloudApplicationAdapterException) {
                    CloudApplicationAdapterException caae =
                        (CloudApplicationAdapterException)e.getCause();
                    exceptionErrorCode = caae.getErrorDetail().getErrorCode();
                    Throwable rootException = CloudAdapterErrorCode.getRootCause(e);
                    errorMsg = rootException.getMessage();
                    if (errorMsg.contains("CASDK")) {
                        int idx = errorMsg.indexOf(":");
                        errorMsg = errorMsg.substring(idx+1,errorMsg.length());
                    }
                    
                }
                ErrorDetail errorDetail = new ErrorDetail(CloudAdapterErrorCode.getLocalizedMessage(errorCode.getResourceBundle(), errorCode.getMessageId(), new String[] {url.toString(), errorMsg}), exceptionErrorCode, e );
                throw new CloudApplicationAdapterException(errorDetail);
            }
            if (stream != null) {
                document = parse(stream);
            }
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        return document;
    }

    /**
     * Method to write the document to a file
     *
     * @param document Document
     * @param fileName - name of the file
     * @throws CloudApplicationAdapterException
     */
    public static void writeToFile(Document document,
                                   String fileName) throws CloudApplicationAdapterException {
        assert document != null;
        assert fileName != null && !fileName.isEmpty();

        // Merges adjacent text nodes so the serialized output does not depend on how the tree was
        // edited.
        document.getDocumentElement().normalize();
        try {
            // A new factory on each call; the target file is created or overwritten.
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer();

            DOMSource source = new DOMSource(document);

            File file = new File(fileName);
            StreamResult result = new StreamResult(file);

            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

            transformer.transform(source, result);

        } catch (TransformerConfigurationException e) {
            throw new CloudApplicationAdapterException("Unable to transform local file: '" + fileName +
                                                       "'.", e);
        } catch (TransformerException e) {
            throw new CloudApplicationAdapterException("Unable to write local file: '" + fileName +
                                                       "'.", e);
        }
    }

    /**
     * Method to read Import and Include locations from doc
     *
     * @param document Document for which to extract the locations
     * @return List<ValueObject>
     */
    public static List<ValueObject> getImportAndIncludeLocations(Document document) {
      // Neither validates nor fills a dependency map.
      return getImportAndIncludeLocations(document, false, null);
    }
    
    /**
     * Method to read Import and Include locations from doc
     * @param document Document for which to extract the locations
     * @param validate If true, count the dependent imports/includes in the given document and validates that the list
     *                 of imports is actually the list of dependencies that exists in the document
     * @return List<ValueObject>
     */
    public static List<ValueObject> getImportAndIncludeLocations(Document document,
                                                                 boolean validate) {
      return getImportAndIncludeLocations(document, validate, null);
    }

    /**
     * Method to read Import and Include locations from doc and update dependencyMap, if present, with namespace and 
     * location for the dependencies
     * @param document Document for which to extract the locations
     * @param validate If true, count the dependent imports/includes in the given document and validates that the list
     *                 of imports is actually the list of dependencies that exists in the document
     * @param dependencyMap map of namespace to location, filled for the dependencies found in the document
     * @return List<ValueObject>, or null if validation fails
     */
    public static List<ValueObject> getImportAndIncludeLocations(Document document,
                                                                 boolean validate,
                                                                 Map dependencyMap) {
        // Searches every known namespace and element name, adding one entry per location attribute
        // found. An element with no location attribute still gets an entry, with an empty value,
        // so callers can set one through setValue.
        assert document != null;

        List<ValueObject> imports = new ArrayList<ValueObject>();
        // try with elements in all the namespace enclosures
        for (String namespace : ALL_NAMESPACES) {
            for (String element : XML_EXTERNAL_REFERENCE_ELEMENTS) {
                NodeList importNodes = document.getElementsByTagNameNS(namespace, element);
                for (int idxNode = 0; idxNode < importNodes.getLength(); idxNode++) {
                    Node importNode = importNodes.item(idxNode);
                    String namespaceAttrVal = null;
                    String locAttrName = null;
                    // An element carrying both schemaLocation and location yields two entries, and
                    // attrValue keeps the last one seen.
                    if(importNode.getNodeType() == Node.ELEMENT_NODE) {
                        NamedNodeMap attributes = importNode.getAttributes();
                        String attrValue = null;
                        Element attrElement = (Element)importNode;
                        for (int idxAttribute = 0; idxAttribute < attributes.getLength(); idxAttribute++) {
                            Node attributeNode = attributes.item(idxAttribute);
                            String attributeName = attributeNode.getLocalName();
                            // get the namespace attribute value
                            if(attributeName.equalsIgnoreCase("namespace")){
                              namespaceAttrVal = attrElement.getAttribute(attributeName);
                            }
                            if (XML_LOCATION_ATTRIBUTE_NAMES.contains(attributeName)) {
                                attrValue = attrElement.getAttribute(attributeName);
                                ValueObject location = new XmlAttributeImpl(attrElement, attributeName, attrValue);
                                imports.add(location);
                                logData(Level.FINEST, " Adding Dependency: " + attrValue);
                            }
                        }
                        // if import is encountered without a location attribute then add a dummy location to the list
                        if(attrValue == null){
                            attrValue = "";
                            if(locAttrName == null){
                                if (isWsdlNamespace(namespace)) {
                                    // WSDL elements use "location" and XSD elements use
                                    // "schemaLocation"; setValue creates the attribute if it is
                                    // still absent.
                                    locAttrName = XML_LOCATION_ATTRIBUTE_NAMES.get(1);
                                }
                                else {
                                    locAttrName = XML_LOCATION_ATTRIBUTE_NAMES.get(0);
                                }
                            }
                            ValueObject location = new XmlAttributeImpl(attrElement, locAttrName, attrValue);
                            imports.add(location);
                            logData(Level.FINEST, " Adding Dependency for missing location: " + attrValue);
                        }
                        // The empty placeholder value never reaches the map, because
                        // setDependencyMap skips empty locations.
                        setDependencyMap(dependencyMap, namespaceAttrVal, attrValue);
                    }
                }
            }
        }
        // When the counts differ, null is returned instead of a list, so callers passing
        // validate=true must handle null.
        if (validate) {
            // count the dependent imports/includes in the given document
            int availableDependenciesCount = 0;
            for (String element : XML_EXTERNAL_REFERENCE_ELEMENTS) {
                NodeList importNodes = document.getElementsByTagNameNS("*", element);
                availableDependenciesCount += importNodes.getLength(); // include all namespaces if present
            }
            if (availableDependenciesCount != imports.size()) {
                // some imports/includes are outside the known namespaces; signal this by returning null
                imports = null;
            }
        }
        return imports;
    }

    /**
     * The first location recorded for a namespace wins; later ones are only logged. Null or empty
     * namespace or location values leave the map untouched.
     */
    private static void setDependencyMap(Map dependencyMap, String namespaceValue, String locationValue) {
        if(dependencyMap != null && namespaceValue != null && !namespaceValue.isEmpty() && locationValue != null && !locationValue.isEmpty() ){
            // do not update if the namespace is previously located and has a duplicate location value
            if (!dependencyMap.containsKey(namespaceValue)) {
                dependencyMap.put(namespaceValue, locationValue);
                logData(Level.FINEST, "Adding location " + locationValue + " for namespace " + namespaceValue + " to dependencyMap");
            } else {
                logData(Level.FINEST, "Found a conflicting location " + locationValue + " for namespace " + namespaceValue);
            }
        }
    }


    /**
     * Returns the namespace URI of the document element.
     *
     * @param document - Document for which to find out root namespace
     * @return String namespace value, or an empty string if there is none
     */
    private static String getRootNamespace(Document document) {
        Node root = document.getDocumentElement();
        String namespace = root.getNamespaceURI();

        return namespace != null? namespace : "";
    }

    /**
     * Checks if the namespace is WSDL namespace
     *
     * @param namespace - namespace to use when check the URI
     * @return true if the namespace is for wsdl
     */
    private static boolean isWsdlNamespace(String namespace) {
        if (namespace != null) {
            return WSDL_NAMESPACES.contains(namespace);
        } else {
            return false;
        }
    }

    /**
     * Checks if the namespace is XSD namespace
     *
     * @param namespace - namespace to use when check the URI
     * @return true if the namespace is for xsd
     */
    private static boolean isXsdNamespace(String namespace) {
        if (namespace != null) {
            return XSD_NAMESPACES.contains(namespace);
        } else {
            return false;
        }
    }

    /**
     * Return the Document Builder for this thread of execution
     * @return  DocumentBuilder
     * @throws ParserConfigurationException
     */
    private static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
        // Without reuse, each call builds and configures a new builder, which costs more but still
        // uses the no-op resolver.
        DocumentBuilder builder = null; 
        if (canReuseBuilder) {
            builder = DOCUMENT_BUILDER.get();
        } else {
            builder = DOCUMENT_BUILDER_FACTORY.newDocumentBuilder();
            builder.setEntityResolver(NO_OP_ENTITY_RESOLVER);
        }
        return builder;
    }


    /**
     * give the access to an DOM Attribute from DOM Element
     *
     */
    private static class XmlAttributeImpl implements ValueObject {
        private Element attributeElement;
        private String attributeName;
        private String attributeValue;

        XmlAttributeImpl(Element attributeElement, String attributeName, String attributeValue) {
            assert attributeElement != null;
            assert attributeName != null && !attributeName.isEmpty();
            assert attributeValue != null;
            
            this.attributeName = attributeName;
            this.attributeValue = attributeValue;
            this.attributeElement = attributeElement;
        }

        public String getValue() {
            return this.attributeValue;
        }

        /**
         * Reads the current DOM on each call, so it reflects changes made through setValue, unlike
         * getValue.
         */
        public String getValueOfAttribute(String attrName) {
            NamedNodeMap attributes = this.attributeElement.getAttributes();
            Node attributeNode = attributes.getNamedItem(attrName);
            return attributeNode.getTextContent();
        }
        

        /**
         * Updates only the DOM; getValue keeps returning the value captured at construction.
         */
        public void setValue(String value) {
            NamedNodeMap attributes = this.attributeElement.getAttributes();
            // It will update the existing attribute
            Node attributeNode = attributes.getNamedItem(this.attributeName);
            if(attributeNode == null){  // add if its not present
                // Added without a namespace, matching how location attributes appear in WSDL and
                // XSD.
                this.attributeElement.setAttribute(this.attributeName, value);    
            } else {
                attributeNode.setTextContent(value);
            }
        }
    }    
}
