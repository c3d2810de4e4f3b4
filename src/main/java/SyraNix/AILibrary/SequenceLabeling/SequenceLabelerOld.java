package SyraNix.AILibrary.SequenceLabeling;

import SyraNix.AILibrary.Neural.Perceptron.Perceptron;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class SequenceLabelerOld{
	/*
	 * This class implements a general Sequence Labeler Engine.
	 * In order to function, it requires a TrainingFile, a TestFile, and a TemplateFile.
	 * The TrainingFile is a text file, with one word/label in the form of <features> <label> separated
	 * by spaces.
	 * The TestFile is similarly formatted
	 * The TemplateFile is a text file with lines in the form of INAME%x[x,y], with x being the offset of the
	 * example (i.e. -1 for previous element, 1 for the next element) and Y being the column
	 * position of the feature pointed (i.e. from the TrainingFile). INAME is a string that will 
	 * be attached to the feature when entered into the training file.
	 * 
	 * */

	double epsilon = 0.00000001;
	Perceptron classifier = null;
	String TrainingFile = null;
	String TestFile = null;
	String TemplateFile = null;

	public SequenceLabelerOld(
			String TrainingFile, 
			String TestFile, 
			String TemplateFile){
		this.TrainingFile = TrainingFile;
		this.TestFile = TestFile;
		this.TemplateFile = TemplateFile;
	}

	Hashtable<String,Integer> tblFeatureIndex = new Hashtable<String,Integer>();
	Hashtable<Integer,String> tblIndexLabel = new Hashtable<Integer,String>();
	Hashtable<Integer,String> tblIndexTransition = new Hashtable<Integer,String>();
	Hashtable<String,Integer> tblTransitionIndex = new Hashtable<String,Integer>();
	Hashtable<String,Integer> tblLabelIndex = new Hashtable<String,Integer>();
	Hashtable<String,Integer> tblFeatureCounts = new Hashtable<String,Integer>();
	Hashtable<String,Integer> tblTransitionLabel = new Hashtable<String,Integer>();

	int numFeatures = 0;
	int numTransitions = 0;
	int numLabels = 0;

	/*
	 * Train function. The training file is first scanned to gather all of the necessary features,
	 * labels and transitions. After that, the Perceptron is allocated and trained.   
	 * */
	public void Train(int iterrations, int cutoff) throws IOException{
		BuildLabelFeatureTables(cutoff);
		System.out.println("\t::SequenceLabeler found "+ numFeatures + " predicates and " + numTransitions + " transitions");
		classifier = new Perceptron();
		classifier.memoryOptimize = true;
		classifier.Init(numFeatures + numLabels, numTransitions, null);

		for (int i = 0 ; i < iterrations ; i++){
			System.out.print("\t::Starting iterration "+ (i+1) + "..." );
			TemplateReader tr = new TemplateReader(TrainingFile, TemplateFile);
			String[] rez = tr.GetNextExample();
			int cnt = 0; 
			while (rez != null){

				//We run a prediction, and if it produces a different, we learn a new example
				boolean learn = false;
				try{
					String[] simulation = Predict(rez);
					for (int k = 0 ; k < simulation.length ;k++){
						String[] tok = rez[k].split(" ");
						if (!simulation[k].equals(tok[tok.length-1])){
							learn = true;
							break;
						}
					}
				}
				catch (Exception e){
					learn = true;
				}
				if (learn) LearnExample(rez);

				cnt++;
				rez = tr.GetNextExample();
				if (cnt % 1000 == 0) System.out.print(".");
			}
			
			classifier.EndLearningEpoch();
			
			tr.Close();
			System.out.println(this.Test());
		}
		System.out.print("\t::Final results: " + this.Test());
	}

	/*This function learns one sentence resulted from the template from a 
	 * perceptron. The perceptron takes in input both the feature but also 
	 * the transitions from the previous empirical transition. After that,
	 * the perceptron is trained
	 *  */
	public void LearnExample(String[] example){
		String lastToken = "__nil__";
		for (int i = 0 ; i < example.length ; i++){
			String[] tok = example[i].split(" ");
			String bigram = lastToken + "/" + tok[tok.length-1];
			double[] output = new double[numTransitions];
			double[] input = new double[numFeatures + numLabels];
			for (int k = 0 ; k < tok.length - 1; k++){
				if (tblFeatureIndex.containsKey(tok[k]))
					input[tblFeatureIndex.get(tok[k])] = 1;
			}
			input[numFeatures + tblLabelIndex.get(lastToken)] = 1;
			lastToken = tok[tok.length - 1];
			output[ tblTransitionIndex.get(bigram)] = 1;
			classifier.LearnSample(input, output);
		}
	}

	/*
	 * This function scans the training file to gather the features and the lables
	 * */
	private void BuildLabelFeatureTables(int cutoff) throws IOException{		
		TemplateReader tr = new TemplateReader(TrainingFile, TemplateFile);
		String[] rez = tr.GetNextExample();		
		while (rez!= null){			
			String LastTok = "__nil__";
			for (int i = 0 ; i < rez.length ; i++){
				String[] tok = rez[i].split(" ");
				for (int j = 0 ; j < tok.length - 1 ; j++){
					if (!tblFeatureIndex.containsKey(tok[j])){
						tblFeatureIndex.put(tok[j], new Integer(numFeatures));
						tblFeatureCounts.put(tok[j], new Integer(1));
						numFeatures++;
					}
					else{
						Integer counter = tblFeatureCounts.get(tok[j]);
						tblFeatureCounts.put(tok[j], counter + 1);
					}
				}
				
				String label = tok[tok.length - 1];
				if (!tblLabelIndex.containsKey(label)){					
					tblLabelIndex.put(label, numLabels);
					tblIndexLabel.put(numLabels, label);
					numLabels++;
				}								
				String bigram = LastTok + "/" + label;				
				if (!tblTransitionIndex.containsKey(bigram)){
					tblTransitionIndex.put(bigram, new Integer(numTransitions));
					tblIndexTransition.put(numTransitions, bigram);
					numTransitions++;
				}
				
				LastTok = label;
			}
			rez = tr.GetNextExample();
		}
		tr.Close();
		if (!tblLabelIndex.containsKey("__nil__")){
			tblLabelIndex.put("__nil__", numLabels);
			tblIndexLabel.put(numLabels, "__nil__");
			numLabels++;
		}
		tblFeatureIndex.clear();
		numFeatures = 0;
		
		//We counted the features from the training file, 
		//Now we scan it again and keep only the features seen more than cutoff times
		tr = new TemplateReader(TrainingFile, TemplateFile);
		rez = tr.GetNextExample();		
		while (rez!= null){			
			String LastTok = "__nil__";
			for (int i = 0 ; i < rez.length ; i++){
				String[] tok = rez[i].split(" ");
				for (int j = 0 ; j < tok.length - 1 ; j++){
					if (!tblFeatureIndex.containsKey(tok[j]) && 
						tblFeatureCounts.get(tok[j]) > cutoff){
						tblFeatureIndex.put(tok[j], new Integer(numFeatures));
						numFeatures++;
					}
				}
				String bigram = LastTok + "/" + tok[tok.length - 1];
				if (!tblTransitionIndex.containsKey(bigram)){							
					tblTransitionIndex.put(bigram, new Integer(numTransitions));
					numTransitions++;
				}
				LastTok = tok[tok.length - 1];
			}
			rez = tr.GetNextExample();
		}
		tr.Close();
	}

	/*
	 * This function tests an given test file
	 * */
	public double Test() throws IOException{		
		TemplateReader tr = new TemplateReader(TestFile, TemplateFile);
		double errors = 0;
		double total = 0;
		double terrors = 0;
		double ttotal = 0;
		String[] rez = tr.GetNextExample();
		while (rez != null){
			try{
				total++;
				String[] labels = new String[rez.length];
				String[] nonL = new String[rez.length];
				for (int i = 0 ; i < labels.length ; i++){
					labels[i] = rez[i].substring(rez[i].lastIndexOf(" ") + 1);
					nonL[i] = rez[i].substring(0,  rez[i].lastIndexOf(" "));
				}								 
				String[] pred = this.Predict(nonL);
				for (int i = 0 ; i < pred.length ; i++){
					if (!pred[i].equals(labels[i])){
						errors++;
						break;
					}
				}		
				rez = tr.GetNextExample();
			}
			catch (Exception e){
				errors++;
				System.out.println("Error : "+e.toString());
				rez = tr.GetNextExample();
			}
		}
		tr.Close();
		return 1-errors/total;		
	}

	/*
	 * This function first applies each example into the perceptron, then 
	 * runs a DP-like matching algorithm (viterbi algorithm) to extract the best set of the
	 * output transitions and labels.  
	 *
	 * */	
	private String[] Predict(String[] data){
		String[] Tokens = new String[numTransitions];
		double[][] Scores = new double[data.length+2][];		
		
		Scores[0] = new double[1];		
		Enumeration<String> e = tblTransitionIndex.keys();		
		while (e.hasMoreElements()){
			String label = e.nextElement();
			int index = tblTransitionIndex.get(label);
			Tokens[index] = label;
		}

		for (int i = 0 ; i < data.length ;i++ ){
			String[] tok = data[i].split(" ");		
			double[] input = new double[numFeatures + numLabels];			

			for (int k = 0 ; k < tok.length ; k++){
				if (tblFeatureIndex.containsKey(tok[k])) 
					input[tblFeatureIndex.get(tok[k])] = 1;
			}
			if (i==0) input[numFeatures + tblLabelIndex.get("__nil__")] = 1;
			
			else{						
				for (int k = 0 ; k < Scores[i].length ; k++){
					String bigram = tblIndexTransition.get(k);					
					int index = tblLabelIndex.get(bigram.split("/")[1]);
					if (Scores[i][k] > 0.2 && Scores[i][k] > input[numFeatures + index]) 
						input[numFeatures + index] = Scores[i][k];					
				}			
			}
			Scores[i+1] = classifier.Predict(input);
		}

		return ViterbiDecode(Scores, Tokens);
	}

	/*
	 * Viterbi algorithm code. Finds the best-scoring path on a DAG between the transitions and 
	 * of course, it's locally decomposable on each token/node.  
	 * */
	public String[] ViterbiDecode(double[][] Scores, String[] Tokens){

		ArrayList<ArrayList<Integer>> purgedResults = new ArrayList<ArrayList<Integer>>();
		for (int i = 0 ; i < Scores.length ; i++) purgedResults.add(new ArrayList<Integer>());
		
		if (Scores.length <= 2 ) return new String[0];
		double[][] maxScore = new double[Scores.length][Tokens.length];			
		int[][] maxFrom = new int[Scores.length][Tokens.length];			
		for (int i = 0 ; i < Tokens.length ; i++){
			
			maxScore[0][i] = 1;
			maxFrom[0][i] = -1;
		}
		purgedResults.get(0).add(0);
		
		for (int j = 0; j < Tokens.length ; j++){
			for (int i = 1 ; i < Scores.length - 1 ; i++){
				maxScore[i][j] = epsilon;
				maxFrom[i][j] = -1;
				if (Scores[i][j] > 0)purgedResults.get(i).add(j);
			}
		}
		String[] rez = new String[Scores.length-2];			

		for (int i = 1 ; i < Scores.length - 1; i++){			
			for (int iCurrent : purgedResults.get(i)){				
				for (int iLast : purgedResults.get(i-1)){
					if (!isCompatible(Tokens[iCurrent], Tokens[iLast],i)) continue;
					if ( i!=1 && maxFrom[i-1][iLast]==-1) continue;
					double score = Scores[i][iCurrent] * maxScore[i-1][iLast];					
					if (score > maxScore[i][iCurrent]){						
						maxScore[i][iCurrent] = score;
						maxFrom[i][iCurrent] = iLast;
					}
				}
			}
		}		
		
		double max = Double.MIN_VALUE;
		int maxPos = -1;
		int index = maxScore.length - 2;
		
		for (int i = 0 ; i < Tokens.length ; i++){			
			if (maxScore[index][i] > max && maxFrom[index][i] != -1){
				max = maxScore[index][i];
				maxPos = i;
			}			
		}		
		
		if (maxPos == -1){
			for (int i = 0 ; i < rez.length ; i++) rez[i] = "__nil__/__nil__";
			return rez;
		}
		
		else{
			
			while (index > 0){
				rez[index-1] = Tokens[maxPos];
				maxPos = maxFrom[index][maxPos];
				index--;
			}
		}
		
		for (int i = 0 ; i < rez.length ; i++){
			rez[i] = rez[i].split("/")[1];
		}
				
		return rez;
	}

	/*
	 * Checks if the two lables are compatible, so the 
	 * viterbi algorithm can have it as a fact.  
	 * */
	private boolean isCompatible(String current, String last, int index){
		String[] tokCur = current.split("/");
		if (index==1 && tokCur[0].equals("__nil__")) return true;		
		
		String[] tokLast = last.split("/");
		if (tokCur[0].equals(tokLast[1])) return true;		
		return false;
	}
}
