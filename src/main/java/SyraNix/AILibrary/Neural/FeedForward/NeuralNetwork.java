package SyraNix.AILibrary.Neural.FeedForward;

import SyraNix.AILibrary.ISupervisedLearner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.Hashtable;

public class NeuralNetwork implements ISupervisedLearner, Serializable {

    Layer[] Layers;//also the layer array holds the input and output layer
    Layer InputLayer;
    Layer OutputLayer;
    boolean hasBias = false;
    int inputSize;
    int outputSize;
    int[] hiddenConfiguration;
    boolean useBiasUnit = true;

    //Load a neural network from a file
    public NeuralNetwork(String FileName) {
        LoadFromFile(FileName);
    }

    public NeuralNetwork(int inputSize, int outputSize, int[] hiddenConfiguration, boolean useBiasUnit) {
        hasBias = useBiasUnit;
        this.inputSize = inputSize;
        this.outputSize = outputSize;
        this.hiddenConfiguration = hiddenConfiguration;
        this.hasBias = useBiasUnit;
        InitNetwork();
    }

    public NeuralNetwork() {
    }

    public void InitNetwork() {
        InputLayer = new Layer(inputSize, hasBias);
        OutputLayer = new Layer(outputSize, false);
        //Generate the network configuration
        Layers = new Layer[hiddenConfiguration.length + 2];//plus input layer and output layer
        for (int i = 0; i < hiddenConfiguration.length; i++) {
            Layer l = new Layer(hiddenConfiguration[i], hasBias);
            Layers[i + 1] = l;// the input layer is numbered 0

        }
        Layers[0] = InputLayer;
        Layers[Layers.length - 1] = OutputLayer;
        //connect the layers
        for (int i = 0; i < Layers.length - 1; i++) {
            Layers[i].FullConnectToLayer(Layers[i + 1]);
        }
    }

    public double[] Run(double[] input) {
        if (hasBias) {//add bias unit
            double[] tmpInput = new double[input.length + 1];
            System.arraycopy(input, 0, tmpInput, 0, input.length);
            tmpInput[tmpInput.length - 1] = 1;
            input = tmpInput;
        }
        //verify input size
        if (input.length != InputLayer.Neurons.length) {
            System.out.println("\t\t::ERR:AILibrary error: The number of inputs differs from the number of neurons in the input layer");
        }
        //put the inputs in the input layer
        for (int i = 0; i < input.length; i++) {
            InputLayer.Neurons[i].output = input[i];
        }
        Propagate();
        //build output array
        double[] output = new double[OutputLayer.Neurons.length];
        for (int i = 0; i < OutputLayer.Neurons.length; i++) {
            output[i] = OutputLayer.Neurons[i].output;
        }
        return output;
    }

    //Initialize the network and set random weights. Input and output neurons are not affected
    public void Init() {
        for (int i = 1; i < Layers.length; i++) {//We ignore the input layer
            Layers[i].Init();
        }
    }

    public void Learn(double[] input, double[] output, LearningType lt) {
        double[] out = Run(input);
        //verify input size
        if (out.length != output.length) {
            System.out.println("\t\t::ERR:AILibrary error: The number of inputs differs from the number of neurons in the input layer");
        }
        //compare answer with expected output
        boolean Learn = false;

        if (lt == LearningType.Normal) {
            Learn = true;
        } else if (lt == LearningType.SimpleDiscriminative) {
            //no update is performed
        } else if (lt == LearningType.Averaged) {
            Learn = true;//updates will happen... locally
            //just wait until the end of training an perform the global update
        } else if (lt == LearningType.LargeMargin) {
            //learn only if the answer is on the wrong side of 0.5
            for (int k = 0; k < out.length; k++) {
                if ((output[k] > 0.5 && out[k] < 0.5) || (output[k] < 0.5 && out[k] > 0.5)) {//if the answer is not correct
                    Learn = true;
                    break;
                }
            }
        }

        if (Learn == true) {
            if (lt == LearningType.Averaged) {
                AdjustBackPropagationWeights(output, false);//only compute, but not update the network
            } else {
                AdjustBackPropagationWeights(output, true);
            }
        }
    }

    //compute the lazzy weights based on the value sumDeltaWeight that was cumulated in trained samples. Must be called between epochs
    public void UpdateAveragedLearning() {
        OutputLayer.ComputeWeights(true);
        for (int i = Layers.length - 2; i >= 1; i--) {//we ignore the input layer
            Layers[i].ComputeWeights(true);
        }
    }

