/*
 * Tests PluginContextHelper over a DefaultAdapterPluginContext whose object map the test fills:
 * the typed getters return the stored objects, isMultiResource accepts only a true value, and
 * context keys are logged at FINE for the default context but not for a context of another class.
 */
package oracle.cloud.adapter.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.j2ee.ws.wsdl.extensions.oracle.schema.SchemaCollection;
import oracle.tip.tools.ide.adapters.cloud.api.model.CloudApplicationModel;
import oracle.tip.tools.ide.adapters.cloud.api.model.CloudDataObjectNode;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.AdapterPluginContext;
import oracle.tip.tools.ide.adapters.cloud.impl.plugin.DefaultAdapterPluginContext;

import org.junit.jupiter.api.Test;

class PluginContextHelperTest {
  private final DefaultAdapterPluginContext ctx = new DefaultAdapterPluginContext("plugin-1", "order ref");
  /**
   * The live map of the context, so entries put after the helper is built are seen by it; JUnit
   * makes a new instance per test, so each test starts with an empty map.
   */
  private final Map<String, Object> objects = ctx.getContextObjectsMap();
  private final PluginContextHelper helper = new PluginContextHelper(ctx);

  @Test
  void readsTheContext() {
    SchemaCollection schemas = new SchemaCollection();
    // Empty anonymous implementations are enough, since the getters are checked only for returning
    // the same object.
    CloudDataObjectNode attachments = new CloudDataObjectNode() { };
    CloudDataObjectNode responseAttachments = new CloudDataObjectNode() { };
    CloudApplicationModel model = new CloudApplicationModel() { };
    objects.put("schemaCollection", schemas);
    objects.put("attachmentsDataObject", attachments);
    objects.put("responseAttachmentsDataObject", responseAttachments);
    objects.put("cloudApplicationModel", model);
    objects.put("other", "value");

    assertEquals("order ref", helper.getReferenceBindingName());
    assertEquals("plugin-1", helper.getPluginId());
    // The space in the binding name is coded as _x0020_.
    assertEquals("order_x0020_ref", helper.getNormalizedReferenceBindingName());
    assertSame(schemas, helper.getSchemaCollection());
    assertSame(attachments, helper.getAttachmentCDO());
    assertSame(responseAttachments, helper.getResponseAttachmentCDO());
    assertSame(model, helper.getCAM());
    assertEquals("value", helper.get("other"));
  }

  @Test
  void isMultiResourceOnlyForTrue() {
    // No entry gives false; Boolean.TRUE and the string TRUE give true, so the string is read
    // without regard to case, while yes gives false.
    assertFalse(helper.isMultiResource());
    objects.put("multiResource", Boolean.TRUE);
    assertTrue(helper.isMultiResource());
    objects.put("multiResource", "TRUE");
    assertTrue(helper.isMultiResource());
    objects.put("multiResource", "yes");
    assertFalse(helper.isMultiResource());
  }

  @Test
  void logsContextKeysAtFineForTheDefaultContextOnly() {
    Logger logger = Logger.getLogger("oracle.soa.adapter.cloud");
    List<LogRecord> records = new ArrayList<LogRecord>();
    Handler handler = new Handler() {
      @Override
      public void publish(LogRecord record) {
        records.add(record);
      }

      @Override
      public void flush() {
      }

      @Override
      public void close() {
      }
    };
    handler.setLevel(Level.ALL);
    // The logger's level is saved here and restored, with the handler removed, in the finally
    // block so other tests see the logger unchanged.
    Level level = logger.getLevel();
    logger.addHandler(handler);
    try {
      objects.put("multiResource", "true");
      logger.setLevel(Level.INFO);
      helper.logAvailableContextObjects("caller");
      // At INFO the FINE record is filtered out, so nothing reaches the handler.
      assertTrue(records.isEmpty());

      logger.setLevel(Level.FINE);
      // A proxy context whose every method returns null; even at FINE it logs nothing.
      AdapterPluginContext otherContext = (AdapterPluginContext)Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] { AdapterPluginContext.class }, (proxy, method, args) -> null);
      new PluginContextHelper(otherContext).logAvailableContextObjects("caller");
      assertTrue(records.isEmpty());

      helper.logAvailableContextObjects("caller");
      assertEquals(1, records.size());
      assertEquals(Level.FINE, records.get(0).getLevel());
      // The one key in this test's map is listed after the caller's name.
      assertEquals("caller : [multiResource]", records.get(0).getMessage());
    } finally {
      logger.removeHandler(handler);
      logger.setLevel(level);
    }
  }
}
