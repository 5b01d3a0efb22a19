/*
 * Converts between Java objects and JSON text with the json-lib JSONObject and JSONArray classes,
 * using static methods that share only a logger. Each method logs a start line, converts, logs an
 * end line and returns the result. On any exception it prints the stack trace and returns null
 * instead of rethrowing, even though every signature declares throws Exception.
 */
package common;

import java.util.Collection;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonUtil {

    private static final Logger log = LoggerFactory.getLogger(JsonUtil.class);

    /**
     * 将对象转成json字符串，失败时返回null
     */
    public static String objectToJsonStr(Object obj) throws Exception {
        log.info("===============执行[objectToJsonStr] 对象转字符串开始==============");
        try {
            // JSONObject.fromObject reads the object's bean properties or map entries into a JSON
            // object tree.
            JSONObject object = JSONObject.fromObject(obj);
            String jsonstr = object.toString();
            log.info("===============执行[objectToJsonStr] 对象转字符串结束==============");
            return jsonstr;
        } catch (Exception e) {
            // The trace goes to standard error, not to the logger, and the end log line is
            // skipped, so callers must check for null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * List对象转字符串，失败时返回null
     */
    public static String objectListToJsonStr(List list) throws Exception {
        log.info("===============执行[objectListToJsonStr] 对象数组转字符串开始==============");
        try {
            // JSONArray.fromObject turns each list element into one array entry, keeping the list
            // order.
            JSONArray array = JSONArray.fromObject(list);
            String jsonstr = array.toString();
            log.info("===============执行[objectListToJsonStr] 对象数组转字符串结束==============");
            return jsonstr;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * json转java对象，失败时返回null
     */
    public static Object jsonStrToObject(String jsonStr, Class<?> clazz) throws Exception {
        log.info("===============执行[jsonStrToObject] JSON字符串转换成JAVA对象开始==============");
        try {
            JSONObject jsonobject = JSONObject.fromObject(jsonStr);
            // toBean copies each JSON key onto the matching bean property of clazz, so the caller
            // must cast the returned Object.
            Object object = JSONObject.toBean(jsonobject, clazz);
            log.info("===============执行[jsonStrToObject] JSON字符串转换成JAVA对象结束==============");
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * json数组转java对象集合，失败时返回null
     */
    public static Collection jsonStrToObjectList(String jsonStr, Class<?> clazz) throws Exception {
        log.info("===============执行[jsonStrToObject] JSON字符串转换成JAVA对象开始==============");
        try {
            JSONArray json = JSONArray.fromObject(jsonStr);
            // toCollection builds every array element as an instance of clazz, and the result is
            // an untyped Collection.
            Collection c = JSONArray.toCollection(json, clazz);
            log.info("===============执行[jsonStrToObject] JSON字符串转换成JAVA对象结束==============");
            return c;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
