/*
 * Drives AudioEngine under Robolectric with shadowed AudioRecord and AudioTrack. A fake microphone
 * feeds a 500 Hz tone, recording notifications are fired by hand, and what reaches the speaker and
 * the callbacks is compared with that tone. Further tests check that an unfinished play block is
 * dropped on stop, and the return codes of one-way engines. tearDown clears the shadow source and
 * the track listeners so one test's audio hooks do not carry into the next.
 */
package com.hikvision.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.media.AudioRecord;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioEngineTest {
    private static final int G711_ALAW = 2;

    /** 16-bit little-endian PCM of a 500 Hz tone at 8 kHz, from sample index start. */
    private static byte[] tone(int start, int samples) {
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            // An amplitude of 8000 keeps samples well inside 16 bits, and at 8 kHz a 500 Hz tone
            // repeats every 16 samples; start lets successive reads continue the same wave without
            // a jump.
            int value = (int) (8000 * Math.sin(2 * Math.PI * 500 * (start + i) / 8000.0));
            pcm[2 * i] = (byte) value;
            pcm[2 * i + 1] = (byte) (value >> 8);
        }
        return pcm;
    }

    private static void assertSamplesClose(byte[] expected, byte[] actual) {
        assertEquals(expected.length, actual.length);
        for (int i = 0; i < expected.length; i += 2) {
            // Bytes are rebuilt as signed shorts before comparing, so the tolerance applies to
            // sample values rather than to bytes.
            int e = (short) ((expected[i] & 0xFF) | (expected[i + 1] << 8));
            int a = (short) ((actual[i] & 0xFF) | (actual[i + 1] << 8));
            // G.711 keeps four bits under the leading one: within 1/16 of the value, at least 16
            assertEquals("sample " + i / 2, e, a, Math.abs(e) / 16.0 + 16);
        }
    }

    /** What the platform does every notification period of a recording. */
    private static void periodicNotification(AudioEngine engine) {
        // Reads the engine's private fields by name, so renaming mAudioRecoder or mAudioRecorder
        // breaks these tests.
        Object recoder = ReflectionHelpers.getField(engine, "mAudioRecoder");
        AudioRecord record = ReflectionHelpers.getField(recoder, "mAudioRecorder");
        // The event is posted to a handler, so nothing reaches the engine until the main looper is
        // idled below.
        ReflectionHelpers.callStaticMethod(AudioRecord.class, "postEventFromNative",
                ClassParameter.from(Object.class, new WeakReference<>(record)),
                ClassParameter.from(int.class, 3 /* NATIVE_EVENT_NEW_POS */),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(Object.class, null));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        ShadowAudioTrack.resetTest();
    }

    @Test
    public void intercomRecordsTheMicrophoneAsG711AndPlaysG711() {
        // the microphone hears the tone
        final int[] heard = { 0 };
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean isBlocking) {
                // Each read copies the next size / 2 samples of the tone and advances heard, so
                // consecutive reads form one continuous wave.
                System.arraycopy(tone(heard[0], size / 2), 0, buffer, offset, size);
                heard[0] += size / 2;
                return size;
            }
        });
        final ByteArrayOutputStream speaker = new ByteArrayOutputStream();
        // Every byte the AudioTrack shadow is given to play is appended to speaker.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> speaker.write(data, 0, data.length));

        AudioEngine engine = new AudioEngine(AudioEngine.CAE_INTERCOM);
        assertEquals(0, engine.open());
        AudioCodecParam alaw = new AudioCodecParam();
        alaw.nCodecType = G711_ALAW;
        assertEquals(0, engine.setAudioParam(alaw, AudioEngine.PARAM_MODE_PLAY));
        assertEquals(0, engine.setAudioParam(alaw, AudioEngine.PARAM_MODE_RECORDE));

        final ByteArrayOutputStream captured = new ByteArrayOutputStream();
        final ByteArrayOutputStream recorded = new ByteArrayOutputStream();
        final ByteArrayOutputStream played = new ByteArrayOutputStream();
        // The three callbacks collect the raw microphone PCM, the G.711 bytes it is encoded into,
        // and the PCM handed to playback.
        assertEquals(0, engine.setAudioCallBack((AudioEngineCallBack.CaptureDataCallBack)
                (data, len) -> captured.write(data, 0, len), AudioEngine.CAPTURE_DATA_CALLBACK));
        assertEquals(0, engine.setAudioCallBack((AudioEngineCallBack.RecordDataCallBack)
                (data, len) -> recorded.write(data, 0, len), AudioEngine.RECORDE_DATA_CALLBACK));
        assertEquals(0, engine.setAudioCallBack((AudioEngineCallBack.PlayDataCallBack)
                (data, len) -> played.write(data, 0, len), AudioEngine.PLAY_DATA_CALLBACK));

        assertEquals(0, engine.startRecord());
        int first = heard[0]; // startRecord's own first read is not handed on
        // Two notifications hand on two reads, 320 samples in all starting at first, so captured
        // holds 640 PCM bytes and recorded holds 320 G.711 bytes.
        periodicNotification(engine);
        periodicNotification(engine);
        assertArrayEquals(tone(first, 320), captured.toByteArray());
        byte[] g711 = recorded.toByteArray();
        assertEquals(320, g711.length); // one byte a sample

        // the other side plays it back, handed in in pieces that do not fit the 160-byte blocks
        assertEquals(0, engine.startPlay());
        // 100 bytes is less than one 160-byte block, so nothing is played yet.
        assertEquals(0, engine.inputData(g711, 100));
        assertEquals(0, speaker.size());
        // The next 220 bytes make 100 + 220 = 320, exactly two blocks, so 640 PCM bytes reach the
        // speaker.
        assertEquals(0, engine.inputData(Arrays.copyOfRange(g711, 100, 320), 220));
        assertSamplesClose(tone(first, 320), speaker.toByteArray());
        // The play callback must receive exactly the bytes the speaker got.
        assertArrayEquals(speaker.toByteArray(), played.toByteArray());

        assertEquals(0, engine.stopRecord());
        assertEquals(0, engine.stopPlay());
        assertEquals(0, engine.close());
    }

    @Test
    public void stoppedPlayDropsTheUnfinishedBlock() {
        final ByteArrayOutputStream speaker = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> speaker.write(data, 0, data.length));
        AudioEngine engine = new AudioEngine(AudioEngine.CAE_PLAY);
        engine.open();
        assertEquals(0, engine.startPlay());
        byte[] loud = new byte[160];
        Arrays.fill(loud, (byte) 0x80); // mu-law, the default: loudest positive
        // Only 100 of the 160 loud bytes are passed in, which leaves an unfinished block buffered.
        engine.inputData(loud, 100);
        // stopPlay must discard those 100 bytes; if they stayed, the silence below would complete
        // that block and loud samples would be played.
        assertEquals(0, engine.stopPlay());
        assertEquals(0, engine.startPlay());
        byte[] silence = new byte[160];
        Arrays.fill(silence, (byte) 0xFF);
        engine.inputData(silence, 160);
        // One 160-byte block of µ-law silence decodes to 160 zero samples, which is 320 zero
        // bytes, so any loud byte left over would show as a non-zero sample.
        assertArrayEquals(new byte[320], speaker.toByteArray());
        engine.close();
    }

    @Test
    public void oneWayEnginesRefuseTheOtherWayAndCloseFreesTheCodec() {
        AudioEngineCallBack.RecordDataCallBack record = (data, len) -> { };
        // more engines than the codec has ports, one after another
        for (int i = 0; i < 20; i++) {
            AudioEngine play = new AudioEngine(AudioEngine.CAE_PLAY);
            // A call before open is expected to return -2147483646, and the same value comes back
            // for a direction the engine does not have.
            assertEquals(-2147483646, play.startPlay()); // not open yet
            assertEquals(0, play.open());
            // A callback for the other direction is expected to be refused with -2147483644, not
            // silently ignored.
            assertEquals(-2147483644, play.setAudioCallBack(record, AudioEngine.RECORDE_DATA_CALLBACK));
            assertEquals(-2147483646, play.startRecord());
            assertEquals(0, play.startPlay());
            assertEquals(0, play.close());
        }
        AudioEngine recordOnly = new AudioEngine(AudioEngine.CAE_RECORDE);
        recordOnly.open();
        assertEquals(-2147483644, recordOnly.setAudioCallBack(
                (AudioEngineCallBack.PlayDataCallBack) (data, len) -> { }, AudioEngine.PLAY_DATA_CALLBACK));
        // inputData on a record-only engine gets the same code as a call made before open.
        assertEquals(-2147483646, recordOnly.inputData(new byte[160], 160));
        recordOnly.close();
    }
}
