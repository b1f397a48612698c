// Stand-in for the WSDL library's schema collection; the code only casts to it.
package oracle.j2ee.ws.wsdl.extensions.oracle.schema;

/**
 * A collection of schemas.
 */
public class SchemaCollection {
}
