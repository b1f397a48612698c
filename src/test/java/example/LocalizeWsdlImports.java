/*
 * Command-line example that reads a WSDL with the root check turned on, rewrites each import and
 * include location to its last path segment, prints each change and the namespace-to-location map,
 * then writes the document to the output file.
 */
package example;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oracle.cloud.adapter.wsdl.localizer.DomUtils;
import oracle.cloud.adapter.wsdl.localizer.DomUtils.ValueObject;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.CloudApplicationAdapterException;

import org.w3c.dom.Document;

/**
 * Example: makes the imports of a WSDL local, pointing each location at its last path segment.
 * Arguments: the WSDL's location (a file path or a file:/http: URL) and the output file name.
 */
public class LocalizeWsdlImports {

    public static void main(String[] args) throws MalformedURLException {
        URL url;
        try {
            // An argument that does not parse as a URL, such as a bare path, is taken as a file
            // path and turned into a file: URL.
            url = new URL(args[0]);
        } catch (MalformedURLException e) {
            url = new File(args[0]).toURI().toURL();
        }
        Properties props = new Properties();
        props.put("enableWSDLValidation", Boolean.TRUE);
        try {
            Document document = DomUtils.readFromFile(url, props);
            Map<String, String> dependencyMap = new HashMap<String, String>();
            List<ValueObject> locations = DomUtils.getImportAndIncludeLocations(document, true, dependencyMap);
            // A null list means an import or include lies outside the WSDL and schema namespaces;
            // the document is then written with no location changed.
            if (locations == null) {
                System.out.println("Some imports or includes stand outside the known namespaces.");
            } else {
                for (ValueObject location : locations) {
                    String old = location.getValue();
                    String local = old.substring(old.lastIndexOf('/') + 1);
                    location.setValue(local);
                    System.out.println(old + " -> " + local);
                }
            }
            System.out.println("Dependencies: " + dependencyMap);
            DomUtils.writeToFile(document, args[1]);
        } catch (CloudApplicationAdapterException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }
}
