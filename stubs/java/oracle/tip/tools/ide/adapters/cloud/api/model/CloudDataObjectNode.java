// Stand-in for the adapter framework's data object node; the code only casts to it.
package oracle.tip.tools.ide.adapters.cloud.api.model;

/**
 * A data object of a cloud application.
 */
public interface CloudDataObjectNode {
}
