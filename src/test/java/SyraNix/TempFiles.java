package SyraNix;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.rules.TemporaryFolder;

/** Test helper: a temporary folder that writes text into new files and gives back their paths. */
public class TempFiles extends TemporaryFolder {

    public String file(String text) throws IOException {
        File f = newFile();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f.getPath();
    }
}
