/*
 * Round-trip tests for JsonUtil: a bean to JSON and back, a list to a JSON array and back to beans
 * of the given class, and null for text that is not JSON.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class JsonUtilTest {

    /**
     * Public and static, with a public no-arg constructor and getter and setter pairs, so it can
     * be rebuilt from JSON as a bean; the two-argument constructor only serves the tests.
     */
    public static class Payment {
        private String orderNo;
        private int amount;

        public Payment() {
        }

        Payment(String orderNo, int amount) {
            this.orderNo = orderNo;
            this.amount = amount;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }
    }

    @Test
    public void beanToJsonAndBack() throws Exception {
        String json = JsonUtil.objectToJsonStr(new Payment("A001", 100));
        Payment back = (Payment) JsonUtil.jsonStrToObject(json, Payment.class);
        assertEquals("A001", back.getOrderNo());
        assertEquals(100, back.getAmount());
    }

    @Test
    public void listToJsonArrayAndBackToBeans() throws Exception {
        String json = JsonUtil.objectListToJsonStr(Arrays.asList(new Payment("A001", 1), new Payment("A002", 2)));
        // Copying into an ArrayList gives indexed access to the returned collection of beans.
        List<?> back = new ArrayList<>(JsonUtil.jsonStrToObjectList(json, Payment.class));
        assertEquals(2, back.size());
        assertEquals("A002", ((Payment) back.get(1)).getOrderNo());
        assertEquals(2, ((Payment) back.get(1)).getAmount());
    }

    @Test
    public void textThatIsNotJsonGivesNull() throws Exception {
        // Both conversions return null on text they cannot parse instead of throwing.
        assertNull(JsonUtil.jsonStrToObject("not json", Payment.class));
        assertNull(JsonUtil.jsonStrToObjectList("not json", Payment.class));
    }
}
