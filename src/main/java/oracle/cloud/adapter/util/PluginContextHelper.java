/*
 * Wraps an AdapterPluginContext, forwarding name lookups and reading typed values from its
 * string-keyed context object store under fixed keys such as schemaCollection. Each typed getter
 * casts the stored object, so a value of another type under that key raises ClassCastException.
 */
package oracle.cloud.adapter.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.j2ee.ws.wsdl.extensions.oracle.schema.SchemaCollection;
import oracle.tip.tools.ide.adapters.cloud.api.model.CloudApplicationModel;
import oracle.tip.tools.ide.adapters.cloud.api.model.CloudDataObjectNode;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.AdapterPluginContext;
import oracle.tip.tools.ide.adapters.cloud.impl.plugin.DefaultAdapterPluginContext;

/**
 * PluginContextHelper - wrapper class for AdapterPluginContext
 *
 */
public class PluginContextHelper {
  private AdapterPluginContext ctx;
  private static Logger logger =
    Logger.getLogger("oracle.soa.adapter.cloud");
  
  public PluginContextHelper(AdapterPluginContext ctx) {
    super();
    this.ctx = ctx;
  }

  public String getReferenceBindingName() {
    return ctx.getReferenceBindingName();
  }

  public String getPluginId() {
    return ctx.getPluginID();
  }

  public String getNormalizedReferenceBindingName() {
    return ctx.getNormalizedReferenceName();
  }

  public SchemaCollection getSchemaCollection() {
    return (SchemaCollection)get("schemaCollection");
  }

  public CloudDataObjectNode getAttachmentCDO() {
    return (CloudDataObjectNode)get("attachmentsDataObject");
  }

  public CloudDataObjectNode getResponseAttachmentCDO() {
    return (CloudDataObjectNode)get("responseAttachmentsDataObject");
  }

  public Object get(String key) {
    return ctx.getContextObject(key);
  }

  public boolean isMultiResource() {
    return parseBoolean(get("multiResource"));
  }

  private boolean parseBoolean(Object value) {
    // A non-null value is read through toString, so Boolean.TRUE and the string "TRUE" both count
    // as true, while null, "yes" or "1" give false.
    return (value != null) && Boolean.valueOf(value.toString());
  }

  public CloudApplicationModel getCAM() {
    return (CloudApplicationModel)get("cloudApplicationModel");
  }

  public void logAvailableContextObjects(String caller) {
    // Only the DefaultAdapterPluginContext implementation exposes its map, so other context types
    // log nothing. The FINE check skips building the key-set string when that level is off.
    if (ctx instanceof DefaultAdapterPluginContext) {
      if (logger.isLoggable(Level.FINE)) {
        logger.fine(caller + " : " + ((DefaultAdapterPluginContext)ctx).getContextObjectsMap().keySet());
      }
    }
  }
}
