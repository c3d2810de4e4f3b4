package SyraNix.NLPTools.TestZone;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TaggerAccuracyTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String file(String text) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f.getPath();
    }

    private static double printedCrossAccuracy(Runnable training) {
        PrintStream old = System.out;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bos, true));
        try {
            training.run();
        } finally {
            System.setOut(old);
        }
        Matcher m = Pattern.compile("cross set accuracy ([-0-9.E]+)").matcher(bos.toString());
        double last = Double.NaN;
        while (m.find())
            last = Double.parseDouble(m.group(1));
        return last;
    }

    /**
     * The cross sentence has three words, each known with a single tag, and one wrong gold tag:
     * one error out of the three real tokens, the four padding entries not counted.
     */
    @Test
    public void accuracyCountsOnlyTheRealTokens() throws Exception {
        String train = file("the dog can swim\nDT NN MD VB\n\nthe can rusts\nDT NN VBZ\n\nI can swim\nPRP MD VB\n\n");
        String cross = file("the dog rusts\nDT NN VB\n\n");
        assertEquals(2.0 / 3, printedCrossAccuracy(() -> new LSTMPOSTagger().Train(train, cross, 1)), 1e-9);
        assertEquals(2.0 / 3, printedCrossAccuracy(() -> new NeuralPOSTagger().Train(train, cross, 1)), 1e-9);
        assertEquals(2.0 / 3, printedCrossAccuracy(() -> new NeuralForwardBackwardTagger().Train(train, cross, 1)), 1e-9);
    }
}
