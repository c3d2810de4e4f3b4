package SyraNix.NLPTools.TestZone;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Rule;
import org.junit.Test;

import SyraNix.TempFiles;

public class NeuralLTS2Test {

    @Rule
    public TempFiles tmp = new TempFiles();

    /** "h" is silent before "a c", so the network must see the letters two places ahead. */
    @Test
    public void tagsEachLetterFromTheLettersAroundIt() throws Exception {
        String train = tmp.file("_hac_\t# - a k #\n_hec_\t# - e k #\n_hoc_\t# - o k #\n"
                + "_hak_\t# h a k #\n_hek_\t# h e k #\n_hok_\t# h o k #\n");
        NeuralLTS2 lts = new NeuralLTS2();
        lts.Train(train, train, 200);
        assertArrayEquals(new String[]{"<dum>", "<dum>", "-", "a", "k", "</dum>", "</dum>"},
                lts.TagText("<s> <s> h a c </s> </s>".split(" ")));
        assertArrayEquals(new String[]{"<dum>", "<dum>", "h", "o", "k", "</dum>", "</dum>"},
                lts.TagText("<s> <s> h o k </s> </s>".split(" ")));
    }
}
