package oracle.cloud.adapter.wsdl.localizer;

/**
 * Type of an XML document, as told by the namespace of its root element.
 */
public enum XmlType {
    WSDL,
    XSD,
    UNKNOWN
}
