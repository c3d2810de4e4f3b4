// Stand-in for the structured-learning library's FeatureVector: a small working replacement written for this project.
package edu.illinois.cs.cogcomp.indsup.learning;

/** Sparse vector: values[k] at index idx[k]. */
public class FeatureVector {

    public int[] idx;
    public double[] values;

    public FeatureVector(int[] idx, double[] values) {
        this.idx = idx;
        this.values = values;
    }
}
