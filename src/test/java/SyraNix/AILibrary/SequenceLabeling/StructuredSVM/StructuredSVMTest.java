package SyraNix.AILibrary.SequenceLabeling.StructuredSVM;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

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

    @Test
    public void trainsSavesAndTagsTestSentences() throws Exception {
        File train = sample("ssvmTrain.txt", 40, 1);
        File test = sample("ssvmTest.txt", 15, 2);
        File template = tmp.newFile("template");
        FileWriter w = new FileWriter(template);
        w.write("U00:%x[0,0]\n");
        w.close();
        File model = new File(train.getName() + ".ssvm.model");
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(out, true));
            new StructuredSVM(train.getPath(), test.getPath(), template.getPath()).Train(10, 2);
            System.setOut(old);
            assertTrue(out.toString(), out.toString().contains("acc = 1.0 tacc = 1.0"));
            assertTrue(model.length() > 0);
        } finally {
            System.setOut(old);
            model.delete();
        }
    }
}
