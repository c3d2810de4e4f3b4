/*
 * Adapter for the old TarsosDSP name be.hogent.tarsos.dsp.pitch.Yin: hands on
 * to TarsosDSP 2.4.1's be.tarsos.dsp.pitch.Yin (final there, so it is wrapped).
 */
package be.hogent.tarsos.dsp.pitch;

public class Yin {
    private final be.tarsos.dsp.pitch.Yin yin;

    public Yin(float sampleRate, int bufferSize) {
        yin = new be.tarsos.dsp.pitch.Yin(sampleRate, bufferSize);
    }

    public PitchDetectionResult getPitch(float[] audioBuffer) {
        return new PitchDetectionResult(yin.getPitch(audioBuffer));
    }
}
