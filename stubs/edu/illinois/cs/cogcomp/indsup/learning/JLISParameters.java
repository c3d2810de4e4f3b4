// Stand-in for the structured-learning library's JLISParameters: a small working replacement written for this project.
package edu.illinois.cs.cogcomp.indsup.learning;

public class JLISParameters {

    public int total_number_features;
    /** Largest step the learner takes on one example. */
    public double c_struct = 1;
}
