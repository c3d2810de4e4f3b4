// Stand-in for the structured-learning library's IInstance (an input x): a small working replacement written for this project.
package edu.illinois.cs.cogcomp.indsup.inference;

public interface IInstance {
}
