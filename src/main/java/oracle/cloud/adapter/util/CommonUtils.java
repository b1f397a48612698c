/*
 * Converts keys between non-XML and XML-safe forms through JsonXmlNormalizer, and checks that a
 * parsed DOM document has a WSDL root element. The key conversions return their input unchanged
 * when it is null or when conversion fails. The WSDL check relies on DomUtils to classify the root
 * namespace.
 */
package oracle.cloud.adapter.util;

import oracle.cloud.adapter.wsdl.localizer.DomUtils;
import oracle.cloud.adapter.wsdl.localizer.XmlType;
import oracle.tip.pc.services.translation.xlators.json.JsonXmlNormalizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CommonUtils {

		public static String normalize(String nonXMLKey)
		          throws IllegalArgumentException {
		  try {
		    if (nonXMLKey == null) {
		      return nonXMLKey;
		    }

		    // Any exception from the normalizer is caught here, so callers never see the declared
		    // IllegalArgumentException from this method or from denormalize.
		    return JsonXmlNormalizer.normalizeJson(nonXMLKey);
		  } catch (Exception e) {
		    return nonXMLKey;
		  }
		}

		public static String denormalize(String xmlKey)
		          throws IllegalArgumentException {
		  try {
		    if (xmlKey == null) {
		      return xmlKey;
		    }

		    return JsonXmlNormalizer.deNormalizeXml(xmlKey);
		  } catch (Exception e) {
		    return xmlKey;
		  }
			
		}

		/**
		 * With validate true, throws an IllegalArgumentException naming the root element unless the
		 * root is a WSDL 1.1 definitions or WSDL 2.0 description element in a WSDL namespace.
		 */
		public static void validateWSDLDocument(Document document, boolean validate) {
		  if (!validate) {
		    return;
		  }
		  Element root = document.getDocumentElement();
		  String name = root.getLocalName();
		  // Both checks must pass: a root named types in a WSDL namespace still fails, and so does
		  // a definitions root in the XSD namespace.
		  if (DomUtils.getXmlType(document) != XmlType.WSDL
		      || !("definitions".equals(name) || "description".equals(name))) {
		    throw new IllegalArgumentException("Not a WSDL document, root element: " + root.getTagName());
		  }
		}

}
