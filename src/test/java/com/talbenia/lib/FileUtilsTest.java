/*
 * Checks that FileUtils.read decodes a UTF-8 file whole when a two-byte character crosses a
 * 1024-byte boundary.
 */
package com.talbenia.lib;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

public class FileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readKeepsACharacterThatStraddlesTwoReads() throws Exception {
        StringBuilder text = new StringBuilder();
        // 1023 one-byte letters put the two bytes of the first é at offsets 1023 and 1024.
        for (int i = 0; i < 1023; i++) text.append('a');
        text.append("\u00e9 caf\u00e9 a\u00e7\u00e3o");
        File file = folder.newFile("text.txt");
        Files.write(file.toPath(), text.toString().getBytes("UTF-8"));

        assertEquals(text.toString(), FileUtils.read(file));
    }
}
