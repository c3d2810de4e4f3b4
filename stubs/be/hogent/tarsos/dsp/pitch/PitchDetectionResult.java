/*
 * Adapter for the old TarsosDSP name be.hogent.tarsos.dsp.pitch.PitchDetectionResult:
 * a copy of the values in a TarsosDSP 2.4.1 be.tarsos.dsp.pitch.PitchDetectionResult
 * (2.4.1's Yin reuses its result object from call to call).
 */
package be.hogent.tarsos.dsp.pitch;

public class PitchDetectionResult {
    private final float pitch;
    private final float probability;
    private final boolean pitched;

    PitchDetectionResult(be.tarsos.dsp.pitch.PitchDetectionResult result) {
        pitch = result.getPitch();
        probability = result.getProbability();
        pitched = result.isPitched();
    }

    public float getPitch() {
        return pitch;
    }

    public float getProbability() {
        return probability;
    }

    public boolean isPitched() {
        return pitched;
    }
}
