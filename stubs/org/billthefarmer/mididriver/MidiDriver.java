/*
 * Stand-in for the MIDI driver library, which is not served here: its synthesizer sounds on a
 * device. This one makes no sound. It tells the listener when it starts, and logs each call and
 * each message written, as hex bytes, under the tag "MidiDriver", so a run or a test can read what
 * a screen sent.
 */
package org.billthefarmer.mididriver;

import android.util.Log;

public class MidiDriver {

    private static final String TAG = "MidiDriver";

    private OnMidiStartListener listener;

    public interface OnMidiStartListener {
        void onMidiStart();
    }

    public void setOnMidiStartListener(OnMidiStartListener listener) {
        this.listener = listener;
    }

    public void start() {
        Log.i(TAG, "start");
        if (listener != null) {
            listener.onMidiStart();
        }
    }

    public void stop() {
        Log.i(TAG, "stop");
    }

    /**
     * Voices, channels, sample rate and buffer size. This driver mixes no sound, so all are zero.
     */
    public int[] config() {
        Log.i(TAG, "config");
        // Always zeros, unlike the library, which reports its synthesizer's settings.
        return new int[4];
    }

    public void write(byte[] msg) {
        StringBuilder hex = new StringBuilder("write");
        for (byte b : msg) {
            hex.append(String.format(" %02X", b & 0xFF));
        }
        Log.i(TAG, hex.toString());
    }
}
