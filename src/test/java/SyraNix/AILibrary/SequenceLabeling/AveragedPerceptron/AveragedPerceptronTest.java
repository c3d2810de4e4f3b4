package SyraNix.AILibrary.SequenceLabeling.AveragedPerceptron;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;

import SyraNix.TempFiles;

public class AveragedPerceptronTest {

    @Rule
    public TempFiles tmp = new TempFiles();

    /**
     * Trains on a corpus where "run" and "walk" are nouns after "the" and verbs after a noun, with
     * a template of the word alone, so the labels can only come from the transitions.
     */
    private AveragedPerceptron train(int cutoff) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String noun : new String[]{"run", "walk", "dog"}) {
            for (String verb : new String[]{"run", "walk", "sees"}) {
                sb.append("the DT\n").append(noun).append(" NN\n").append(verb).append(" VB\n\n");
            }
        }
        String data = tmp.file(sb.toString());
        AveragedPerceptron labeler = new AveragedPerceptron();
        labeler.Init(data, data, tmp.file("U00:%x[0,0]\n"));
        labeler.Train(3, cutoff);
        return labeler;
    }

    @Test
    public void trainsTestsAndDecodesAmbiguousWordsByTheirTransitions() throws Exception {
        AveragedPerceptron labeler = train(0);
        assertEquals(1.0, labeler.Test(), 0);
        assertArrayEquals(new String[]{"DT", "NN", "VB"}, labeler.ViterbiDecode(new String[]{"U00:the", "U00:run", "U00:run"}));
        // A word with no known feature has no candidate label; decoding goes on after it.
        assertArrayEquals(new String[]{"DT", "__nil__", "VB"}, labeler.ViterbiDecode(new String[]{"U00:the", "U00:zzz", "U00:run"}));
    }

    @Test
    public void dropsFeaturesSeenNoMoreThanTheCutoff() throws Exception {
        // "dog" and "sees" occur 3 times each, "the" 9 times.
        AveragedPerceptron labeler = train(3);
        assertArrayEquals(new String[]{"DT", "__nil__", "__nil__"}, labeler.ViterbiDecode(new String[]{"U00:the", "U00:dog", "U00:sees"}));
    }

    /** A word without candidates is reached from the best label before it, not the first one. */
    @Test
    public void decodesOnFromTheBestLabelBeforeAWordWithoutCandidates() throws Exception {
        AveragedPerceptron labeler = train(0);
        assertArrayEquals(new String[]{"DT", "NN", "VB", "__nil__"}, labeler.ViterbiDecode(new String[]{"U00:the", "U00:dog", "U00:sees", "U00:zzz"}));
        assertArrayEquals(new String[]{"DT", "NN", "VB", "__nil__"}, labeler.ViterbiDecode(new String[]{"U00:the", "U00:run", "U00:run", "U00:zzz"}));
    }

    /** Path scores shrink along a long sentence to the smallest doubles; the best path still wins. */
    @Test
    public void decodesALongSentence() throws Exception {
        String[] words = new String[323], labels = new String[323];
        for (int i = 0; i < words.length; i++) {
            words[i] = "U00:" + new String[]{"the", "dog", "sees"}[i % 3];
            labels[i] = new String[]{"DT", "NN", "VB"}[i % 3];
        }
        assertArrayEquals(labels, train(0).ViterbiDecode(words));
    }

    /** Training decodes without the gold labels, which are predicates too, so it has errors to learn from. */
    @Test
    public void trainingDecodesWithoutTheGoldLabels() throws Exception {
        String data = tmp.file("c X\na X\n\nb X\n");
        AveragedPerceptron labeler = new AveragedPerceptron();
        labeler.Init(data, data, tmp.file("U00:%x[0,0]\n"));
        labeler.Train(10, 0);
        assertEquals(1.0, labeler.Test(), 0);
        assertArrayEquals(new String[]{"X"}, labeler.ViterbiDecode(new String[]{"U00:b"}));
    }
}
