package SyraNix.NLPTools.TestZone;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NeuralForwardBackwardTaggerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** "can" is a noun before "rusts" and a modal before "swim", so only the network can choose. */
    @Test
    public void tagsATrainingSentenceWithItsTags() throws Exception {
        File train = tmp.newFile();
        Files.write(train.toPath(), "the dog can swim\nDT NN MD VB\n\nthe can rusts\nDT NN VBZ\n\nI can swim\nPRP MD VB\n\n".getBytes("UTF-8"));
        NeuralForwardBackwardTagger tagger = new NeuralForwardBackwardTagger();
        tagger.Train(train.getPath(), train.getPath(), 40);
        assertArrayEquals(new String[]{"<dum>", "<dum>", "DT", "NN", "VBZ", "</dum>", "</dum>"},
                tagger.TagText("<s> <s> the can rusts </s> </s>".split(" ")));
        assertArrayEquals(new String[]{"<dum>", "<dum>", "PRP", "MD", "VB", "</dum>", "</dum>"},
                tagger.TagText("<s> <s> I can swim </s> </s>".split(" ")));
    }
}
