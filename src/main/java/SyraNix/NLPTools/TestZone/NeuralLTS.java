/*
 * Learns letter-to-phoneme transcription with a feed-forward network that predicts one phoneme per
 * letter from a window of letters plus the previous phoneme. TrainFromFile first scans the
 * training file to give each letter and phoneme a one-hot index and count phoneme frequencies. It
 * sizes the network from those counts, then repeats passes of Learn over every line, averaging and
 * scoring both files after each pass. Transcribe uses the same encoding but feeds back its own
 * predictions, and Test compares its output with the reference per word.
 */
package SyraNix.NLPTools.TestZone;

import SyraNix.AILibrary.Neural.FeedForward.LearningType;
import SyraNix.AILibrary.Neural.FeedForward.NeuralNetwork;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.Hashtable;

public class NeuralLTS
{
    Hashtable<Character, Integer> tblLetters=new Hashtable<Character, Integer>();
    Hashtable<String,    Integer> tblPhonemes=new Hashtable<String, Integer>();
    /**
     * Maps a phoneme index to its number of occurrences in the training file, used by Learn's
     * cutoff.
     */
    Hashtable<Integer,    Integer> tblCutoff=new Hashtable<Integer,Integer>();

    int numPhonemes=0;
    int numLetters=0;

    NeuralNetwork nn=null;
    int WindowSize=1; //-W1...+W1
    int cutoff=1; // ignore phonemes that don't have more than cutoff occurences in the training set
    LearningType lt=LearningType.Averaged;
    
    public NeuralLTS()
    {
        System.out.println("\t::Initializing Neural LTS");
    }

    public NeuralLTS(String FileName)
    {

    }

    public void SaveToFile(String FileName)
    {

    }

    public String Transcribe(String word)
    {
        StringBuilder sb=new StringBuilder();

        // First and last characters are boundaries that get no phoneme, as in Learn.
        if (!word.startsWith("_"))
            word="_" + word + "_";

        int n=word.length();
        String[] phonemes=new String[n];
        
        // The first letter's previous-phoneme input is '#', so '#' must have been seen among
        // training phonemes for EncodePhoneme to find it.
        phonemes[0]="#";
        phonemes[n-1]="#";
        
        for (int i=1; i<n-1; i++) // for every letter
        {
            // With W=1, 30 letters and 40 phonemes the length is 130: left neighbour 0-29, current
            // letter 30-59, right 60-89, previous phoneme 90-129.
            double[] input=new double[(WindowSize*2+1)*numLetters + numPhonemes];

            // encode inputs
            for (int k=i-WindowSize; k<=i+WindowSize; k++)
            {
                // Window positions past either end stay all zero.
                if (k>=0 && k<n)
                {
                    double[] encodedLetter=EncodeLetter(word.charAt(k));
                    System.arraycopy( encodedLetter, 0, input, (k-i+WindowSize)*numLetters, numLetters );
                }
            }
            // Unlike Learn, the previous phoneme here is this method's own prediction from the
            // step before.
            double[] inputP=EncodePhoneme(phonemes[i-1]);
            System.arraycopy( inputP, 0, input, (2*WindowSize+1)*numLetters, numPhonemes );
 
            // propagate
            double[] output=nn.Run(input);

            // decode output
            double max=Double.MIN_VALUE;
            // max starts at the smallest positive double, so if no output exceeds it index 0 is
            // kept.
            int maxPos=0;
            for (int k=0; k<output.length; k++)
            {
                if (output[k]>max)
                {
                    max=output[k];
                    maxPos=k;
                }
            }
            String Phoneme=null;

            // Reverses the phoneme table by linear scan to map the index back to its string.
            Enumeration<String> keys=tblPhonemes.keys();
            while (keys.hasMoreElements())
            {
                String key=keys.nextElement();

                if (tblPhonemes.get(key)==maxPos)
                {
                    Phoneme=key;
                    break;
                }
            }
            
            // save to phonemes array
            phonemes[i]=Phoneme;
            sb.append(Phoneme);
            sb.append(" ");
        }

        // One phoneme per inner letter, space-separated, with the boundary '#' entries left out.
        return sb.toString().trim();
    }

