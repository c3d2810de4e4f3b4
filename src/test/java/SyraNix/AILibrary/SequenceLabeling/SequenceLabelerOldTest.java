package SyraNix.AILibrary.SequenceLabeling;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SequenceLabelerOldTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a corpus where "run" and "walk" are nouns after "the" and verbs after a noun, and a
     * template of the word alone, so the labels can only come from the transitions.
     */
    static String[] corpus(TemporaryFolder tmp) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String noun : new String[]{"run", "walk", "dog"}) {
            for (String verb : new String[]{"run", "walk", "sees"}) {
                sb.append("the DT\n").append(noun).append(" NN\n").append(verb).append(" VB\n\n");
            }
        }
        File data = tmp.newFile();
        Files.write(data.toPath(), sb.toString().getBytes("UTF-8"));
        File template = tmp.newFile();
        Files.write(template.toPath(), "U00:%x[0,0]\n".getBytes("UTF-8"));
        return new String[]{data.getPath(), template.getPath()};
    }

    @Test
    public void trainsTestsAndDecodesAmbiguousWordsByTheirTransitions() throws Exception {
        String[] files = corpus(tmp);
        SequenceLabelerOld labeler = new SequenceLabelerOld(files[0], files[0], files[1]);
        labeler.Train(3, 0);
        assertEquals(1.0, labeler.Test(), 0);
    }

    @Test
    public void viterbiKeepsTheBestChainOfCompatibleTransitions() {
        SequenceLabelerOld labeler = new SequenceLabelerOld(null, null, null);
        String[] tokens = {"__nil__/A", "A/B", "B/C", "A/C"};
        double[][] scores = {{0}, {0.9, 0, 0, 0}, {0, 0.8, 0.3, 0}, {0, 0, 0.6, 0.95}, {0}};
        // A/C scores highest at the third position but cannot follow a B.
        assertArrayEquals(new String[]{"A", "B", "C"}, labeler.ViterbiDecode(scores, tokens));

        assertArrayEquals(new String[0], labeler.ViterbiDecode(new double[][]{{0}, {0}}, tokens));
        String[] none = labeler.ViterbiDecode(new double[][]{{0}, {0.9, 0, 0, 0}, {0, 0, 0, 0}, {0}}, tokens);
        assertEquals(2, none.length);
        assertTrue(none[0].startsWith("__nil__") && none[1].startsWith("__nil__"));
    }
}
