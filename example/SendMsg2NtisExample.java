/*
 * Sends one fixed JSON payment message to the URL given as the first argument, using the caller
 * keystore and platform certificate under stubs/keys, and prints the returned map.
 */
import com.zenronix.ConnectionUtil;

import java.util.Map;

/**
 * <p>描述: 示例：向缴款平台（或 stubs/ 中的替身）发送报文并打印返回结果</p>
 * Usage: SendMsg2NtisExample URL
 */
public class SendMsg2NtisExample {

    public static void main(String[] args) {
        String jsonStr = "{\"orderNo\":\"20261217001\",\"amount\":\"100.00\"}";
        Map<String, String> result = ConnectionUtil.sendMsg2Ntis(jsonStr, args[0], "jiaojingStore",
                "stubs/keys/jiaojing.jks", "jiaojingKey", "stubs/keys/ntis.cer");
        System.out.println(result);
    }
}
