/*
 * Runs two independent audio loops on the microphone at 44100 Hz, 16-bit mono, each on its own
 * thread that stops when its volatile flag is cleared and is then joined. toggleRecord streams raw
 * PCM into the listener's temp file; stopRecording waits for that thread and wraps the PCM in a
 * WAV header at the voice path. toggleMic copies the microphone into an AudioTrack until it is
 * turned off. setVoiceListener must come before toggleRecord or toggleMic, because both call the
 * listener without a null check.
 */
package com.ninexgen.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.speech.RecognizerIntent;

import com.galmenix.files.common.Utils;
import com.recorder.process.voice.common.VoiceRecordListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Not an Activity: the karaoke voice helper of the Activity that creates it. It records the
 * microphone to a WAV file, plays the microphone live through the speaker and starts the speech
 * recognizer.
 */
public class MainActivity {

    private static final int SAMPLE_RATE = 44100;
    private static final int REQUEST_RECORD_AUDIO = 105;

    /**
     * Public state for callers. Each flag is set to true only after its thread has started, and
     * set to false before that thread is stopped.
     */
    public boolean micOn = false;
    public boolean recording = false;

    private final Activity activity;
    private VoiceRecordListener voiceListener;
    private String voicePath;
    private String tempVoicePath;
    /**
     * Volatile, because the caller's thread clears these flags while the worker loops read them;
     * this lets each loop see the change and end.
     */
    private volatile boolean recordRunning;
    private Thread recordThread;
    private volatile boolean micRunning;
    private Thread micThread;

    public MainActivity(Activity activity) {
        this.activity = activity;
    }

    public void setVoiceListener(VoiceRecordListener voiceListener) {
        this.voiceListener = voiceListener;
    }

