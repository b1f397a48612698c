// Stand-in for the adapter framework's application model; the code only casts to it.
package oracle.tip.tools.ide.adapters.cloud.api.model;

/**
 * The model of a cloud application.
 */
public interface CloudApplicationModel {
}
