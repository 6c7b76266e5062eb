// Stand-in for InfoGlue (the host CMS, not served): writes text to a file
package org.infoglue.cms.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileHelper {
    public static void write(File file, String text, boolean isAppend, String encoding) throws IOException {
        file.getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, isAppend), encoding)) {
            writer.write(text);
        }
    }
}
