/*
 * Provides a default Apache HttpClient and builds a POST whose body is the given map, sent as a
 * UTF-8 URL-encoded form. The two helpers are used separately: the caller executes the request on
 * the client and closes the client afterwards.
 */
package common;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;

/**
 * <p>描述: HTTP客户端工具类</p>
 */
public class HttpClientUtil {

    /**
     * <p>描述: 创建HTTP客户端</p>
     *
     * @return CloseableHttpClient
     */
    public static CloseableHttpClient initHttpClient() {
        return HttpClients.createDefault();
    }

    /**
     * <p>描述: 创建以表单（UTF-8）提交参数的POST请求</p>
     *
     * @param url      请求地址
     * @param paramMap 表单参数
     * @return HttpPost
     */
    public static HttpPost initHttpPostWithMap(String url, Map<String, Object> paramMap) {
        HttpPost httpPost = new HttpPost(url);
        List<NameValuePair> params = new ArrayList<>();
        for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
            // Each value goes through String.valueOf, so a null value is sent as the text "null"
            // and any other object as its toString.
            params.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
        }
        httpPost.setEntity(new UrlEncodedFormEntity(params, StandardCharsets.UTF_8));
        return httpPost;
    }
}