    private void AdjustBackPropagationWeights(double[] output, boolean PerformRealUpdate) {
        OutputLayer.ComputeBackPropDeltas(output);
        for (int i = Layers.length - 2; i >= 1; i--) {//we ignore the input layer
            Layers[i].ComputeBackPropDeltas();
        }
        OutputLayer.ComputeWeights(PerformRealUpdate);
        for (int i = Layers.length - 2; i >= 1; i--) {//we ignore the input layer
            Layers[i].ComputeWeights(PerformRealUpdate);
        }
    }

    private void Propagate() {
        //we start from the first hidden layer. We ignore the input layer
        for (int i = 1; i < Layers.length; i++) {
            Layers[i].Refresh();
        }
    }

    public byte[] SaveToStream() {
        //TODO: implement this;
        return null;
    }

    public void LoadFromStream(byte[] arrayStream) {
        //TODO: implement this;
    }

    @Override
    public void SaveToFile(String FileName) {
        try (FileOutputStream fw = new FileOutputStream(FileName);
                DataOutputStream bw = new DataOutputStream(fw)) {
            //1. save the configuration of layer and number of neurons
            //format: numbr of layers, hasBias (every layer but the output one ends with a bias unit)
            //...%num_neurons_on_layer (bias unit included)
            bw.writeInt(Layers.length);
            bw.writeBoolean(hasBias);
            for (int i = 0; i < Layers.length; i++) {
                bw.writeInt(Layers[i].Neurons.length);
            }
            //2. save the network weights
            //format: weight1%weight2... (bias units have no input links)
            for (int i = 1; i < Layers.length; i++)//ignore the first layer
            {
                for (int j = 0; j < Layers[i].Neurons.length; j++) {
                    Neuron n = Layers[i].Neurons[j];
                    if (n.type == Neuron.NEURON_TYPE_BIAS_UNIT) {
                        continue;
                    }
                    for (int k = 0; k < n.inputLinks.length; k++) {
                        bw.writeDouble(n.inputLinks[k].weight);
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("Neural Network: Cannot save output file: " + FileName, e);
        }
    }

    @Override
    public void LoadFromFile(String FileName) {
        try (FileInputStream fr = new FileInputStream(FileName);
                DataInputStream br = new DataInputStream(fr)) {
            //1. build the matrix from the file data
            //read number of layers and whether they end with bias units
            Layers = new Layer[br.readInt()];
            hasBias = br.readBoolean();

            for (int i = 0; i < Layers.length; i++)//read number of neurons on layer
            {
                int biasUnits = (hasBias && i < Layers.length - 1) ? 1 : 0;
                Layers[i] = new Layer(br.readInt() - biasUnits, biasUnits == 1);
            }
            if (Layers.length > 0) {
                InputLayer = Layers[0];
                OutputLayer = Layers[Layers.length - 1];
            }
            //connect the neurons (only full connect)
            for (int i = 0; i < Layers.length - 1; i++) {
                Layers[i].FullConnectToLayer(Layers[i + 1]);
            }
            //read the weights
            for (int i = 1; i < Layers.length; i++)//ignore the first layer
            {
                for (int j = 0; j < Layers[i].Neurons.length; j++) {
                    Neuron n = Layers[i].Neurons[j];
                    if (n.type == Neuron.NEURON_TYPE_BIAS_UNIT) {
                        continue;
                    }
                    for (int k = 0; k < n.inputLinks.length; k++) {
                        n.inputLinks[k].weight = br.readDouble();
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("Neural Network: Cannot read file: " + FileName, e);
        }
    }

    @Override
    public void BeginLearningEpoch() {
    }

    @Override
    public void EndLearningEpoch() {
        //TODO: implement learning algorithms here
    }

    @Override
    public double[] Predict(double[] x) {
        return Run(x);

    }

    @Override
    public void LearnSample(double[] x, double[] y) {
        Learn(x, y, LearningType.Normal);
    }

    @Override
    public void Init(int inputs, int outputs, Hashtable<String, String> parameters) {
        inputSize = inputs;
        outputSize = outputs;
        String[] layerSizes;
        try {

            layerSizes = parameters.get("hiddenConfiguration").split(",");
            hiddenConfiguration = new int[layerSizes.length];
            for (int i = 0; i < layerSizes.length; i++) {
                hiddenConfiguration[i] = Integer.valueOf(layerSizes[i].trim());
            }
        } catch (Exception ex) {
            hiddenConfiguration = new int[0];
        }

        if (parameters.containsKey("hasBias")) {
            try {
                hasBias = Boolean.valueOf(parameters.get("hasBias"));
            } catch (Exception e) {
                hasBias = true;
            }
        }

        InitNetwork();
        Init();
    }

    @Override
    public void AddPredicate(String predicate) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public double[] Predict(String[] x) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void LearnSample(String[] x, double[] y) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
