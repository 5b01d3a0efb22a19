/*
 * Checks that getName maps a known code to its message and returns null for an unknown code.
 */
package common.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CerErrorCodeEnumTest {

    @Test
    public void getNameGivesMessageOfKnownCodeAndNullOtherwise() {
        assertEquals("获取私钥失败", CerErrorCodeEnum.getName("56"));
        assertNull(CerErrorCodeEnum.getName("99"));
    }
}
