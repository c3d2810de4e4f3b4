package SyraNix.AILibrary.SequenceLabeling.MIRA;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MiraLabelerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void labelsTheSameAfterSaveAndLoad() throws Exception {
        MiraLabeler ml = new MiraLabeler();
        ml.Train("examples/lts.template", "examples/lts.train", "examples/lts.test", 5);
        String[] word = {"c", "h", "i", "a", "r"};
        String[] labels = ml.LabelSequence(word);
        assertArrayEquals(new String[]{"k", "-", "j", "a", "r"}, labels);
        String file = new File(tmp.getRoot(), "lts.model").getPath();
        ml.SaveModelToFile(file);
        assertArrayEquals(labels, new MiraLabeler(file).LabelSequence(word));
    }
}
