package SyraNix.NLPTools.LexicalTools;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each tool trained on its sample in examples/, saved, then loaded with a lexicon into a new object. */
public class MiraLexicalToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String model(String name, String lexicon) throws Exception {
        String file = new File(tmp.getRoot(), name).getPath();
        Files.write(new File(file + ".lex").toPath(), lexicon.getBytes());
        return file;
    }

    private List<String> report(String data) throws Exception {
        File test = tmp.newFile(), out = tmp.newFile();
        Files.write(test.toPath(), data.getBytes());
        return Arrays.asList(test.getPath(), out.getPath());
    }

    @Test
    public void ltsTranscribesFromModelAndLexicon() throws Exception {
        MiraLTS lts = new MiraLTS();
        lts.Train("examples/lts.train", "examples/lts.test", "examples/lts.template", 5);
        String file = model("pt.model", "taxi\tt a k s i\n");
        lts.SaveToFile(file);
        lts = new MiraLTS();
        lts.LoadFromFile(file);
        assertArrayEquals(new String[]{"tS", "i", "t", "e", "s", "t", "e"}, lts.TranscribeWord("citeste"));
        assertFalse(lts.lastCallFromLexicon);
        assertArrayEquals(new String[]{"t", "a", "k", "s", "i"}, lts.TranscribeWord("taxi"));
        assertTrue(lts.lastCallFromLexicon);
    }

    @Test
    public void syllabifyFromModelAndLexicon() throws Exception {
        MiraSyllabify syl = new MiraSyllabify();
        syl.Train("examples/syl.train", "examples/syl.test", "examples/syl.template", 5);
        String file = model("syl.model", "xerox\txe-rox\n");
        syl.SaveToFile(file);
        syl = new MiraSyllabify();
        syl.LoadFromFile(file);
        // onsets, a diphthong nucleus, a vowel-initial syllable after a nucleus
        assertEquals("fru-moa-sa", syl.SyllabifyWord("frumoasa"));
        assertEquals("ma-ri-a", syl.SyllabifyWord("maria"));
        assertFalse(syl.lastCallFromLexicon);
        assertEquals("xe-rox", syl.SyllabifyWord("xerox"));
        assertTrue(syl.lastCallFromLexicon);
    }

    @Test
    public void stressFromModelAndLexiconAndReport() throws Exception {
        MiraStress stress = new MiraStress();
        stress.Train("examples/stress.train", "examples/stress.test", "examples/stress.template", 5);
        String file = model("stress.model", "taxi N\t0100\n");
        stress.SaveToFile(file);
        stress = new MiraStress();
        stress.LoadFromFile(file);
        assertEquals("0001000", stress.GetStress("citeste", "V"));
        assertFalse(stress.lastCallFromLexicon);
        assertEquals("0100", stress.GetStress("taxi", "N"));
        assertTrue(stress.lastCallFromLexicon);

        // second word is given a wrong gold label: one error for N
        List<String> f = report("c V -\ni V -\nt V -\ne V PS\ns V +\nt V +\ne V +\n\nm N -\na N -\nr N +\ne N +\n\n");
        stress.GenerateTestReport(f.get(0), f.get(1));
        List<String> lines = Files.readAllLines(new File(f.get(1)).toPath());
        assertTrue(lines.containsAll(Arrays.asList("V\t1\t0\t1.0", "N\t1\t1\t0.0", "Overall\t2\t1\t0.5")));
        assertEquals(3, lines.size());
    }

    @Test
    public void lemmatizeFromModelAndLexiconAndReport() throws Exception {
        MiraLemmatize lemma = new MiraLemmatize();
        lemma.Train("examples/lemma.train", "examples/lemma.test", "examples/lemma.template", 5);
        String file = model("lemma.model", "fost VPSM\tfi\n");
        lemma.SaveToFile(file);
        lemma = new MiraLemmatize();
        lemma.LoadFromFile(file);
        assertEquals("copil", lemma.Lemmatize("copilul", "NSRY")); // kept and dropped letters
        assertEquals("fi", lemma.Lemmatize("este", "V3")); // a replaced letter
        assertFalse(lemma.lastCallFromLexicon);
        assertEquals("fi", lemma.Lemmatize("fost", "VPSM"));
        assertTrue(lemma.lastCallFromLexicon);

        List<String> f = report("e V3 fi\ns V3 __nil__\nt V3 __nil__\ne V3 __nil__\n\nc NSRY *\na NSRY *\nr NSRY *\nt NSRY *\ne NSRY *\na NSRY *\n");
        lemma.GenerateTestReport(f.get(0), f.get(1));
        List<String> lines = Files.readAllLines(new File(f.get(1)).toPath());
        assertTrue(lines.containsAll(Arrays.asList("V3\t1\t0\t1.0", "NSRY\t1\t1\t0.0", "Overall\t2\t1\t0.5")));
        assertEquals(3, lines.size());
    }
}
