// Stand-in for the structured-learning library's IStructure (an output y): a small working replacement written for this project.
package edu.illinois.cs.cogcomp.indsup.inference;

public interface IStructure {
}
