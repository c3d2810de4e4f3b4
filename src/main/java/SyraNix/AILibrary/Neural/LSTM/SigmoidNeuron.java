/*
 * Logistic neuron: output in (0, 1); its derivative is taken from that output.
 */
package SyraNix.AILibrary.Neural.LSTM;

public class SigmoidNeuron extends Neuron {
    @Override
    public double Activate(double net_input) {
        return 1.0 / (1.0 + Math.exp(-net_input));
    }

    @Override
    public double Derivative(double net_output) {
        return net_output * (1.0 - net_output);
    }
}
