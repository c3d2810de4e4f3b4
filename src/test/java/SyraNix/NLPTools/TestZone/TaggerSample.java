package SyraNix.NLPTools.TestZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Function;

import SyraNix.TempFiles;

/** Test helper: the samples the TestZone taggers train on, and what each of them must tag. */
final class TaggerSample {

    /** "can" is a noun before "rusts" and a modal before "swim", so only the network can choose. */
    static final String CAN = "the dog can swim\nDT NN MD VB\n\nthe can rusts\nDT NN VBZ\n\nI can swim\nPRP MD VB\n\n";

    static void assertTagsTheCanSentences(Function<String[], String[]> tagText) {
        assertArrayEquals(new String[]{"<dum>", "<dum>", "DT", "NN", "VBZ", "</dum>", "</dum>"},
                tagText.apply("<s> <s> the can rusts </s> </s>".split(" ")));
        assertArrayEquals(new String[]{"<dum>", "<dum>", "PRP", "MD", "VB", "</dum>", "</dum>"},
                tagText.apply("<s> <s> I can swim </s> </s>".split(" ")));
    }

    /** Copies of examples/tagger.train and tagger.test, since training writes files beside its input. */
    static String[] examples(TempFiles tmp) throws Exception {
        return new String[]{tmp.file(Files.readString(Paths.get("examples/tagger.train"))),
                tmp.file(Files.readString(Paths.get("examples/tagger.test")))};
    }

    /** A lower-case word that is unknown, and whose ending is too, falls back on Np's code in examples/msd.bin. */
    static void assertUnknownWordIsNp(Function<String[], String[]> tagText) {
        assertEquals("1000000000000000000000000", tagText.apply("<s> <s> Ana citeste zzzzzz . </s> </s>".split(" "))[4]);
    }
}
