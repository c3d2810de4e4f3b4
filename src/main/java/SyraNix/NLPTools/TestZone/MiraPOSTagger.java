/*
 * Trains and scores a MIRA sequence labeler for part-of-speech tags, and converts tagged text into
 * the column format it reads. Train builds a fresh Mira model from feature templates and the
 * clipping, beam and posterior settings in the fields. It counts training examples with a pruning
 * frequency, then runs the requested passes, averaging weights and testing on the cross-validation
 * file after each pass. PreprocessFile turns word/tag records into one line per token, holding
 * flags, affixes from GetPrefixez and GetSuffixez, and the tag.
 */
package SyraNix.NLPTools.TestZone;

import SyraNix.AILibrary.SequenceLabeling.MIRA.Mira;

import com.sun.org.apache.xerces.internal.impl.xpath.regex.RegularExpression;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;

public class MiraPOSTagger
{
    Mira miraTagger;
    double sigma=0.01; // clipping factor
    int beamSize=0; // size of the beam
    int frequency=2; // pruning frequency
    boolean maxPosteriors=false; // use max posteriors for tagging

    public void Train(String template, String inputFile, String crossValidation, int iterations)
    {
        try
        {
            // A new model is built on every call, so field changes take effect only on the next
            // Train.
            miraTagger=new Mira();
            miraTagger.loadTemplates(template);
            miraTagger.setClip(sigma);
            miraTagger.maxPosteriors=maxPosteriors;
            miraTagger.beamSize=beamSize;
            
            int numExamples=miraTagger.count(inputFile, frequency);

            boolean secondOrder=false;
            miraTagger.initModel(secondOrder);

            for (int i=0; i<iterations; i++)
            {
                System.out.println("\t::Starting iterration: " + (i+1));
                miraTagger.train(inputFile, iterations, numExamples, i);
                // The divisor is passes times examples, e.g. 5 passes over 1000 examples give
                // 5000.
                miraTagger.averageWeights(iterations*numExamples);

                // evaluate on the cross validation set after each iteration
                BufferedReader br=new BufferedReader(new FileReader(crossValidation));
                System.out.print("\t\t::");
                // The reader is reopened for every pass, so each test reads the cross-validation
                // file from its start.
                miraTagger.test(br, null);
                br.close();
            }
        }
        catch(Exception e) { throw new RuntimeException(e); }
    }

    public void PreprocessFile(String input, String output)
    {
        System.out.println("\t::MiraPOSTagger: Pre-processing file " + input);
        
        try (FileReader fr=new FileReader(input);
             FileWriter fw=new FileWriter(output);
             BufferedReader br=new BufferedReader(fr);
             BufferedWriter bw=new BufferedWriter(fw))
        {
            RegularExpression reNumeric=new RegularExpression("\\d");

            String line=null;

            int cnt=0;
            // Input comes as three-line records: tokens, their tags, and a third line that is read
            // and discarded; cnt is the zero-based line where the current record starts.
            while ((line=br.readLine())!=null)
            {
                String[] words=line.trim().split(" +");
                line=br.readLine();
                String[] pos=line.trim().split(" +");
                line=br.readLine();
                // A record whose token and tag counts differ is reported and skipped, writing
                // nothing.
                if (words.length!=pos.length)
                {
                    System.out.println("\t\t::ERR: NeuralPOSTagger: Invalid traing example at line "+ cnt);
                    cnt+=3;
                    continue;
                }
                cnt+=3;

                for (int i=0; i<words.length; i++)
                {
                    // Each token line is word, numeric flag, capitalization flag, a constant N,
                    // four prefixes, four suffixes and tag; e.g. Dog tagged NN gives 'Dog N Y N D
                    // Do Dog __nil__ g og Dog __nil__ NN'.
                    StringBuilder sb=new StringBuilder();

                    sb.append(words[i]);
                    // The capitalization flag is Y only when lowercasing changes the first
                    // character and uppercasing does not, so digits and punctuation get N.
                    sb.append(" ");

                    // numeric data
                    if (reNumeric.matches(words[i]))
                        sb.append("Y ");
                    else
                        sb.append("N ");

                    // capitalized first letter
                    if (words[i].toUpperCase().charAt(0)==words[i].charAt(0) &&
                        words[i].toLowerCase().charAt(0)!=words[i].charAt(0))
                        sb.append("Y ");
                    else
                        sb.append("N ");

                    sb.append("N ");
                    
                    sb.append(GetPrefixez(words[i], 4));
                    sb.append(GetSuffixez(words[i], 4));

                    sb.append(pos[i]);

                    bw.write(sb.toString() + "\r\n");
                }
                bw.write("\r\n");
            }
        }
        catch(Exception e) { throw new RuntimeException(e); }
    }

    /**
     * Builds len suffixes, shortest first, each followed by a space, and pads with __nil__ once a
     * suffix would be longer than the word; 'cat' with len 4 gives 't at cat __nil__ '.
     */
    public String GetSuffixez(String word, int len)
    {
        int n=word.length();
        StringBuilder sb=new StringBuilder();

        for (int i=n-1; i>=n-len; i--)
            {
                if (i>=0)
                    sb.append(word.subSequence(i, n));
                else
                    sb.append("__nil__");
                sb.append(" ");
            }
        
        return sb.toString();
    }

    /**
     * Same scheme for prefixes: 'cat' with len 4 gives 'c ca cat __nil__ '.
     */
    public String GetPrefixez(String word, int len)
    {
        int n=word.length();
        StringBuilder sb=new StringBuilder();

        for (int i=1; i<=len; i++)
            {
                if (i<=n)
                    sb.append(word.subSequence(0, i));
                else
                    sb.append("__nil__");
                sb.append(" ");
            }

        return sb.toString();
    }
}
