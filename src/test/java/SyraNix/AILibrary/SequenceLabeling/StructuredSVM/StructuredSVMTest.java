package SyraNix.AILibrary.SequenceLabeling.StructuredSVM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import edu.illinois.cs.cogcomp.indsup.seq.FirstOrderHMMFeatureExtractor;
import edu.illinois.cs.cogcomp.indsup.seq.FirstOrderSeqStructureFactory;
import edu.illinois.cs.cogcomp.indsup.seq.FirstOrderSequenceLexManager;
import edu.illinois.cs.cogcomp.indsup.seq.Sequence;

public class StructuredSVMTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // sentences "D N V D N"; "run" is a noun after a determiner and a verb after a noun,
    // so with the word as the only feature it is told apart by the transitions alone
    private File sample(String name, int sentences, long seed) throws IOException {
        Random rnd = new Random(seed);
        String[][] words = {{"the", "a"}, {"dog", "cat", "run"}, {"sees", "run"}};
        String[] tags = {"D", "N", "V"};
        int[] pattern = {0, 1, 2, 0, 1};
        File f = tmp.newFile(name);
        FileWriter w = new FileWriter(f);
        for (int s = 0; s < sentences; s++) {
            for (int c : pattern) {
                w.write(words[c][rnd.nextInt(words[c].length)] + " " + tags[c] + "\n");
            }
            w.write("\n");
        }
        w.close();
        return f;
    }

    // five-word sentences of words in any order, each word with its one tag
    private File anyOrder(long seed) throws IOException {
        Random rnd = new Random(seed);
        String[] words = {"the D", "dog N", "sees V"};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            sb.append(words[rnd.nextInt(3)]).append(i % 5 == 4 ? "\n\n" : "\n");
        }
        File f = tmp.newFile();
        Files.write(f.toPath(), sb.toString().getBytes());
        return f;
    }

    private StructuredSVM svm(File train, File test) throws IOException {
        File template = tmp.newFile();
        Files.write(template.toPath(), "U00:%x[0,0]\n".getBytes());
        return new StructuredSVM(train.getPath(), test.getPath(), template.getPath());
    }

    // trains and tests, and returns what was printed
    private String train(StructuredSVM svm, int iterations, int cutoff) throws Exception {
        File model = new File(new File(svm.TrainingFile).getName() + ".ssvm.model");
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(out, true));
            svm.Train(iterations, cutoff);
            assertTrue(model.length() > 0);
        } finally {
            System.setOut(old);
            model.delete();
        }
        return out.toString();
    }

    @Test
    public void trainsSavesAndTagsTestSentences() throws Exception {
        String out = train(svm(sample("ssvmTrain.txt", 40, 1), sample("ssvmTest.txt", 15, 2)), 10, 2);
        assertTrue(out, out.contains("acc = 1.0 tacc = 1.0"));
    }

    @Test
    public void honoursTheIterationsAndTheCutoff() throws Exception {
        // with no pass over the data, or no word seen more often than the cutoff, the words are not told apart
        assertFalse(train(svm(anyOrder(1), anyOrder(2)), 0, 2).contains("tacc = 1.0"));
        assertFalse(train(svm(anyOrder(1), anyOrder(2)), 10, 1000).contains("tacc = 1.0"));
        assertTrue(train(svm(anyOrder(1), anyOrder(2)), 1, 2).contains("tacc = 1.0"));
    }

    @Test
    public void readsTheTrainingFileForTheTablesOnce() throws Exception {
        StructuredSVM svm = svm(sample("ssvmTrain.txt", 40, 1), sample("ssvmTest.txt", 15, 2));
        train(svm, 10, 2);
        assertEquals(40, svm.numSequences);
    }

    @Test
    public void transitionFeaturesAreTheLabelNamedPredicates() throws Exception {
        File train = tmp.newFile(), template = tmp.newFile();
        Files.write(train.toPath(), "the - D\ndog D N\n\n".repeat(3).getBytes());
        Files.write(template.toPath(), "U00:%x[0,0]\n%x[0,1]\n".getBytes());
        StructuredSVM svm = new StructuredSVM(train.getPath(), train.getPath(), template.getPath());
        Sequence x = (Sequence) svm.readStructureProblems(Arrays.asList(train.getPath()), new FirstOrderSequenceLexManager(),
                new FirstOrderHMMFeatureExtractor(), new FirstOrderSeqStructureFactory()).get(0).input_list.get(0);
        // "dog" follows a D, given in the second column: its transition features hold that label alone
        assertEquals(svm.tblLabelIndex.get("D").intValue(), x.tr_feature_list[1].idx[0]);
        assertEquals(1, x.tr_feature_list[1].values[0], 0);
    }
}
