/*
 * Trains and applies a first-order sequence labeler over whitespace-split token columns. The calls
 * run in this order: loadTemplates, count (builds the label and feature indexes from a training
 * file), initModel (sizes the weight arrays), train once per pass, averageWeights, then test,
 * predict or saveModel; loadModel replaces templates, features, labels and weights in one step.
 * Each token's features are strings built by the templates from neighbouring rows and columns, and
 * only those kept by count become ids. A labeling scores the sum of its feature-label and
 * label-bigram weights, and viterbi maximizes that sum. The sizes of tblFeatureIndex and labels
 * fix the layout of every weight array, so they must not change after initModel.
 */
package SyraNix.AILibrary.SequenceLabeling.MIRA;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * First-order sequence labeler trained online with 1-best MIRA (Hamming loss, clipped step)
 * and averaged weights. Decoding is exact first-order Viterbi; nbest, beamSize and
 * maxPosteriors are kept for the callers, which use 1, 0 and false.
 */
public class Mira
{
    public int nbest = 1;
    public int beamSize = 0;
    public boolean maxPosteriors = false;

    /**
     * Upper bound on the step tau of one MIRA update.
     */
    double clip = 0.01;
    /**
     * Added to every template column, so a template naming column c reads column c+shift of each
     * token.
     */
    int shift = 0;

    // templates: one feature per line, built from (header, row offset, column) macros
    Vector<String[]> tplHeaders = new Vector<String[]>();
    /**
     * For template k, macro l reads the row at offset tplRows[k][l] from the current token and its
     * column tplCols[k][l]; tplHeaders[k][l] is the literal text written before it.
     */
    Vector<int[]> tplRows = new Vector<int[]>();
    Vector<int[]> tplCols = new Vector<int[]>();

    /**
     * Feature string to id; only strings seen at least the count threshold times are present.
     */
    Hashtable<String, Integer> tblFeatureIndex = new Hashtable<String, Integer>();
    /**
     * Label to id, the reverse of labels; ids follow first appearance in the training data.
     */
    Hashtable<String, Integer> tblLabelIndex = new Hashtable<String, Integer>();
    Vector<String> labels = new Vector<String>();

    // weights: feature-label block [f*L+y], then label-bigram block [F*L+p*L+y], p=L is the start
    double[] weights, sumWeights, avgWeights;
    /**
     * When true, decoding and saving use avgWeights instead of weights.
     */
    boolean averaged = false;

    public Mira()
    {
    }

    /**
     * Blank lines, lines starting with '#' and a line that is exactly "B" are skipped. The text
     * before each '%' becomes a header, and substring(3, fl) drops the '%' and the two characters
     * after it, so "U01:%x[-1,0]/%x[0,0]" gives headers ["U01:", "/"], rows [-1, 0] and columns
     * [0, 0]. Text after the last macro is discarded.
     */
    public void loadTemplates(String file) throws IOException
    {
        BufferedReader br = new BufferedReader(new FileReader(file));
        String line;
        while ((line = br.readLine()) != null)
        {
            if (line.trim().equals("") || line.startsWith("#") || line.equals("B"))
                continue;
            Vector<String> heads = new Vector<String>();
            Vector<Integer> rows = new Vector<Integer>(), cols = new Vector<Integer>();
            int fi;
            while ((fi = line.indexOf("%")) != -1)
            {
                heads.add(line.substring(0, fi));
                line = line.substring(fi);
                int fl = line.indexOf("]");
                String[] tok = line.substring(3, fl).trim().split(",");
                rows.add(Integer.parseInt(tok[0].trim()));
                cols.add(Integer.parseInt(tok[1].trim()));
                line = line.substring(fl + 1);
            }
            // A line without a macro adds no template.
            if (heads.isEmpty())
                continue;
            int[] r = new int[rows.size()], c = new int[cols.size()];
            for (int i = 0; i < r.length; i++)
            {
                r[i] = rows.get(i);
                c[i] = cols.get(i);
            }
            tplHeaders.add(heads.toArray(new String[0]));
            tplRows.add(r);
            tplCols.add(c);
        }
        br.close();
    }

    public void setClip(double c)
    {
        clip = c;
    }

    public void setShiftColumns(int n)
    {
        shift = n;
    }

