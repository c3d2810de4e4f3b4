package SyraNix.SignalProcessing;

import static org.junit.Assert.*;

import org.junit.Test;

public class MfccTest {

    // frames of 512 samples every 256: the coefficients are the unscaled DCT-II of the
    // log mel band energies, so the bands are recovered by the inverse transform
    @Test
    public void toneEnergyLandsInItsOwnMelBand() {
        float[] s = new float[1000];
        for (int i = 0; i < s.length; i++)
            s[i] = (float) (0.5 * Math.sin(2 * Math.PI * 937.5 * i / 16000));   // FFT bin 30
        Mfcc mfcc = new Mfcc(16000, 128, 256);
        mfcc.applyMFCC(s);
        assertEquals(4, mfcc.mfcc.length);
        float[] c = mfcc.mfcc[2];
        int n = c.length;
        assertEquals(30, n);
        double[] band = new double[n];
        int loudest = 0;
        for (int j = 0; j < n; j++) {
            band[j] = c[0] / n;
            for (int k = 1; k < n; k++)
                band[j] += 2.0 / n * c[k] * Math.cos(Math.PI * k * (j + 0.5) / n);
            if (band[j] > band[loudest]) loudest = j;
        }
        // the band centred on bin 30 (the first filter starts at 133 Hz), not the top band
        assertEquals(8, loudest);
        assertTrue(band[n - 1] < band[8] - 10);
    }
}
