/*
 * Checks AudioCodec's two G.711 types, 1 and 2. A round trip through encode and decode must stay
 * close to the input, each of the 256 codes must survive decode then encode, and fixed samples
 * must encode to known codes. AudioEngine must accept any other codec type in setAudioParam and
 * refuse it only when play starts. Each codec is opened for encoding and decoding and released
 * afterwards.
 */
package com.hikvision.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AudioCodecTest {
    private static final int G711_ULAW = 1;
    private static final int G711_ALAW = 2;

    /** Encodes 16-bit little-endian PCM and decodes it again with one codec type. */
    private static short[] roundTrip(int type, short[] samples) {
        AudioCodec codec = new AudioCodec();
        try {
            assertEquals(0, codec.openAudioEncoder(type));
            assertEquals(0, codec.openAudioDecoder(type));
            // Each short is split into its low byte then its high byte, so 1000 (0x03E8) becomes
            // E8, 03.
            byte[] pcm = new byte[samples.length * 2];
            for (int i = 0; i < samples.length; i++) {
                pcm[2 * i] = (byte) samples[i];
                pcm[2 * i + 1] = (byte) (samples[i] >> 8);
            }
            // G.711 uses one byte per sample, so the encoder must report samples.length bytes,
            // half the PCM length.
            byte[] encoded = new byte[samples.length];
            assertEquals(samples.length, codec.encodeAudioData(pcm, pcm.length, encoded));
            byte[] decoded = new byte[pcm.length];
            assertEquals(pcm.length, codec.decodeAudioData(encoded, encoded.length, decoded));
            short[] result = new short[samples.length];
            for (int i = 0; i < samples.length; i++) {
                // The low byte is masked so it does not sign-extend, while the high byte keeps its
                // sign so negative samples come back negative; E8, 03 gives 1000 again.
                result[i] = (short) ((decoded[2 * i] & 0xFF) | (decoded[2 * i + 1] << 8));
            }
            return result;
        } finally {
            // Runs even when an assertion fails, so the codec is released either way.
            codec.release();
        }
    }

    @Test
    public void g711RoundTripStaysWithinHalfAStep() {
        short[] samples = { 0, 5, -5, 100, -100, 1000, -1000, 12345, -12345, 32767, -32768 };
        for (int type : new int[] { G711_ULAW, G711_ALAW }) {
            short[] back = roundTrip(type, samples);
            for (int i = 0; i < samples.length; i++) {
                // The step is at most 1/16 of the value (at least 16): half a step, plus µ-law's clip
                // at 32635.
                double tolerance = Math.abs(samples[i]) / 16.0 + 16;
                // For 12345 this allows 12345 / 16 + 16 ≈ 787.6, and for 0 it allows 16.
                assertEquals("type " + type + " sample " + samples[i], samples[i], back[i], tolerance);
            }
        }
    }

    @Test
    public void g711CodesAreTheStandardOnes() {
        // Each code decodes to a value that encodes to the same code (µ-law 0x7F is -0, coded 0xFF).
        for (int type : new int[] { G711_ULAW, G711_ALAW }) {
            AudioCodec codec = new AudioCodec();
            assertEquals(0, codec.openAudioDecoder(type));
            assertEquals(0, codec.openAudioEncoder(type));
            // Codes 0 to 255 are decoded in one call into 512 PCM bytes and then encoded again, so
            // every code is checked in one pass.
            byte[] codes = new byte[256];
            for (int i = 0; i < 256; i++) {
                codes[i] = (byte) i;
            }
            byte[] pcm = new byte[512];
            codec.decodeAudioData(codes, 256, pcm);
            byte[] again = new byte[256];
            codec.encodeAudioData(pcm, 512, again);
            for (int i = 0; i < 256; i++) {
                int expected = type == G711_ULAW && i == 0x7F ? 0xFF : i;
                assertEquals("type " + type + " code " + i, expected, again[i] & 0xFF);
            }
            codec.release();
        }
        // Silence is 0xFF in µ-law and 0xD5 in A-law; the loudest positive codes are 0x80 and 0xAA.
        AudioCodec codec = new AudioCodec();
        codec.openAudioEncoder(G711_ULAW);
        byte[] out = new byte[2];
        // Two little-endian samples: 0, then 0xFF, 0x7F, the low and high bytes of 32767.
        codec.encodeAudioData(new byte[] { 0, 0, (byte) 0xFF, 0x7F }, 4, out);
        assertEquals(0xFF, out[0] & 0xFF);
        assertEquals(0x80, out[1] & 0xFF);
        // The same codec object is opened again for A-law without a release in between, and out is
        // reused.
        codec.openAudioEncoder(G711_ALAW);
        codec.encodeAudioData(new byte[] { 0, 0, (byte) 0xFF, 0x7F }, 4, out);
        assertEquals(0xD5, out[0] & 0xFF);
        assertEquals(0xAA, out[1] & 0xFF);
        codec.release();
    }

    @Test
    public void otherCodecTypesAreRefusedThroughTheEngine() {
        AudioEngine engine = new AudioEngine(AudioEngine.CAE_PLAY);
        assertEquals(0, engine.open());
        AudioCodecParam aac = new AudioCodecParam();
        // setAudioParam accepts a type that is not 1 or 2; the engine refuses it only when
        // startPlay runs.
        aac.nCodecType = 6;
        assertEquals(0, engine.setAudioParam(aac, AudioEngine.PARAM_MODE_PLAY));
        assertEquals(-2147483645, engine.startPlay());
        assertTrue(engine.close() >= 0);
    }
}
