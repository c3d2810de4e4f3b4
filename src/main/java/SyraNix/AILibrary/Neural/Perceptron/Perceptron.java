/*
 * Trains an averaged perceptron that maps string predicates or numeric input vectors to per-label
 * scores. Init must run first: it sets the sizes and learning rate and allocates either dense
 * float arrays indexed by input times labels or sparse nested hashtables, as memoryOptimize
 * chooses. AddPredicate gives each string an input index. LearnSample predicts, shifts the weights
 * of active inputs by the error and adds each new weight into a running sum with a count.
 * EndLearningEpoch then replaces each updated weight with the mean of its sum, so predictions made
 * after an epoch use averaged weights.
 */
package SyraNix.AILibrary.Neural.Perceptron;

import SyraNix.AILibrary.ISupervisedLearner;

import gnu.trove.map.hash.TObjectIntHashMap;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class Perceptron implements ISupervisedLearner {
	/**
	 * Selects dense arrays (false) or nested hashtables (true); Init allocates only the chosen
	 * one, so this has to keep its value after Init.
	 */
	public boolean memoryOptimize = false;
	/**
	 * Maps each predicate string to its input index; it is created by Init, so AddPredicate needs
	 * Init to have run first.
	 */
	TObjectIntHashMap<String> PredicateToInteger;
	/**
	 * Sparse weights keyed by input index, then by label index; an entry exists only once
	 * UpdateSparseTables has created it.
	 */
	Hashtable<Integer, Hashtable<Integer, Double>> InputToOutputWeights;
	/**
	 * Sparse sum of the weights recorded after each update since the last averaging, with the same
	 * keys as the weights.
	 */
	Hashtable<Integer, Hashtable<Integer, Double>> InputToOutputAverageUpdate;
	/**
	 * Sparse count of the updates added into that sum, used as the divisor at epoch end.
	 */
	Hashtable<Integer, Hashtable<Integer, Integer>> InputToOutputAverageUpdateCounts;

	/**
	 * Dense weights of length inputs times labels; the weight for input p and label l sits at
	 * p*numLabels+l.
	 */
	float[] weigths;
	/**
	 * Dense per-entry sum of the weights recorded after each update in the current epoch.
	 */
	float[] averageUpdate;
	/**
	 * Dense per-entry update counts for the current epoch; entries still at 0 keep their weight at
	 * epoch end.
	 */
	int[] uc;
	double learningRate =0.05;
	/**
	 * Stays -1 until Init sets it; both Predict methods size their result from it.
	 */
	int numLabels = -1;
	/**
	 * Counts sparse-path samples learned since the last averaging and is reset to 0 there.
	 */
	int numSamplesSinceLastUpdate=0;
	int numInputs = -1;
	int numPredicates=0;
	
    /**
     * Records the sizes, optionally overrides the learning rate, creates a fresh predicate map and
     * allocates the storage chosen by memoryOptimize. Parameters may be null, and a learningRate
     * value that Double.valueOf cannot parse leaves the previous rate (0.05 by default).
     */
    @Override
    public void Init(int inputs, int outputs, Hashtable<String, String> parameters) {     
    	this.numLabels =outputs;
    	this.numInputs =inputs;
    	if(parameters !=null){
        	if(parameters.containsKey("learningRate")){
        	 try {
        		 learningRate = Double.valueOf(parameters.get("learningRate"));	 
        	 }catch(Exception e){
        		 ;
        	  }
        	}
    	}
		this.PredicateToInteger =new TObjectIntHashMap<String>();
        if(memoryOptimize) {
    		this.InputToOutputAverageUpdate =new Hashtable<Integer, Hashtable<Integer, Double>>();
    		this.InputToOutputWeights =new Hashtable<Integer, Hashtable<Integer, Double>>();
    		this.InputToOutputAverageUpdateCounts  =new Hashtable<Integer, Hashtable<Integer, Integer>>();
        }else {
        	// Every dense entry starts at 0; for example, 1000 inputs and 40 labels give 40000
        	// floats per array.
        	this.weigths = new float[inputs*outputs];
        	this.averageUpdate = new float[inputs*outputs];
        	this.uc= new int[inputs*outputs];
        }
        System.out.println("	::Averaged perceptron initialised");
		System.out.println("		::Inputs:"+inputs);
		System.out.println("		::Outputs:"+outputs);
		System.out.println("		::LearningRate:"+this.learningRate);
    }
	/**
	 * Initialises at once, with no parameters, so the default learning rate applies.
	 */
	public Perceptron(int numberOfFeatures,int numberOfLabels) {
		this.Init(numberOfFeatures,numberOfLabels,null);
	}
	/**
	 * Leaves every table null, so Init must be called before any other method.
	 */
	public Perceptron() {
		
	}
	/**
	 * Ignores FileName and, like the no-argument constructor, leaves the object uninitialised.
	 */
	public Perceptron(String FileName) {
		
	}
	/**
	 * No per-epoch setup is needed because the averaging state is cleared at the end of each
	 * epoch.
	 */
	@Override
	public void BeginLearningEpoch() {
	}
	/**
	 * Ensures each already-registered predicate in x has a weight, sum and count entry at 0 for
	 * every label whose target in y is nonzero. Unregistered predicates are skipped, and existing
	 * entries keep their values. A label gets an entry only when it is first seen as a nonzero
	 * target, so later updates never reach labels this predicate has not been trained towards.
	 */
	private void UpdateSparseTables(String []x,double [] y) {
		// Collects the labels with nonzero targets; for example, y = {0, 1, 0, 0.5} gives {1, 3}.
		ArrayList<Integer> labels = new ArrayList<Integer>(); 
		for(int i=0;i<y.length;i++) {
			if(y[i]!=0) {
				labels.add(new Integer(i));
			}
		}
		//labels is the list of neurons that we will need to add to in every InputToOutput table
		for(int index=0;index<x.length;index++) {
			if(this.PredicateToInteger.containsKey(x[index])) {
				int i =this.PredicateToInteger.get(x[index]);
				if(!this.InputToOutputWeights.containsKey(i)) {
					this.InputToOutputWeights.put(i,new Hashtable<Integer, Double>());
					this.InputToOutputAverageUpdate.put(i,new Hashtable<Integer, Double>());
					this.InputToOutputAverageUpdateCounts.put(i, new Hashtable<Integer, Integer>());
				}
				Hashtable<Integer, Double> tmpW = this.InputToOutputWeights.get(i);
				Hashtable<Integer, Double> tmpAvg = this.InputToOutputAverageUpdate.get(i);
				Hashtable<Integer, Integer> tmpC = this.InputToOutputAverageUpdateCounts.get(i);
				for(int j=0;j<labels.size();j++) {
					if(!tmpW.containsKey(labels.get(j))) {
						tmpW.put(labels.get(j), 0.0);
						tmpAvg.put(labels.get(j), 0.0);
						tmpC.put(labels.get(j), 0);
					}
				}
			}else {
				int i=100;
			}
			
		}
	}
	/**
	 * Same as the string form, but keyed by the position of each nonzero value in x instead of a
	 * predicate index.
	 */
	private void UpdateSparseTables(double []x,double [] y) {
		ArrayList<Integer> labels = new ArrayList<Integer>(); 
		for(int i=0;i<y.length;i++) {
			if(y[i]!=0) {
				labels.add(new Integer(i));
			}
		}
		//labels is the list of neurons that we will need to add to in every InputToOutput table
		for(int i=0;i<x.length;i++) {
			if(x[i]!=0) {
				if(!this.InputToOutputWeights.containsKey(i)) {
					this.InputToOutputWeights.put(i,new Hashtable<Integer, Double>());
					this.InputToOutputAverageUpdate.put(i,new Hashtable<Integer, Double>());
					this.InputToOutputAverageUpdateCounts.put(i, new Hashtable<Integer, Integer>());
				}
				Hashtable<Integer, Double> tmpW = this.InputToOutputWeights.get(i);
				Hashtable<Integer, Double> tmpAvg = this.InputToOutputAverageUpdate.get(i);
				Hashtable<Integer, Integer> tmpC = this.InputToOutputAverageUpdateCounts.get(i);
				for(int j=0;j<labels.size();j++) {
					if(!tmpW.containsKey(labels.get(j))) {
						tmpW.put(labels.get(j), 0.0);
						tmpAvg.put(labels.get(j), 0.0);
						tmpC.put(labels.get(j), 0);
					}
				}
			}
		}
	}
	/**
	 * Learns one numeric vector, the input index being its position in x. Each entry of every
	 * nonzero input moves by learningRate * (target - prediction) * input value, and the new weight
	 * is added to its running sum. With rate 0.05, target 1, prediction 0.5 and input 2, the weight
	 * rises by 0.05. The dense arrays, like the string form, skip labels whose error is 0; the
	 * sparse tables also record those entries.
	 */
	@Override
	public void LearnSample(double[] x, double[] y) {
		if(!this.memoryOptimize) {
			double []yPrim = this.Predict(x);
			for(int i=0;i<y.length;i++) {
				double err = y[i]-yPrim[i];
				if(err!=0) {
					for (int iInput = 0; iInput < x.length; iInput++) {
						if (x[iInput] != 0) {
							int index = iInput*this.numLabels+i;
							this.weigths[index] +=err*this.learningRate*x[iInput];
							this.averageUpdate[index]+=this.weigths[index];
							this.uc[index]++;
						}
					}
				}
			}
			return;
		}
		// Entries are created before predicting so that the update loop below finds every key it
		// reads.
		this.UpdateSparseTables(x, y);
		this.numSamplesSinceLastUpdate++;
		// The prediction is taken once before any weight moves, so every update in this sample
		// uses the same pre-update scores.
		double[] yPrim = this.Predict(x);
		for (int iInput = 0; iInput < x.length; iInput++)
        {
            if (x[iInput] != 0)
            {
                Hashtable<Integer, Double> weights = this.InputToOutputWeights.get(iInput);
                Hashtable<Integer, Double> weightsAvg = this.InputToOutputAverageUpdate.get(iInput);
                Hashtable<Integer, Integer> tmpC = this.InputToOutputAverageUpdateCounts.get(iInput);
                Enumeration<Integer> outputs = weightsAvg.keys();

                while (outputs.hasMoreElements())
                {
                	int iOutput = outputs.nextElement();
                    double error = y[iOutput] - yPrim[iOutput];
                    double value = x[iInput];
                    double update = this.learningRate * error * value;
                    double weight = weights.get(iOutput) + update;                    
                    weights.put(iOutput, weight);
                    double lastValueAvg =weightsAvg.get(iOutput);
                    weightsAvg.put(iOutput, lastValueAvg + weight);
                    int lastCount =tmpC.get(iOutput);
                    tmpC.put(iOutput,lastCount+1);
                }
            }
        }      
	}
	/**
	 * Replaces every weight updated this epoch with the mean of its recorded post-update values,
	 * then clears the sum and count; weights that were never updated keep their value. For
	 * example, weights of 0.04 and then 0.08 give sum 0.12 and count 2, so the new weight is 0.06,
	 * which is where the next epoch starts.
	 */
	@Override
	public void EndLearningEpoch() {
	    if (memoryOptimize) {
			for (int i = 0; i < this.numInputs; i++)
	        {
	            if (this.InputToOutputAverageUpdate.containsKey(i))
	            {
	                Hashtable<Integer, Double> tmpAvg = this.InputToOutputAverageUpdate.get(i);
	                Hashtable<Integer, Double> weights = this.InputToOutputWeights.get(i);
	                Hashtable<Integer, Integer> tmpC = this.InputToOutputAverageUpdateCounts.get(i);
	                Enumeration<Integer> outputs = tmpAvg.keys();
	                while (outputs.hasMoreElements())
	                {
	                	int iOutput = outputs.nextElement();

	                	// Only entries updated this epoch are averaged, which also keeps the
	                	// division away from a zero count.
	                	if(tmpC.get(iOutput)!=0) {
		                    double updateW = tmpAvg.get(iOutput);
		                    // lastW is 0, so the stored weight becomes the average alone.
		                    double lastW= 0;
		                    updateW = updateW/tmpC.get(iOutput);
		                    weights.put(iOutput,updateW+lastW);
		                    tmpAvg.put(iOutput,0.0);
		                    tmpC.put(iOutput,0);
		                
				        }
	                }
	            }
	        }
	    }else {
	    	for(int i =0;i<this.weigths.length;i++) {
	    		if(this.uc[i]!=0) {
	    			this.weigths[i] = this.averageUpdate[i]/this.uc[i];
	    			this.averageUpdate[i]=0;
	    			this.uc[i]=0;
	    		}
	    	}
	    }
			this.numSamplesSinceLastUpdate=0;
	}

	  /**
	   * Sparse-only averaging that divides each sum by the given factor instead of the entry's own
	   * count, and only for entries updated since the last reset; for example, factor 10 turns a
	   * sum of 0.3 into a weight of 0.03.
	   */
	  private void UpdateAveragedLearning(double factor)
      {
          for (int i = 0; i < this.numInputs; i++)
          {
              if (this.InputToOutputAverageUpdate.containsKey(i))
              {
            	  Hashtable<Integer, Double> tmpAvg = this.InputToOutputAverageUpdate.get(i);
                  Hashtable<Integer, Double> weights = this.InputToOutputWeights.get(i);
                  Hashtable<Integer, Integer> tmpC = this.InputToOutputAverageUpdateCounts.get(i);
                  Enumeration<Integer> outputs = tmpAvg.keys();
                  while (outputs.hasMoreElements())
                  {
                  	int iOutput = outputs.nextElement();

                  	if(tmpC.get(iOutput)!=0) {
  	                    double updateW = tmpAvg.get(iOutput);
  	                    double lastW= 0;
  	                    updateW = updateW/factor;
  	                    weights.put(iOutput,lastW+updateW);
  	                    tmpAvg.put(iOutput,0.0);
  	                    tmpC.put(iOutput,0);
                  	}
                  }
              }
          }
          this.numSamplesSinceLastUpdate=0;
      }
	/**
	 * Scores each label as the sum of weight times input value over the nonzero inputs. With the
	 * sparse tables, labels with no entry for any active input score 0. The result always has
	 * numLabels elements.
	 */
	@Override
	public double[] Predict(double[] x) {
		double[] y = new double[this.numLabels];
		if(!this.memoryOptimize) {
			for (int iInput = 0; iInput < x.length; iInput++) {
				if (x[iInput] != 0) {
					for(int i =0;i<y.length;i++) {
						y[i] +=this.weigths[iInput*this.numLabels+i]*x[iInput];
					}
				}
			}
			return y;
		}
		
		for (int iInput = 0; iInput < x.length; iInput++)
        {
            if (x[iInput] != 0)
            {
            	Hashtable<Integer, Double> weights = this.InputToOutputWeights.get(iInput);
            	if(weights!=null) {
            	Enumeration<Integer> outputs = weights.keys();

                while (outputs.hasMoreElements())
                {
                	int iOutput = outputs.nextElement();
                    double weight = weights.get(iOutput);
                    y[iOutput] += weight * x[iInput];
                }
                
            	}
            } 
         }
		return y;
	}

	@Override
	public void SaveToFile(String FileName) {
		
	}

	@Override
	public void LoadFromFile(String FileName) {
		
	}
	/**
	 * Gives a new predicate the next index, starting from 0; a repeated string keeps its first
	 * index. On the dense path, indices must stay below the inputs passed to Init, because they
	 * index the weight array.
	 */
	@Override
	public void AddPredicate(String predicate) {
		if(!this.PredicateToInteger.containsKey(predicate)) {
			this.PredicateToInteger.put(predicate, this.numPredicates);
			this.numPredicates++;
		}
	}

	/**
	 * Scores each label as the sum of the weights of the known predicates in x, treating each as
	 * an input of value 1. Unknown predicates are ignored, an empty x yields all zeros, and a
	 * predicate listed twice counts twice.
	 */
	@Override
	public double[] Predict(String[] x) {
		if(!this.memoryOptimize) {
			double[] y = new double[this.numLabels];
			for (String predicate:x)
	        {
	            if (this.PredicateToInteger.containsKey(predicate))
	            {
	            	int iInput =this.PredicateToInteger.get(predicate);
	            	for(int i =0;i<y.length;i++) {
	            		// With 3 labels, predicate index 2 and label 1 read weight index 7.
	            		int index = iInput*this.numLabels+i;
	            		y[i] +=this.weigths[index];
	            	}
	            }
	         }
			return y;
		}
		else {
			double[] y = new double[this.numLabels];
			for (String predicate:x)
	        {
	            if (this.PredicateToInteger.containsKey(predicate))
	            {
	            	int iInput =this.PredicateToInteger.get(predicate);
	            	Hashtable<Integer, Double> weights = this.InputToOutputWeights.get(iInput);
	            	if(weights!=null) {
	            	Enumeration<Integer> outputs = weights.keys();

	                while (outputs.hasMoreElements())
	                {
	                	int iOutput = outputs.nextElement();
	                    double weight = weights.get(iOutput);
	                    y[iOutput] += weight;
	                }
	                
	            	}
	            } 
	         }
			return y;
		}
	}

	/**
	 * Predicts first, then, for each label with a nonzero error, adds error*learningRate to that
	 * label's weight for every known predicate in x and records the new weight in the epoch sum
	 * and count. With rate 0.05, target 1 and score 0.2, each such weight rises by 0.04; labels
	 * already scored exactly right are left alone.
	 */
	@Override
	public void LearnSample(String[] x, double[] y) {
		if(!this.memoryOptimize) {
			double []yPrim = this.Predict(x);
			for(int i=0;i<y.length;i++) {
				double err = y[i]-yPrim[i];
				if(err!=0) {
					for(String predicate : x) {
	            		if(this.PredicateToInteger.containsKey(predicate)) {
	            			int iInput =this.PredicateToInteger.get(predicate);
		            		int index = iInput*this.numLabels+i;
		            		this.weigths[index] +=err*this.learningRate;
		            		this.averageUpdate[index]+=this.weigths[index];
		            		this.uc[index]++;
	            		}
	            	}
	            }
			}
		}else {
			this.numSamplesSinceLastUpdate++;
			// Entries must exist before predicting and updating, because the loop below reads them
			// by key.
			this.UpdateSparseTables(x, y);
			double[] yPrim = this.Predict(x);
			for(String predicate : x) {
				if(this.PredicateToInteger.containsKey(predicate)) {
				int iInput =this.PredicateToInteger.get(predicate);
	
				Hashtable<Integer, Double> weights = this.InputToOutputWeights.get(iInput);
	            Hashtable<Integer, Double> weightsAvg = this.InputToOutputAverageUpdate.get(iInput);
	            Hashtable<Integer, Integer> tmpC = this.InputToOutputAverageUpdateCounts.get(iInput);
	            // Only labels that already have an entry for this predicate are updated, so a
	            // label it was never trained towards is not adjusted through this predicate.
	            Enumeration<Integer> outputs = weightsAvg.keys();

	            while (outputs.hasMoreElements())
	            {
	            	int iOutput = outputs.nextElement();
	                double error = y[iOutput] - yPrim[iOutput];
	                if(error!=0) {
	                double weight = weights.get(iOutput) + error * this.learningRate;                    
	                	weights.put(iOutput, weight);
	                	double lastValueAvg =weightsAvg.get(iOutput);
	                	weightsAvg.put(iOutput, lastValueAvg + weight);
	                	int lastCount =tmpC.get(iOutput);
	                	tmpC.put(iOutput,lastCount+1);
	                }
	            }
	            }
			}
		}
	}

}
