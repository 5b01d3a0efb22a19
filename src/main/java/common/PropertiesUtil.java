package common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

public class PropertiesUtil {

    public static void main(String[] args) throws Exception {
        PropertiesUtil p = new PropertiesUtil();
        p.encode(null);
    }




    public void decode(String fileInputName) throws Exception {

    }

    /**
     * 读取classpath下的property.properties，替换解密后为"A"的属性值，并写回文件
     */
    public void encode(String fileInputName) throws Exception {

        // Every failure is printed and thrown on to the caller.
        try {
            //Build a InputStream object for Properties.
            InputStream in = this.getClass().getResourceAsStream("/property.properties");

            // 读取文件所在的classpath目录，写回同一位置
            String path = new File(this.getClass().getResource("/property.properties").toURI()).getParent();
            System.out.println(path);

            //Load the properties configuration file.
            Properties prop = new Properties();
            // If the resource is missing, in is null and load throws, ending in the catch.
            prop.load(in);

            in.close();

            //Read the content of the property.
            System.out.println("获取属性值：sitename=" + prop.getProperty("B"));

            Enumeration<String> names =  (Enumeration<String>)prop.propertyNames();

            while(names.hasMoreElements()){
                String name = names.nextElement();
                System.out.println("properties name:" + name);

                // Only values that decode to "A" get a new value, and all others are stored back
                // unchanged.
                String decrypted = DesUtil.decode(prop.getProperty(name));

                if (decrypted.equals("A")) {
                    prop.setProperty(name, "cddfdfd");
                }
            }

            // 保存值
            FileOutputStream out = new FileOutputStream(path+"/property.properties");
            // 保存新的属性值
            prop.store(out, "Copyright (c) SAMPLEORG");

            out.close();

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
