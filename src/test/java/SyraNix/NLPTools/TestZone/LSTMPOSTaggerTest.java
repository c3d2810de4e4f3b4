package SyraNix.NLPTools.TestZone;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Rule;
import org.junit.Test;

import SyraNix.TempFiles;

public class LSTMPOSTaggerTest {

    @Rule
    public TempFiles tmp = new TempFiles();

    @Test
    public void tagsATrainingSentenceWithItsTags() throws Exception {
        String train = tmp.file(TaggerSample.CAN);
        LSTMPOSTagger tagger = new LSTMPOSTagger();
        tagger.Train(train, train, 60);
        TaggerSample.assertTagsTheCanSentences(tagger::TagText);
    }

    /** A sentence with a tag missing is skipped, and the tagger trains on the others. */
    @Test
    public void skipsATrainingSentenceWithATagMissing() throws Exception {
        String train = tmp.file("the dog can\nDT NN\n\n" + TaggerSample.CAN);
        LSTMPOSTagger tagger = new LSTMPOSTagger();
        tagger.Train(train, train, 60);
        TaggerSample.assertTagsTheCanSentences(tagger::TagText);
    }

    /** With a binary MSD map the network learns the encodings and TagText returns them. */
    @Test
    public void tagsWithTheEncodingsOfABinaryMsdMap() throws Exception {
        String train = tmp.file("the dog can swim\nTd Ncns Vmip Vmn\n\nthe can rusts\nTd Ncns Vmip3s\n\nI can swim\nPp1 Vmip Vmn\n\n");
        String map = tmp.file("# msd\tcode\nTd\t100000\nNcns\t010000\nVmip\t001000\nVmn\t000100\nVmip3s\t000010\nPp1\t000001\n");
        LSTMPOSTagger tagger = new LSTMPOSTagger();
        tagger.Train(train, train, 60, map, null);
        assertArrayEquals(new String[]{"<dum>", "<dum>", "100000", "010000", "000010", "</dum>", "</dum>"},
                tagger.TagText("<s> <s> the can rusts </s> </s>".split(" ")));
        assertArrayEquals(new String[]{"<dum>", "<dum>", "000001", "001000", "000100", "</dum>", "</dum>"},
                tagger.TagText("<s> <s> I can swim </s> </s>".split(" ")));
    }

    @Test
    public void unknownWordsFallBackOnNpWithABinaryMsdMap() throws Exception {
        String[] sample = TaggerSample.examples(tmp);
        LSTMPOSTagger tagger = new LSTMPOSTagger();
        tagger.Train(sample[0], sample[1], 30, "examples/msd.bin", null);
        TaggerSample.assertUnknownWordIsNp(tagger::TagText);
    }

    /**
     * The LSTM's state is the tagger's only left context: "fly" after "a" is a noun only if the
     * LSTM has also stepped on the single-tag words before it, as it did in training.
     */
    @Test
    public void tagsWithTheHistoryItTrainedOn() throws Exception {
        String train = tmp.file("we saw the saw\nPRP VBD DT NN\n\nthe saw cuts wood\nDT NN VBZ NN\n\n"
                + "they saw a bird\nPRP VBD DT NN\n\na bird can fly\nDT NN MD VB\n\nthe fly can bite\nDT NN MD VB\n\n"
                + "we can fly\nPRP MD VB\n\nAna saw a fly\nNP VBD DT NN\n\n");
        LSTMPOSTagger tagger = new LSTMPOSTagger();
        tagger.Train(train, train, 60);
        assertArrayEquals(new String[]{"<dum>", "<dum>", "NP", "VBD", "DT", "NN", "</dum>", "</dum>"},
                tagger.TagText("<s> <s> Ana saw a fly </s> </s>".split(" ")));
    }
}
