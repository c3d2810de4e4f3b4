/*
 * Hyperbolic tangent neuron: output in (-1, 1); its derivative is taken from that output.
 */
package SyraNix.AILibrary.Neural.LSTM;

public class TanhNeuron extends Neuron {
    @Override
    public double Activate(double net_input) {
        return Math.tanh(net_input);
    }

    @Override
    public double Derivative(double net_output) {
        return 1.0 - net_output * net_output;
    }
}