    // file format: 
    // house\tHH AW S
    public void TrainFromFile(String InputFileName, String TestFileName, int numIterrations)
    {
        try
        {
            // Tables come first because their sizes fix the network's input and output widths.
            RebuildHashtables(InputFileName);

            nn=new NeuralNetwork((WindowSize*2+1)*numLetters + numPhonemes, numPhonemes, new int[0], true);
            nn.Init();

            
            System.out.println("\t\t::Identified " + numLetters + " ortographic symbols and " + numPhonemes + " phonemes");

            int cnt=0;

            for (int i=0; i<numIterrations; i++)
            {
                System.out.print("\t\t::Starting itteration " + (i+1));
                FileReader fr=new FileReader(InputFileName);
                BufferedReader br=new BufferedReader(fr);                
                String line=null;

                while ((line=br.readLine())!=null)
                {
                    String[] tok=line.split("\t");
                    String word=tok[0];
                    String[] phonemes=tok[1].split(" ");

                    Learn(word, phonemes);

                    cnt++;
                    // cnt counts lines within a pass for the progress dots and is reset after each
                    // pass.
                    if (cnt%500==0)
                        System.out.print(".");
                    if (cnt%10000==0)
                        {  }
                }

                br.close();
                fr.close();
                
                // update final values
                nn.UpdateAveragedLearning();

                // evaluate
                double acc=Test(InputFileName);
                System.out.print("\r\n\t\t\t::Train accuracy " + acc + "");
                acc=Test(TestFileName);
                System.out.print("\r\n\t\t\t::Cross validation accuracy " + acc + "\r\n");
                

                cnt=0;
            }

        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Normalizes transcriptions before comparison; five halving passes collapse runs of up to 32
     * spaces, e.g. 'HH.AW-  S' becomes 'HH AW S'.
     */
    private String clean(String s)
    {
        s=s.replace(".", " ");
        s=s.replace("-", "");
        s=s.replace("#", "");
        s=s.replace("  ", " ");
        s=s.replace("  ", " ");
        s=s.replace("  ", " ");
        s=s.replace("  ", " ");
        s=s.replace("  ", " ");
        return s.trim();
    }

    /**
     * Word-level accuracy: 3 mismatching lines out of 100 give 0.97; any exception gives -1, and
     * an empty file gives NaN from 0/0.
     */
    private double Test(String testFileName)
    {
        try
        {
            FileReader fr=new FileReader(testFileName);
            BufferedReader br=new BufferedReader(fr);

            String line=null;
            double total=0;
            double err=0;

            while ((line=br.readLine())!=null)
            {
                String[] tok=line.split("\t");
                String word=tok[0];

                total++;

                String phon=Transcribe(word);

                if (clean(tok[1]).compareTo(clean(phon))!=0)
                    err++;
            }

            br.close();
            fr.close();

            return 1-err/total;
        }
        catch(Exception e)
        {
            return -1;
        }
    }

    /**
     * Trains once per inner letter with the reference previous phoneme as input; phonemes[i]
     * aligns with word.charAt(i), and only targets seen more than cutoff times are learned, so
     * with cutoff 1 a phoneme seen once is never a target.
     */
    private void Learn(String word, String[] phonemes)
    {
            int n=word.length();
            
            for (int i=1; i<n-1; i++) // for every letter
            {
                // encode inputs
                double[] input=new double[(WindowSize*2+1)*numLetters + numPhonemes];

                for (int k=i-WindowSize; k<=i+WindowSize; k++)
                {
                    if (k>=0 && k<n)
                    {
                        double[] encodedLetter=EncodeLetter(word.charAt(k));
                        System.arraycopy( encodedLetter, 0, input, (k-i+WindowSize)*numLetters, numLetters );
                    }
                }
                double[] inputP=EncodePhoneme(phonemes[i-1]);
                System.arraycopy( inputP, 0, input, (2*WindowSize+1)*numLetters, numPhonemes );

                // encode outputs
                double[] output=EncodePhoneme(phonemes[i]);

                // train
                if (tblCutoff.get(tblPhonemes.get(phonemes[i]))>cutoff)
                        nn.Learn(input, output, LearningType.Averaged);
            }
    }

    /**
     * Unknown letters give an all-zero vector, while EncodePhoneme needs the phoneme to be in the
     * table.
     */
    public double[] EncodeLetter(Character letter)
    {
        double[] data=new double[numLetters];
        if (tblLetters.containsKey(letter))
            data[tblLetters.get(letter)]=1;
        
        return data;
    }

    public double[] EncodePhoneme(String phoneme)
    {
        double[] data=new double[numPhonemes];
        data[tblPhonemes.get(phoneme)]=1;

        return data;
    }

    /**
     * Assigns indices in first-seen order over every character of each word and every
     * space-separated phoneme; each line must have a tab before its transcription.
     */
    private void RebuildHashtables(String InputFileName) throws Exception
    {
        try
        {
            numLetters=0;
            numPhonemes=0;
            
            tblLetters.clear();
            tblPhonemes.clear();
            tblCutoff.clear();

            FileReader fr=new FileReader(InputFileName);
            BufferedReader br=new BufferedReader(fr);

            String line=null;

            while ((line=br.readLine())!=null)
            {
                String[] tok=line.split("\t");
                String word=tok[0];
                String[] phonemes=tok[1].split(" ");

                int n=word.length();

                for (int i=0; i<n; i++)
                {
                    if (!tblLetters.containsKey(word.charAt(i)))
                    {
                        tblLetters.put(word.charAt(i), numLetters);
                        numLetters++;
                    }
                }

                // count phonemes
                n=phonemes.length;
                for (int i=0; i<n; i++)
                {
                    if (!tblPhonemes.containsKey(phonemes[i]))
                    {
                        tblPhonemes.put(phonemes[i], numPhonemes);
                        numPhonemes++;
                    }

                    //update frequency
                    Integer index=tblPhonemes.get(phonemes[i]);
                    // A phoneme seen three times ends with count 3 under its index.
                    Integer counter=0;
                    if (tblCutoff.containsKey(index))
                    {
                        counter=tblCutoff.get(index);
                        tblCutoff.remove(index);
                    }
                    
                    counter++;
                    tblCutoff.put(index, counter);
                }
            }

            br.close();
            fr.close();
        }
        catch(Exception e)
        {
            throw e;
        }
    }
}
