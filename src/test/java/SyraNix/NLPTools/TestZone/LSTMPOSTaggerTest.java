package SyraNix.NLPTools.TestZone;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LSTMPOSTaggerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String file(String text) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f.getPath();
    }

    /** "can" is a noun before "rusts" and a modal before "swim", so only the network can choose. */
    @Test
    public void tagsATrainingSentenceWithItsTags() throws Exception {
        String train = file("the dog can swim\nDT NN MD VB\n\nthe can rusts\nDT NN VBZ\n\nI can swim\nPRP MD VB\n\n");
        LSTMPOSTagger tagger = new LSTMPOSTagger();
        tagger.Train(train, train, 60);
        assertArrayEquals(new String[]{"<dum>", "<dum>", "DT", "NN", "VBZ", "</dum>", "</dum>"},
                tagger.TagText("<s> <s> the can rusts </s> </s>".split(" ")));
        assertArrayEquals(new String[]{"<dum>", "<dum>", "PRP", "MD", "VB", "</dum>", "</dum>"},
                tagger.TagText("<s> <s> I can swim </s> </s>".split(" ")));
    }

    /** With a binary MSD map the network learns the encodings and TagText returns them. */
    @Test
    public void tagsWithTheEncodingsOfABinaryMsdMap() throws Exception {
        String train = file("the dog can swim\nTd Ncns Vmip Vmn\n\nthe can rusts\nTd Ncns Vmip3s\n\nI can swim\nPp1 Vmip Vmn\n\n");
        String map = file("# msd\tcode\nTd\t100000\nNcns\t010000\nVmip\t001000\nVmn\t000100\nVmip3s\t000010\nPp1\t000001\n");
        LSTMPOSTagger tagger = new LSTMPOSTagger();
        tagger.Train(train, train, 60, map, null);
        assertArrayEquals(new String[]{"<dum>", "<dum>", "100000", "010000", "000010", "</dum>", "</dum>"},
                tagger.TagText("<s> <s> the can rusts </s> </s>".split(" ")));
        assertArrayEquals(new String[]{"<dum>", "<dum>", "000001", "001000", "000100", "</dum>", "</dum>"},
                tagger.TagText("<s> <s> I can swim </s> </s>".split(" ")));
    }
}
