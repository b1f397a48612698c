package oracle.cloud.adapter.util;

import oracle.tip.pc.services.translation.xlators.json.JsonXmlNormalizer;

public class CommonUtils {

		/**
		 * Null input comes back as null, and any exception from the normalizer returns the key
		 * unchanged; denormalize below follows the same rules.
		 */
		public static String normalize(String nonXMLKey)
		          throws IllegalArgumentException {
		  try {
		    if (nonXMLKey == null) {
		      return nonXMLKey;
		    }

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

}
