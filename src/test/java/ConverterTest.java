/*
 * Runs the converter's main in a separate JVM inside a temporary folder and checks that the output
 * file equals the input, except one section of 4-byte words with their bytes reversed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConverterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void mainConvertsTheFileAtItsInputPathIntoItsOutputPath() throws Exception {
        // on Linux the fixed paths are relative to the working folder of the run
        File input = new File(folder.getRoot(), "D:/data/arabidopsis_leafs/wyvern-hda11-DATA5/151205/IMG/151205_1_0001.IMG");
        input.getParentFile().mkdirs();
        byte[] data = new byte[120000];
        for (int i = 0; i < data.length; i++) {
            // Step 7 makes neighbouring bytes differ, so any reordering within a word shows in the
            // comparison.
            data[i] = (byte) (i * 7 + 3);
        }
        Files.write(input.toPath(), data);
        String classes = new File(converter.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // The child JVM runs with the temporary folder as its working folder, on the classpath
        // that holds the converter class.
        Process run = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classes, "converter")
                .directory(folder.getRoot()).inheritIO().start();
        assertEquals(0, run.waitFor());
        byte[] out = Files.readAllBytes(new File(folder.getRoot(), "D:/data/arabidopsis_leafs/test.IMG").toPath());
        byte[] expected = data.clone();
        // the converted section: 13057 words of 4 bytes, each with its bytes reversed
        for (int i = 52737; i < 52737 + 4 * 13057; i++) {
            // A byte at offset k = (i - 52737) % 4 in its word takes the byte at offset 3 - k: for
            // i = 52738, k is 1, so data[52739].
            expected[i] = data[i - (i - 52737) % 4 + 3 - (i - 52737) % 4];
        }
        assertArrayEquals(expected, out);
    }
}
