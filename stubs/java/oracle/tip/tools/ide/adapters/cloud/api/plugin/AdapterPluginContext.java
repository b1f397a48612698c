// Stand-in for the context that the adapter framework hands to a plug-in.
package oracle.tip.tools.ide.adapters.cloud.api.plugin;

/**
 * What a plug-in learns of its reference and the objects the framework put in its context.
 */
public interface AdapterPluginContext {

    /**
     * @return the name of the reference binding
     */
    String getReferenceBindingName();

    /**
     * @return the id of the plug-in
     */
    String getPluginID();

    /**
     * @return the reference binding name as a valid XML name
     */
    String getNormalizedReferenceName();

    /**
     * @return the context object stored under key, or null
     */
    Object getContextObject(String key);
}
