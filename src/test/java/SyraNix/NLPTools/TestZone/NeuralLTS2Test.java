package SyraNix.NLPTools.TestZone;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NeuralLTS2Test {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** "c" sounds s before "e" or "i" and k otherwise, so the network tags it from the next letter. */
    @Test
    public void tagsTheLettersOfATrainingWordWithItsPhonemes() throws Exception {
        File train = tmp.newFile();
        Files.write(train.toPath(), "_cat_\t# k a t #\n_cot_\t# k o t #\n_cet_\t# s e t #\n_cit_\t# s i t #\n".getBytes("UTF-8"));
        NeuralLTS2 lts = new NeuralLTS2();
        lts.Train(train.getPath(), train.getPath(), 150);
        assertArrayEquals(new String[]{"<dum>", "<dum>", "s", "i", "t", "</dum>", "</dum>"},
                lts.TagText("<s> <s> c i t </s> </s>".split(" ")));
        assertArrayEquals(new String[]{"<dum>", "<dum>", "k", "o", "t", "</dum>", "</dum>"},
                lts.TagText("<s> <s> c o t </s> </s>".split(" ")));
    }
}
