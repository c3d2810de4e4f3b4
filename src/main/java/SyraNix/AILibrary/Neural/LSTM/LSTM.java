/*
 * Long short-term memory network with one layer of cell blocks (one cell each, with input, forget
 * and output gates) and a sigmoid output layer fed by the input and the cell outputs. Each Next
 * call is one time step; Next with a target also learns online, by one gradient step on the
 * squared error in which the error stops at the cells and the derivatives of each cell state with
 * respect to its gate and cell-input weights are carried from step to step (truncated RTRL).
 */
package SyraNix.AILibrary.Neural.LSTM;

import java.util.Random;

public class LSTM implements IAgent, IAgentSupervised {
    double learningRate = 0.1;
    double initWeightRange = 0.1;

    int inputSize;
    int outputSize;
    int cellBlocks;
    // input, previous cell outputs and a bias unit; the output layer sees input, current cell outputs and bias
    int fullInputSize;

    Neuron neuronGate = Neuron.Factory(NeuronType.Sigmoid);
    Neuron neuronCellInput = Neuron.Factory(NeuronType.Tanh);
    Neuron neuronCellOutput = Neuron.Factory(NeuronType.Tanh);
    Neuron neuronOutput = Neuron.Factory(NeuronType.Sigmoid);

    double[][] weightsF, weightsI, weightsG, weightsO, weightsOut;

    double[] context;
    double[] cellState;
    double[][] dSdF, dSdI, dSdG;

    public LSTM(Random r, int inputSize, int outputSize, int cellBlocks) {
        this.inputSize = inputSize;
        this.outputSize = outputSize;
        this.cellBlocks = cellBlocks;
        fullInputSize = inputSize + cellBlocks + 1;
        weightsF = RandomWeights(r, cellBlocks);
        weightsI = RandomWeights(r, cellBlocks);
        weightsG = RandomWeights(r, cellBlocks);
        weightsO = RandomWeights(r, cellBlocks);
        weightsOut = RandomWeights(r, outputSize);
        Reset();
    }

    private double[][] RandomWeights(Random r, int rows) {
        double[][] w = new double[rows][fullInputSize];
        for (int i = 0; i < rows; i++)
            for (int k = 0; k < fullInputSize; k++)
                w[i][k] = (r.nextDouble() * 2.0 - 1.0) * initWeightRange;
        return w;
    }

    public void Reset() {
        context = new double[cellBlocks];
        cellState = new double[cellBlocks];
        dSdF = new double[cellBlocks][fullInputSize];
        dSdI = new double[cellBlocks][fullInputSize];
        dSdG = new double[cellBlocks][fullInputSize];
    }

    public double[] Next(double[] in) {
        return Step(in, null);
    }

    public double[] Next(double[] in, double[] target) {
        return Step(in, target);
    }

    /** The input followed by the current cell outputs and a bias unit. */
    private double[] WithContext(double[] in) {
        double[] full = new double[fullInputSize];
        System.arraycopy(in, 0, full, 0, inputSize);
        System.arraycopy(context, 0, full, inputSize, cellBlocks);
        full[fullInputSize - 1] = 1.0;
        return full;
    }

    private double[] Step(double[] in, double[] target) {
        double[] full = WithContext(in);

        double[] actO = new double[cellBlocks];
        double[] squashed = new double[cellBlocks];
        double[] newContext = new double[cellBlocks];
        for (int j = 0; j < cellBlocks; j++) {
            double sumF = 0, sumI = 0, sumG = 0, sumO = 0;
            for (int k = 0; k < fullInputSize; k++) {
                sumF += weightsF[j][k] * full[k];
                sumI += weightsI[j][k] * full[k];
                sumG += weightsG[j][k] * full[k];
                sumO += weightsO[j][k] * full[k];
            }
            double actF = neuronGate.Activate(sumF);
            double actI = neuronGate.Activate(sumI);
            double actG = neuronCellInput.Activate(sumG);
            actO[j] = neuronGate.Activate(sumO);

            double prevState = cellState[j];
            cellState[j] = actF * prevState + actI * actG;
            squashed[j] = neuronCellOutput.Activate(cellState[j]);
            newContext[j] = actO[j] * squashed[j];

            // dState/dw(t) = dState/dw(t-1) * forget + d(this step's contribution)/dw
            double dF = prevState * neuronGate.Derivative(actF);
            double dI = actG * neuronGate.Derivative(actI);
            double dG = actI * neuronCellInput.Derivative(actG);
            for (int k = 0; k < fullInputSize; k++) {
                dSdF[j][k] = dSdF[j][k] * actF + dF * full[k];
                dSdI[j][k] = dSdI[j][k] * actF + dI * full[k];
                dSdG[j][k] = dSdG[j][k] * actF + dG * full[k];
            }
        }
        context = newContext;

        double[] hidden = WithContext(in);

        double[] output = new double[outputSize];
        for (int i = 0; i < outputSize; i++) {
            double sum = 0;
            for (int k = 0; k < fullInputSize; k++)
                sum += weightsOut[i][k] * hidden[k];
            output[i] = neuronOutput.Activate(sum);
        }

        if (target != null)
            Learn(full, hidden, output, target, actO, squashed);
        return output;
    }

    private void Learn(double[] full, double[] hidden, double[] output, double[] target, double[] actO, double[] squashed) {
        double[] deltaOut = new double[outputSize];
        for (int i = 0; i < outputSize; i++)
            deltaOut[i] = (target[i] - output[i]) * neuronOutput.Derivative(output[i]);

        // error reaching each cell output, through the output weights before they change
        double[] deltaCell = new double[cellBlocks];
        for (int i = 0; i < outputSize; i++)
            for (int j = 0; j < cellBlocks; j++)
                deltaCell[j] += deltaOut[i] * weightsOut[i][inputSize + j];

        for (int i = 0; i < outputSize; i++)
            for (int k = 0; k < fullInputSize; k++)
                weightsOut[i][k] += learningRate * deltaOut[i] * hidden[k];

        for (int j = 0; j < cellBlocks; j++) {
            double deltaO = deltaCell[j] * squashed[j] * neuronGate.Derivative(actO[j]);
            double deltaState = deltaCell[j] * actO[j] * neuronCellOutput.Derivative(squashed[j]);
            for (int k = 0; k < fullInputSize; k++) {
                weightsO[j][k] += learningRate * deltaO * full[k];
                weightsF[j][k] += learningRate * deltaState * dSdF[j][k];
                weightsI[j][k] += learningRate * deltaState * dSdI[j][k];
                weightsG[j][k] += learningRate * deltaState * dSdG[j][k];
            }
        }
    }
}
