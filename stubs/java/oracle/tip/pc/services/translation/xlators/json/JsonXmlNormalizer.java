// Stand-in for the framework's JSON/XML name translator: hands on to Jackrabbit's ISO 9075 coding.
package oracle.tip.pc.services.translation.xlators.json;

import org.apache.jackrabbit.util.ISO9075;

/**
 * Turns JSON keys into valid XML names and back.
 */
public class JsonXmlNormalizer {

    /**
     * Encodes a JSON key as a valid XML name, e.g. "first name" gives "first_x0020_name".
     */
    public static String normalizeJson(String key) {
        return ISO9075.encode(key);
    }

    /**
     * Decodes an XML name made by normalizeJson back into the JSON key.
     */
    public static String deNormalizeXml(String name) {
        return ISO9075.decode(name);
    }
}
