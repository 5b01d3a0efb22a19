/*
 * Checks that PropertiesUtil.encode rewrites property A in the test classpath's
 * property.properties and leaves B and the key count alone.
 */
package common;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

public class PropertiesUtilTest {

    @Test
    public void encodeRewritesValueThatDecodesToAAndKeepsOthers() throws Exception {
        File file = new File(getClass().getResource("/property.properties").toURI());
        // Keeps the raw bytes so the finally block can restore the file; encode changes it on
        // disk, and later runs would otherwise start from the rewritten value.
        byte[] original = Files.readAllBytes(file.toPath());
        try {
            Properties before = load(file);
            new PropertiesUtil().encode(null);
            Properties after = load(file);

            assertEquals("cddfdfd", after.getProperty("A"));
            assertEquals(before.getProperty("B"), after.getProperty("B"));
            assertEquals(before.size(), after.size());
        } finally {
            Files.write(file.toPath(), original);
        }
    }

    private static Properties load(File file) throws Exception {
        Properties prop = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            prop.load(in);
        }
        return prop;
    }
}
