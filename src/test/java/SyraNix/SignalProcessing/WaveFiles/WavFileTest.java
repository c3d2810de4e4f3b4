package SyraNix.SignalProcessing.WaveFiles;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WavFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writeExampleIsReadBack() throws Exception {
        File f = new File(tmp.getRoot(), "tones.wav");
        WriteExample.main(new String[]{f.getPath()});
        WavFile wf = WavFile.openWavFile(f);
        assertEquals(220500, wf.getNumFrames());
        double[] buf = new double[2 * 1000];
        long frame = 0;
        int n;
        while ((n = wf.readFrames(buf, 1000)) != 0) {
            for (int i = 0; i < n; i++, frame++) {
                assertEquals(Math.sin(2 * Math.PI * 400 * frame / 44100), buf[2 * i], 1e-4);
                assertEquals(Math.sin(2 * Math.PI * 500 * frame / 44100), buf[2 * i + 1], 1e-4);
            }
        }
        wf.close();
        assertEquals(220500, frame);
        assertEquals(44100, wf.getSampleRate());
    }

    // 8-bit samples are unsigned, narrower samples are left-justified in their bytes
    @Test
    public void sampleFormatsFollowThePcmLayout() throws Exception {
        double[] values = {-1, -0.5, 0, 0.25, 1, 1.5};
        for (int bits : new int[]{8, 12, 24, 32}) {
            File f = tmp.newFile("b" + bits + ".wav");
            WavFile wf = WavFile.newWavFile(f, 1, values.length, bits, 8000);
            wf.writeFrames(new double[][]{values}, values.length);
            wf.close();
            wf = WavFile.openWavFile(f);
            double[] back = new double[values.length];
            assertEquals(values.length, wf.readFrames(back, 10));
            assertEquals(0, wf.readFrames(back, 10));
            wf.close();
            for (int i = 0; i < values.length; i++)
                assertEquals(Math.min(1, values[i]), back[i], 1.0 / (1L << (bits - 1)));
        }
        byte[] b8 = Files.readAllBytes(new File(tmp.getRoot(), "b8.wav").toPath());
        assertEquals(128, b8[44 + 2] & 0xFF);
        assertEquals(255, b8[44 + 4] & 0xFF);
        byte[] b12 = Files.readAllBytes(new File(tmp.getRoot(), "b12.wav").toPath());
        assertEquals(0x7FF0, ByteBuffer.wrap(b12, 44 + 8, 2).order(ByteOrder.LITTLE_ENDIAN).getShort());
    }

    @Test
    public void frameCountsFollowWhatWasWritten() throws Exception {
        File f = tmp.newFile("short.wav");
        WavFile wf = WavFile.newWavFile(f, 2, 4, 16, 8000);
        assertEquals(3, wf.writeFrames(new double[2][3], 3));
        assertEquals(1, wf.writeFrames(new double[2][3], 3));
        assertEquals(0, wf.getFramesRemaining());
        wf.close();
        assertEquals(4, WavFile.openWavFile(f).getNumFrames());

        wf = WavFile.newWavFile(f, 2, 4, 16, 8000);
        wf.writeFrames(new double[2][3], 3);
        wf.close();
        assertEquals(3, WavFile.openWavFile(f).getNumFrames());
    }

    private File raw(String name, int format, boolean listChunk) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(0).put("WAVE".getBytes());
        if (listChunk)
            b.put("LIST".getBytes()).putInt(3).put(new byte[]{1, 2, 3, 0});
        b.put("fmt ".getBytes()).putInt(16).putShort((short) format).putShort((short) 1);
        b.putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(4).putShort((short) 16384).putShort((short) -32768);
        File f = tmp.newFile(name);
        Files.write(f.toPath(), Arrays.copyOf(b.array(), b.position()));
        return f;
    }

    @Test
    public void otherChunksAreSkippedAndNonPcmRefused() throws Exception {
        WavFile wf = WavFile.openWavFile(raw("list.wav", 1, true));
        assertEquals(2, wf.getNumFrames());
        assertEquals(8000, wf.getSampleRate());
        double[] back = new double[2];
        wf.readFrames(back, 2);
        assertArrayEquals(new double[]{0.5, -1}, back, 1e-4);
        wf.close();

        for (File bad : new File[]{raw("float.wav", 3, false), tmp.newFile("text.wav")}) {
            try {
                WavFile.openWavFile(bad);
                fail(bad.getName());
            } catch (IOException expected) {
            }
        }
    }
}
