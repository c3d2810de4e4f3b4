/*
 * Reads and writes WAVE files of integer PCM samples, scaled to doubles in [-1, 1]. For writing,
 * newWavFile checks the format, empties the file and skips the 44-byte header; writeFrames appends
 * interleaved samples; close pads the data and then writes the header from the frames actually
 * written. For reading, openWavFile walks the chunks until it reaches the data, leaving the file
 * pointer at the first sample, and readFrames decodes from there in order. frameCounter is shared
 * by both directions and keeps them within numFrames, and each instance either reads or writes,
 * never both.
 */
package SyraNix.SignalProcessing.WaveFiles;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reader and writer for RIFF/WAVE files of integer PCM samples.
 * Samples are handed in and out as doubles in [-1, 1].
 */
public class WavFile
{
    private RandomAccessFile file;
    private boolean writing;
    private int numChannels;
    private long numFrames;
    private int validBits;
    private int bytesPerSample;
    private long sampleRate;
    private long frameCounter = 0;

    private WavFile()
    {
    }

    public static WavFile newWavFile(File file, int numChannels, long numFrames, int validBits, long sampleRate) throws IOException
    {
        WavFile wf = new WavFile();
        wf.setFormat(numChannels, validBits, sampleRate);
        // The RIFF size field holds 36 plus the data and one pad byte and must fit in 32 unsigned
        // bits, hence the 37.
        if (numFrames < 0 || numFrames * wf.blockAlign() > 0xFFFFFFFFL - 37)
            throw new IOException("Invalid number of frames: " + numFrames);
        wf.numFrames = numFrames;
        wf.writing = true;
        wf.file = new RandomAccessFile(file, "rw");
        wf.file.setLength(0);
        wf.file.seek(44);   // the header is written on close
        return wf;
    }

    public static WavFile openWavFile(File file) throws IOException
    {
        WavFile wf = new WavFile();
        wf.file = new RandomAccessFile(file, "r");
        try
        {
            ByteBuffer b = wf.read(12);
            String riff = tag(b);
            b.getInt();
            if (!riff.equals("RIFF") || !tag(b).equals("WAVE"))
                throw new IOException("Not a RIFF/WAVE file: " + file);
            boolean fmt = false;
            while (true)
            {
                b = wf.read(8);
                String id = tag(b);
                // Chunk sizes are unsigned, and odd-sized chunks are followed by one pad byte that
                // the next position skips.
                long size = b.getInt() & 0xFFFFFFFFL;
                long next = wf.file.getFilePointer() + size + (size % 2);
                if (id.equals("fmt "))
                {
                    // Only the first 16 bytes of fmt are read; any extension is skipped by the
                    // seek to next.
                    b = wf.read(16);
                    int format = b.getShort() & 0xFFFF;
                    int channels = b.getShort() & 0xFFFF;
                    long rate = b.getInt() & 0xFFFFFFFFL;
                    b.getInt();
                    int blockAlign = b.getShort() & 0xFFFF;
                    wf.setFormat(channels, b.getShort() & 0xFFFF, rate);
                    // Format tag 1 is integer PCM; the stored block align must equal channels
                    // times whole bytes per sample.
                    if (format != 1 || blockAlign != wf.blockAlign())
                        throw new IOException("Not an integer PCM wav file: " + file);
                    fmt = true;
                }
                else if (id.equals("data"))
                {
                    if (!fmt)
                        throw new IOException("No fmt chunk before the data: " + file);
                    // Uses the smaller of the declared size and the bytes left, so a truncated
                    // file gives fewer frames; the division drops a partial last frame.
                    wf.numFrames = Math.min(size, wf.file.length() - wf.file.getFilePointer()) / wf.blockAlign();
                    return wf;
                }
                wf.file.seek(next);
            }
        }
        catch (IOException e)
        {
            wf.file.close();
            throw e;
        }
    }

    public long getNumFrames()
    {
        return numFrames;
    }

    public long getFramesRemaining()
    {
        return numFrames - frameCounter;
    }

    public long getSampleRate()
    {
        return sampleRate;
    }