    /**
     * Labels accumulate across calls and are never cleared, while the feature index is rebuilt
     * from this file alone. Returns the number of sequences, which train expects as numExamples.
     */
    public int count(String file, int frequency) throws IOException
    {
        Hashtable<String, Integer> counts = new Hashtable<String, Integer>();
        BufferedReader br = new BufferedReader(new FileReader(file));
        Vector<String[]> seq;
        Vector<String> gold = new Vector<String>();
        int numSequences = 0;
        while ((seq = readSequence(br, gold)) != null)
        {
            numSequences++;
            for (int i = 0; i < seq.size(); i++)
            {
                String label = gold.get(i);
                if (!tblLabelIndex.containsKey(label))
                {
                    tblLabelIndex.put(label, labels.size());
                    labels.add(label);
                }
                for (String f : featureStrings(seq, i))
                {
                    Integer c = counts.get(f);
                    counts.put(f, c == null ? 1 : c + 1);
                }
            }
        }
        br.close();
        tblFeatureIndex.clear();
        // Ids follow Hashtable iteration order, which is unspecified; they stay consistent only
        // because the same table is saved with the weights.
        for (Map.Entry<String, Integer> e : counts.entrySet())
            if (e.getValue() >= frequency)
                tblFeatureIndex.put(e.getKey(), tblFeatureIndex.size());
        System.out.println("\t::Mira found " + tblFeatureIndex.size() + " features and " + labels.size() + " labels in " + numSequences + " sequences");
        return numSequences;
    }

    /**
     * The size is F*L feature-label weights plus (L+1)*L transitions, the extra row holding start
     * transitions; for F=1000 and L=3 that is 3000 + 12 = 3012.
     */
    public void initModel(boolean secondOrder)
    {
        if (secondOrder)
            throw new UnsupportedOperationException("Mira: only first-order models are supported");
        int L = labels.size();
        int size = tblFeatureIndex.size() * L + (L + 1) * L;
        weights = new double[size];
        sumWeights = new double[size];
        averaged = false;
    }

    /**
     * One online pass over the file. An update made at step t out of the
     * iterations*numExamples steps of the whole training counts (total-t+1) times in the average.
     */
    public void train(String file, int iterations, int numExamples, int iteration) throws IOException
    {
        // total is the number of steps in the whole training, and step starts at the zero-based
        // pass index times numExamples. An update at step t adds tau*(total-t+1) to sumWeights, so
        // sumWeights/total equals the mean of weights over all steps. With 10 passes of 100
        // sequences, an update at step 1 counts 1000 times and one at step 1000 counts once.
        long total = (long) iterations * numExamples;
        long step = (long) iteration * numExamples;
        int L = labels.size(), T = tblFeatureIndex.size() * L;
        BufferedReader br = new BufferedReader(new FileReader(file));
        Vector<String[]> seq;
        Vector<String> goldLabels = new Vector<String>();
        while ((seq = readSequence(br, goldLabels)) != null)
        {
            step++;
            int n = seq.size();
            int[][] feats = featureIds(seq);
            int[] gold = new int[n];
            for (int i = 0; i < n; i++)
                gold[i] = tblLabelIndex.get(goldLabels.get(i));
            // Decoding during training uses the raw weights, not the average.
            int[] pred = viterbi(feats, weights);
            Hashtable<Integer, Double> diff = new Hashtable<Integer, Double>();
            int loss = 0;
            for (int i = 0; i < n; i++)
            {
                // Transition terms for the gold and predicted paths are added at every position,
                // with the start row L at position 0, so they cancel wherever both paths agree on
                // the previous and current label.
                int pg = i == 0 ? L : gold[i - 1], pp = i == 0 ? L : pred[i - 1];
                add(diff, T + pg * L + gold[i], 1.0);
                add(diff, T + pp * L + pred[i], -1.0);
                // Emission terms differ only where the labels differ, so loss is the Hamming
                // distance between the two paths.
                if (gold[i] == pred[i])
                    continue;
                loss++;
                for (int f : feats[i])
                {
                    add(diff, f * L + gold[i], 1.0);
                    add(diff, f * L + pred[i], -1.0);
                }
            }
            if (loss == 0)
                continue;
            // margin is the gold score minus the predicted score; norm is the squared length of
            // the difference vector.
            double margin = 0.0, norm = 0.0;
            for (Map.Entry<Integer, Double> e : diff.entrySet())
            {
                margin += weights[e.getKey()] * e.getValue();
                norm += e.getValue() * e.getValue();
            }
            // norm is zero when the differing positions have no known features and the transition
            // terms cancel, which would divide by zero below.
            if (norm == 0.0)
                continue;
            // The smallest step that makes gold beat the prediction by loss, capped at clip; for
            // loss 2, margin -0.5 and norm 10 this is 0.25, cut to 0.01 by the default clip.
            double tau = Math.min(clip, (loss - margin) / norm);
            // tau is not positive when the margin already reaches the loss.
            if (tau <= 0.0)
                continue;
            for (Map.Entry<Integer, Double> e : diff.entrySet())
            {
                weights[e.getKey()] += tau * e.getValue();
                sumWeights[e.getKey()] += tau * e.getValue() * (total - step + 1);
            }
        }
        br.close();
    }

