/*
 * Checks the key coding both ways: a space becomes _x0020_, a leading digit 1 becomes _x0031_,
 * decoding restores the key, and null stays null.
 */
package oracle.cloud.adapter.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class CommonUtilsTest {

  @Test
  void normalizeAndDenormalizeKeys() {
    assertEquals("first_x0020_name", CommonUtils.normalize("first name"));
    assertEquals("_x0031_st", CommonUtils.normalize("1st"));
    assertEquals("first name", CommonUtils.denormalize("first_x0020_name"));
    assertEquals("1st", CommonUtils.denormalize(CommonUtils.normalize("1st")));
    assertNull(CommonUtils.normalize(null));
    assertNull(CommonUtils.denormalize(null));
  }
}