    // reads up to numFramesToRead frames, channels interleaved; returns the frames read (0 at the end)
    public int readFrames(double[] sampleBuffer, int numFramesToRead) throws IOException
    {
        if (writing)
            throw new IOException("Wav file is open for writing");
        // Clipped to the frames left, so near the end fewer frames are returned and then 0.
        int n = (int) Math.min(numFramesToRead, getFramesRemaining());
        ByteBuffer b = read(n * blockAlign());
        // 16-bit samples give 32767; the most negative code, -32768, would map just below -1 and
        // is clamped.
        double scale = (1L << (validBits - 1)) - 1;
        for (int i = 0; i < n * numChannels; i++)
        {
            long v = 0;
            for (int k = 0; k < bytesPerSample; k++)
                v |= (b.get() & 0xFFL) << (8 * k);
            if (bytesPerSample == 1)
                v -= 128;   // 8-bit samples are unsigned
            // sign-extend and drop the padding bits below the valid ones
            v = (v << (64 - 8 * bytesPerSample)) >> (64 - validBits);
            sampleBuffer[i] = Math.max(-1.0, v / scale);
        }
        frameCounter += n;
        return n;
    }

    // writes up to numFramesToWrite frames from sampleBuffer[channel][frame]; returns the frames written
    public int writeFrames(double[][] sampleBuffer, int numFramesToWrite) throws IOException
    {
        if (!writing)
            throw new IOException("Wav file is open for reading");
        int n = (int) Math.min(numFramesToWrite, getFramesRemaining());
        ByteBuffer b = ByteBuffer.allocate(n * blockAlign());
        double scale = (1L << (validBits - 1)) - 1;
        for (int f = 0; f < n; f++)
        {
            for (int c = 0; c < numChannels; c++)
            {
                // Clamps to [-1, 1], scales, then shifts the value into the top bits of the sample
                // bytes: 12 valid bits in 2 bytes move left by 4.
                long v = Math.round(Math.max(-1.0, Math.min(1.0, sampleBuffer[c][f])) * scale) << (8 * bytesPerSample - validBits);
                if (bytesPerSample == 1)
                    v += 128;
                for (int k = 0; k < bytesPerSample; k++)
                    b.put((byte) (v >> (8 * k)));
            }
        }
        file.write(b.array());
        frameCounter += n;
        return n;
    }

    public void close() throws IOException
    {
        if (file == null)
            return;
        if (writing)
        {
            // Uses the frames actually written, which may be fewer than the number declared at
            // creation.
            long dataSize = frameCounter * blockAlign();
            if (dataSize % 2 != 0)
                file.write(0);   // chunks are word aligned
            ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            h.put(bytes("RIFF")).putInt((int) (36 + dataSize + dataSize % 2)).put(bytes("WAVE"));
            h.put(bytes("fmt ")).putInt(16).putShort((short) 1).putShort((short) numChannels);
            h.putInt((int) sampleRate).putInt((int) (sampleRate * blockAlign()));
            h.putShort((short) blockAlign()).putShort((short) validBits);
            h.put(bytes("data")).putInt((int) dataSize);
            // Goes back to the start, which the skip in newWavFile left free for the header.
            file.seek(0);
            file.write(h.array());
        }
        file.close();
        file = null;
    }

    private void setFormat(int numChannels, int validBits, long sampleRate) throws IOException
    {
        // Allows 2 to 32 valid bits and a block align and sample rate that fit the 16- and 32-bit
        // header fields.
        if (numChannels < 1 || numChannels * ((validBits + 7) / 8) > 65535 || validBits < 2 || validBits > 32 || sampleRate < 1 || sampleRate > 0xFFFFFFFFL)
            throw new IOException("Unsupported wav format: " + numChannels + " channels, " + validBits + " bits, " + sampleRate + " Hz");
        this.numChannels = numChannels;
        this.validBits = validBits;
        this.bytesPerSample = (validBits + 7) / 8;
        this.sampleRate = sampleRate;
    }

    private int blockAlign()
    {
        return numChannels * bytesPerSample;
    }

    private ByteBuffer read(int length) throws IOException
    {
        byte[] b = new byte[length];
        file.readFully(b);
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static String tag(ByteBuffer b)
    {
        byte[] t = new byte[4];
        b.get(t);
        return new String(t, StandardCharsets.US_ASCII);
    }

    private static byte[] bytes(String tag)
    {
        return tag.getBytes(StandardCharsets.US_ASCII);
    }
}