    /**
     * Gives the mean weights only when n is the total number of steps, iterations*numExamples.
     */
    public void averageWeights(int n)
    {
        avgWeights = new double[weights.length];
        for (int i = 0; i < weights.length; i++)
            avgWeights[i] = sumWeights[i] / n;
        averaged = true;
    }

    /**
     * Writes one predicted label per line with CRLF and a blank line after each sequence. Prints
     * NaN accuracies when the reader holds no sequence.
     */
    public void test(BufferedReader in, BufferedWriter out) throws IOException
    {
        double tokens = 0, tokenErr = 0, sequences = 0, seqErr = 0;
        Vector<String[]> seq;
        Vector<String> gold = new Vector<String>();
        while ((seq = readSequence(in, gold)) != null)
        {
            String[] rez = viterbiLabels(seq);
            boolean err = false;
            for (int i = 0; i < rez.length; i++)
            {
                tokens++;
                if (!rez[i].equals(gold.get(i)))
                {
                    tokenErr++;
                    err = true;
                }
                if (out != null)
                    out.write(rez[i] + "\r\n");
            }
            if (out != null)
                out.write("\r\n");
            sequences++;
            if (err)
                seqErr++;
        }
        System.out.println("Token accuracy: " + (1.0 - tokenErr / tokens) + " Sequence accuracy: " + (1.0 - seqErr / sequences));
    }

    public String[] predict(Vector<String[]> tokens)
    {
        return viterbiLabels(tokens);
    }

