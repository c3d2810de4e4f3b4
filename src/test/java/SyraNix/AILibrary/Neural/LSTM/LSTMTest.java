package SyraNix.AILibrary.Neural.LSTM;

import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

public class LSTMTest {

    /**
     * The bit shown at the first step must come out three steps later, after empty inputs, which
     * only the gated cell state can carry; Reset must also clear that state between sequences.
     */
    @Test
    public void learnsToRecallTheFirstInputAfterADelay() {
        LSTM lstm = new LSTM(new Random(3), 2, 1, 8);
        Random r = new Random(4);
        for (int episode = 0; episode < 15000; episode++) {
            int bit = r.nextInt(2);
            lstm.Reset();
            lstm.Next(new double[]{bit, 1 - bit});
            lstm.Next(new double[2]);
            lstm.Next(new double[2]);
            lstm.Next(new double[2], new double[]{bit});
        }
        for (int bit = 1; bit >= 0; bit--) {
            lstm.Reset();
            lstm.Next(new double[]{bit, 1 - bit});
            lstm.Next(new double[2]);
            lstm.Next(new double[2]);
            assertEquals(bit, lstm.Next(new double[2])[0], 0.2);
        }
    }
}
