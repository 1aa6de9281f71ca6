/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: a recorder port that writes a WAV file. The sound device is a device
 * and is not rebuilt, so the file holds silence for as long as the recording ran.
 */
package org.pjsip.pjsua2;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class AudioMediaRecorder extends AudioMedia {
    private static final int SAMPLE_RATE = 8000;
    private static final int HEADER_SIZE = 44;

    private RandomAccessFile file;
    private long startedAt;

    public void createRecorder(String fileName) throws IOException {
        file = new RandomAccessFile(fileName, "rw");
        file.setLength(0);
        file.write(header(0));
        startedAt = System.currentTimeMillis();
    }

    /** Stops the recording: writes its silence and closes the file. */
    public void delete() {
        if (file == null) {
            return;
        }
        try {
            // Silence only: the sample count comes from elapsed wall time at 8000 samples per
            // second, two bytes each, so a 3000 ms recording gives 48000 zero bytes; pjsua2
            // records the audio actually sent to the port.
            int dataSize = (int) ((System.currentTimeMillis() - startedAt) * SAMPLE_RATE / 1000) * 2;
            file.seek(HEADER_SIZE);
            file.write(new byte[dataSize]);
            file.seek(0);
            file.write(header(dataSize));
            file.close();
        } catch (IOException ignored) {
            // The file stays as far as it was written.
        }
        file = null;
    }

    /** A 16-bit mono PCM header for dataSize bytes of samples. */
    private static byte[] header(int dataSize) {
        ByteBuffer buffer = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize)
                .put("WAVE".getBytes(StandardCharsets.US_ASCII))
                .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        return buffer.array();
    }
}
