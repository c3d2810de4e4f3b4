package SyraNix.Examples;

import SyraNix.NLPTools.LexicalTools.MiraLTS;
import SyraNix.NLPTools.LexicalTools.MiraLemmatize;
import SyraNix.NLPTools.LexicalTools.MiraStress;
import SyraNix.NLPTools.LexicalTools.MiraSyllabify;
import SyraNix.NLPTools.Tagger.MSDPosTagger;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Builds a complete model folder for /serve and /ui from the sample in this folder:
 * tag.model, syl.model, stress.model, pt.model, lemma.model and m2t.map.
 * Usage: BuildModels <sample folder> <model folder>
 */
public class BuildModels {

    public static void main(String[] args) throws Exception {
        String in = args[0] + File.separator;
        String out = args[1] + File.separator;
        new File(out).mkdirs();
        // the tagger writes its working files beside its input, so it trains on copies in the model folder
        for (String f : new String[]{"tagger.train", "tagger.test", "m2t.map"}) {
            Files.copy(new File(in + f).toPath(), new File(out + f).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        MSDPosTagger tagger = new MSDPosTagger();
        tagger.Train(out + "tagger.train", out + "tagger.test", 10, in + "msd.bin", in + "wordform.lex", 30);
        tagger.SaveToFile(out + "tag.model");

        MiraSyllabify syl = new MiraSyllabify();
        syl.Train(in + "syl.train", in + "syl.test", in + "syl.template", 10);
        syl.SaveToFile(out + "syl.model");
        MiraStress stress = new MiraStress();
        stress.Train(in + "stress.train", in + "stress.test", in + "stress.template", 10);
        stress.SaveToFile(out + "stress.model");
        MiraLTS lts = new MiraLTS();
        lts.Train(in + "lts.train", in + "lts.test", in + "lts.template", 10);
        lts.SaveToFile(out + "pt.model");
        MiraLemmatize lemma = new MiraLemmatize();
        lemma.Train(in + "lemma.train", in + "lemma.test", in + "lemma.template", 10);
        lemma.SaveToFile(out + "lemma.model");
    }
}
