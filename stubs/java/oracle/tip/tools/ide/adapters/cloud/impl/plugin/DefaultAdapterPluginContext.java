// Stand-in for the plug-in context that the adapter framework creates and hands in.
package oracle.tip.tools.ide.adapters.cloud.impl.plugin;

import java.util.HashMap;
import java.util.Map;

import oracle.tip.pc.services.translation.xlators.json.JsonXmlNormalizer;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.AdapterPluginContext;

/**
 * Plug-in context whose objects live in a map that the caller fills.
 */
public class DefaultAdapterPluginContext implements AdapterPluginContext {
    private final String pluginId;
    private final String referenceBindingName;
    private final Map<String, Object> contextObjects = new HashMap<String, Object>();

    /**
     * Empty context for the plug-in and reference binding.
     */
    public DefaultAdapterPluginContext(String pluginId, String referenceBindingName) {
        this.pluginId = pluginId;
        this.referenceBindingName = referenceBindingName;
    }

    @Override
    public String getReferenceBindingName() {
        return referenceBindingName;
    }

    @Override
    public String getPluginID() {
        return pluginId;
    }

    /**
     * @return the binding name as a valid XML name
     */
    @Override
    public String getNormalizedReferenceName() {
        return JsonXmlNormalizer.normalizeJson(referenceBindingName);
    }

    @Override
    public Object getContextObject(String key) {
        return contextObjects.get(key);
    }

    /**
     * @return the live map of context objects, keyed by name
     */
    public Map<String, Object> getContextObjectsMap() {
        return contextObjects;
    }
}