    /** The path of the next WAV file, without its extension. */
    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    /**
     * Nothing starts unless Utils.checkPermission returns true and the listener's onRecordStart
     * agrees.
     */
    public void toggleRecord() {
        if (recording) {
            stopRecording();
            return;
        }
        if (!Utils.checkPermission(activity, Manifest.permission.RECORD_AUDIO, REQUEST_RECORD_AUDIO)
                || !voiceListener.onRecordStart()) {
            return;
        }
        // The temp path is fetched from the listener again for each recording.
        tempVoicePath = voiceListener.getTempVoicePath();
        final AudioRecord record = newAudioRecord();
        final OutputStream out;
        try {
            // An AudioRecord that fails to initialise is handled like a file error: it is
            // released, no thread starts and recording stays false.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IOException("no microphone");
            }
            // Creates the parent folders, so FileOutputStream can create the file.
            new File(tempVoicePath).getAbsoluteFile().getParentFile().mkdirs();
            out = new FileOutputStream(tempVoicePath);
        } catch (IOException e) {
            record.release();
            return;
        }
        record.startRecording();
        recordRunning = true;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[minBufferSize()];
                try {
                    // Loops until stopRecording clears recordRunning; a write error ends the loop
                    // early.
                    while (recordRunning) {
                        int read = record.read(buffer, 0, buffer.length);
                        if (read > 0) {
                            out.write(buffer, 0, read);
                        }
                    }
                } catch (IOException ignored) {
                } finally {
                    // Stopping, releasing and closing happen on the worker itself, so the PCM file
                    // is complete once stopRecording's join returns.
                    record.stop();
                    record.release();
                    closeQuietly(out);
                }
            }
        }, "voice-record");
        recordThread.start();
        recording = true;
        voiceListener.onStateChanged();
    }

    /** Ends a recording (nothing when idle) and writes its WAV file at the voice path + ".wav". */
    public void stopRecording() {
        if (!recording) {
            return;
        }
        // The flags are cleared before the join, and the join waits for the file to be closed
        // before writeWav reads it whole.
        recording = false;
        recordRunning = false;
        joinQuietly(recordThread);
        recordThread = null;
        // Without a voice path, no WAV is written and the PCM stays only in the temp file. A
        // failed WAV write is ignored. In both cases the listener is still told the recording
        // finished.
        if (voicePath != null) {
            try {
                writeWav(new File(tempVoicePath), new File(voicePath + ".wav"));
            } catch (IOException ignored) {
            }
        }
        voiceListener.onRecordFinished();
        voiceListener.onStateChanged();
    }

    /** Turns live monitoring of the microphone through the speaker on or off. */
    public void toggleMic() {
        // Turning off clears the flag, then waits for the thread to stop and release the recorder
        // and the track.
        if (micOn) {
            micOn = false;
            micRunning = false;
            joinQuietly(micThread);
            micThread = null;
        } else {
            if (!Utils.checkPermission(activity, Manifest.permission.RECORD_AUDIO, REQUEST_RECORD_AUDIO)) {
                return;
            }
            final AudioRecord record = newAudioRecord();
            // Plays back at the capture's rate and sample format, using the capture's minimum
            // buffer size.
            final AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize(), AudioTrack.MODE_STREAM);
            // If either object fails to initialise, both are released, micOn stays false and
            // onMicChanged is not called.
            if (record.getState() != AudioRecord.STATE_INITIALIZED || track.getState() != AudioTrack.STATE_INITIALIZED) {
                record.release();
                track.release();
                return;
            }
            record.startRecording();
            track.play();
            micRunning = true;
            micThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buffer = new byte[minBufferSize()];
                    while (micRunning) {
                        int read = record.read(buffer, 0, buffer.length);
                        if (read > 0) {
                            track.write(buffer, 0, read);
                        }
                    }
                    record.stop();
                    record.release();
                    track.stop();
                    track.release();
                }
            }, "voice-mic");
            micThread.start();
            micOn = true;
        }
        // Reports the new state after turning the mic on or off.
        voiceListener.onMicChanged(micOn);
    }

    /** The recognised text comes back to the Activity's onActivityResult with requestCode. */
    public void startVoiceRecognizer(int requestCode) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Asks for the microphone with requestCode when it is missing, else routes sound to the loudspeaker. */
    public void openSpeaker(int requestCode) {
        // When the permission is missing, checkPermission's return is false and the speaker is
        // left as it was.
        if (Utils.checkPermission(activity, Manifest.permission.RECORD_AUDIO, requestCode)) {
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setSpeakerphoneOn(true);
        }
    }

    /**
     * This size serves as the AudioRecord buffer, the read chunk size and the AudioTrack buffer.
     */
    private static int minBufferSize() {
        return AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    }

    private static AudioRecord newAudioRecord() {
        return new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, minBufferSize());
    }

    /** A 44-byte RIFF header for 16-bit mono PCM, then the raw PCM of pcmFile. */
    private static void writeWav(File pcmFile, File wavFile) throws IOException {
        // Cast to int; for example, 10 s of audio at 88200 bytes per second is 882000 bytes.
        int dataLength = (int) pcmFile.length();
        // 44100 samples per second at 2 bytes each gives 88200 bytes per second.
        int byteRate = SAMPLE_RATE * 2;
        wavFile.getAbsoluteFile().getParentFile().mkdirs();
        InputStream in = new FileInputStream(pcmFile);
        OutputStream out = new FileOutputStream(wavFile);
        try {
            byte[] header = new byte[44];
            putAscii(header, 0, "RIFF");
            // The RIFF size counts everything after its own field: the 36 remaining header bytes
            // plus the data, so 882000 bytes of data gives 882036.
            putInt(header, 4, 36 + dataLength);
            putAscii(header, 8, "WAVE");
            putAscii(header, 12, "fmt ");
            // The fmt body is 16 bytes long: format 1 (PCM) and 1 channel.
            putInt(header, 16, 16);
            putShort(header, 20, 1);
            putShort(header, 22, 1);
            putInt(header, 24, SAMPLE_RATE);
            putInt(header, 28, byteRate);
            // Block align of 2 bytes per frame, at 16 bits per sample.
            putShort(header, 32, 2);
            putShort(header, 34, 16);
            putAscii(header, 36, "data");
            putInt(header, 40, dataLength);
            out.write(header);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private static void putAscii(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int at, int v) {
        // Writes the low 16 bits and then the high 16, little-endian, so 44100 (0xAC44) becomes 44
        // AC 00 00.
        putShort(b, at, v);
        putShort(b, at + 2, v >> 16);
    }

    private static void putShort(byte[] b, int at, int v) {
        // The byte casts keep only the low 8 bits of each shifted value.
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }

    private static void joinQuietly(Thread thread) {
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it; the join stops
                // waiting at that point.
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void closeQuietly(OutputStream out) {
        try {
            out.close();
        } catch (IOException ignored) {
        }
    }
}