    /**
     * The label index and sumWeights are not written; loadModel rebuilds the index from labels.
     */
    public void saveModel(String file) throws IOException
    {
        ObjectOutputStream oos = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(file)));
        oos.writeObject(tplHeaders);
        oos.writeObject(tplRows);
        oos.writeObject(tplCols);
        oos.writeObject(tblFeatureIndex);
        oos.writeObject(labels);
        oos.writeObject(averaged ? avgWeights : weights);
        oos.close();
    }

    @SuppressWarnings("unchecked")
    public void loadModel(String file) throws IOException, ClassNotFoundException
    {
        ObjectInputStream ois = new ObjectInputStream(new GZIPInputStream(new FileInputStream(file)));
        tplHeaders = (Vector<String[]>) ois.readObject();
        tplRows = (Vector<int[]>) ois.readObject();
        tplCols = (Vector<int[]>) ois.readObject();
        tblFeatureIndex = (Hashtable<String, Integer>) ois.readObject();
        labels = (Vector<String>) ois.readObject();
        weights = (double[]) ois.readObject();
        ois.close();
        tblLabelIndex.clear();
        for (int i = 0; i < labels.size(); i++)
            tblLabelIndex.put(labels.get(i), i);
        // The loaded array already holds whichever weights were saved, so it is used as the raw
        // weights.
        averaged = false;
    }

    private String[] viterbiLabels(Vector<String[]> seq)
    {
        int[] best = viterbi(featureIds(seq), averaged ? avgWeights : weights);
        String[] rez = new String[best.length];
        for (int i = 0; i < best.length; i++)
            rez[i] = labels.get(best[i]);
        return rez;
    }

    /**
     * score[i][y] is the best score of a path that ends in label y at position i, and from[i][y]
     * is that path's previous label. Strict comparisons keep the lowest label index on ties.
     */
    private int[] viterbi(int[][] feats, double[] w)
    {
        int n = feats.length, L = labels.size(), T = tblFeatureIndex.size() * L;
        double[][] score = new double[n][L];
        int[][] from = new int[n][L];
        for (int i = 0; i < n; i++)
            for (int y = 0; y < L; y++)
            {
                double s = 0.0;
                for (int f : feats[i])
                    s += w[f * L + y];
                if (i == 0)
                {
                    // The first token takes its transition from the start row L.
                    score[i][y] = s + w[T + L * L + y];
                    continue;
                }
                int bp = 0;
                double max = Double.NEGATIVE_INFINITY;
                for (int p = 0; p < L; p++)
                {
                    double v = score[i - 1][p] + w[T + p * L + y];
                    if (v > max)
                    {
                        max = v;
                        bp = p;
                    }
                }
                score[i][y] = s + max;
                from[i][y] = bp;
            }
        int[] rez = new int[n];
        // An empty sequence returns an empty labeling.
        if (n == 0)
            return rez;
        // Picks the best final label and then follows the back pointers to position 0.
        for (int y = 1; y < L; y++)
            if (score[n - 1][y] > score[n - 1][rez[n - 1]])
                rez[n - 1] = y;
        for (int i = n - 1; i > 0; i--)
            rez[i - 1] = from[i][rez[i]];
        return rez;
    }

    /**
     * Feature strings missing from the index are dropped, so a token can end up with no ids.
     */
    private int[][] featureIds(Vector<String[]> seq)
    {
        int[][] rez = new int[seq.size()][];
        for (int i = 0; i < rez.length; i++)
        {
            Vector<Integer> ids = new Vector<Integer>();
            for (String f : featureStrings(seq, i))
                if (tblFeatureIndex.containsKey(f))
                    ids.add(tblFeatureIndex.get(f));
            rez[i] = new int[ids.size()];
            for (int k = 0; k < rez[i].length; k++)
                rez[i][k] = ids.get(k);
        }
        return rez;
    }

    private String[] featureStrings(Vector<String[]> seq, int i)
    {
        String[] rez = new String[tplHeaders.size()];
        for (int k = 0; k < rez.length; k++)
        {
            StringBuilder sb = new StringBuilder();
            String[] heads = tplHeaders.get(k);
            for (int l = 0; l < heads.length; l++)
            {
                sb.append(heads[l]);
                // A row or column outside the sequence yields "__nil__": at the first token a row
                // offset of -1 makes "U01:%x[-1,0]" produce "U01:__nil__".
                int index = i + tplRows.get(k)[l], col = tplCols.get(k)[l] + shift;
                String tok = "__nil__";
                if (index >= 0 && index < seq.size() && col >= 0 && col < seq.get(index).length)
                    tok = seq.get(index)[col];
                sb.append(tok);
            }
            rez[k] = sb.toString();
        }
        return rez;
    }

    /**
     * Sums repeated keys, so a feature listed twice counts twice, and opposite terms on one key
     * leave a zero entry.
     */
    private static void add(Hashtable<Integer, Double> diff, int key, double v)
    {
        Double old = diff.get(key);
        diff.put(key, old == null ? v : old + v);
    }

    /**
     * Reads the next sequence (one token a line, columns split by one space, the label last):
     * returns the tokens without their labels, which go to gold; null at the end.
     */
    private static Vector<String[]> readSequence(BufferedReader br, Vector<String> gold) throws IOException
    {
        // Skips blank lines before a sequence, which ends at the next blank line or at the end of
        // input. Each line is split on single spaces and its last field is the label, so a
        // one-field line gives a token with no columns.
        Vector<String[]> seq = new Vector<String[]>();
        gold.clear();
        String line;
        while ((line = br.readLine()) != null)
        {
            line = line.trim();
            if (line.isEmpty())
            {
                if (seq.isEmpty())
                    continue;
                break;
            }
            String[] tok = line.split(" ");
            seq.add(Arrays.copyOf(tok, tok.length - 1));
            gold.add(tok[tok.length - 1]);
        }
        return seq.isEmpty() ? null : seq;
    }
}
