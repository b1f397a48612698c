// Stand-in for the framework's XML parser factory: hands the parsing to the JDK's own factory.
package oracle.xml.jaxp;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * DocumentBuilderFactory that builds its parsers with the JDK's default factory.
 */
public class JXDocumentBuilderFactory extends DocumentBuilderFactory {
    private static final String OWN_ATTRIBUTE_PREFIX = "oracle.xdkjava.";

    private final DocumentBuilderFactory delegate = DocumentBuilderFactory.newDefaultInstance();
    private final Map<String, Object> ownAttributes = new HashMap<String, Object>();

    /**
     * Builds a JDK parser with this factory's namespace, validation, comment and whitespace settings.
     */
    @Override
    public DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
        delegate.setNamespaceAware(isNamespaceAware());
        delegate.setValidating(isValidating());
        delegate.setIgnoringComments(isIgnoringComments());
        delegate.setIgnoringElementContentWhitespace(isIgnoringElementContentWhitespace());
        return delegate.newDocumentBuilder();
    }

    /**
     * Keeps the parser's own oracle.xdkjava.* attributes, which the JDK parser has no setting for;
     * hands any other on.
     */
    @Override
    public void setAttribute(String name, Object value) {
        if (name.startsWith(OWN_ATTRIBUTE_PREFIX)) {
            ownAttributes.put(name, value);
        } else {
            delegate.setAttribute(name, value);
        }
    }

    /**
     * Reads an attribute back.
     */
    @Override
    public Object getAttribute(String name) {
        if (name.startsWith(OWN_ATTRIBUTE_PREFIX)) {
            return ownAttributes.get(name);
        }
        return delegate.getAttribute(name);
    }

    /**
     * Hands the feature on to the JDK factory.
     */
    @Override
    public void setFeature(String name, boolean value) throws ParserConfigurationException {
        delegate.setFeature(name, value);
    }

    /**
     * Reads the feature from the JDK factory.
     */
    @Override
    public boolean getFeature(String name) throws ParserConfigurationException {
        return delegate.getFeature(name);
    }
}
