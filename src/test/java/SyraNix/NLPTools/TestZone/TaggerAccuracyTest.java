package SyraNix.NLPTools.TestZone;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;

import SyraNix.TempFiles;

public class TaggerAccuracyTest {

    @Rule
    public TempFiles tmp = new TempFiles();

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
        String train = tmp.file(TaggerSample.CAN);
        String cross = tmp.file("the dog rusts\nDT NN VB\n\n");
        assertEquals(2.0 / 3, printedCrossAccuracy(() -> new LSTMPOSTagger().Train(train, cross, 1)), 1e-9);
        assertEquals(2.0 / 3, printedCrossAccuracy(() -> new NeuralPOSTagger().Train(train, cross, 1)), 1e-9);
        assertEquals(2.0 / 3, printedCrossAccuracy(() -> new NeuralForwardBackwardTagger().Train(train, cross, 1)), 1e-9);
    }
}
