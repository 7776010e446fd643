/*
 * Two temporary properties files hold "name" with different values, and each CfgProperty instance
 * must return the value from its own file.
 */
package com.obrenix.hd.app.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.File;
import java.io.FileWriter;

/** Each properties file gives its own value for a key that both hold. */
public class CfgPropertyTest {

    @Test
    public void twoFilesWithTheSameKey() throws Exception {
        assertEquals("a", new CfgProperty(file("a")).getProperty("name"));
        assertEquals("b", new CfgProperty(file("b")).getProperty("name"));
    }

    /**
     * Writes one "name=value" line to a temp file removed at JVM exit and returns its path.
     */
    private static String file(String value) throws Exception {
        File f = File.createTempFile("cfg", ".properties");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        w.write("name=" + value + "\n");
        w.close();
        return f.getPath();
    }
}
