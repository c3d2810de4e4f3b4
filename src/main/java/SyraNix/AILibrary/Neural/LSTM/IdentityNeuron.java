/*
 * Linear neuron: passes its input through unchanged, so its derivative is always 1.
 */
package SyraNix.AILibrary.Neural.LSTM;

public class IdentityNeuron extends Neuron {
    @Override
    public double Activate(double net_input) {
        return net_input;
    }

    @Override
    public double Derivative(double net_output) {
        return 1.0;
    }
}
