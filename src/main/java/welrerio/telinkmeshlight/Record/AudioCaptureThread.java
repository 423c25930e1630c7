/*
 * Records mono 16-bit PCM from the microphone at 44100 Hz on a background thread and hands each
 * buffer to a PcmDataListener on that thread. start() launches the thread; run() opens the
 * AudioRecord and reads in a loop while the volatile running flag is set, then stops and releases
 * it. stop() stops an active recording, clears the flag and joins the thread. The same short array
 * is reused for every read, so a listener that keeps samples must copy them.
 */
package welrerio.telinkmeshlight.Record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.media.audiofx.Visualizer;

public class AudioCaptureThread implements Runnable {

    private final PcmDataListener listener;
    private AudioRecord recorder = null;
    private volatile boolean running;
    private Thread thread;
    private int bufferSize = 0;
    private Visualizer visualizer;

    public AudioCaptureThread(PcmDataListener listener) {

        // the minimum buffer size needed for audio recording
        int Frequency = 44100;

        this.listener = listener;

        // Computed once here; run() uses it both as the short array length and as the AudioRecord
        // buffer size.
        bufferSize = AudioRecord.getMinBufferSize(Frequency, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);

    }

    public void start() {
        // A second start() while running is ignored, so each instance has at most one capture
        // thread.
        if (!this.running) {
            this.running = true;
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    public void stop() {
        try {

            if (visualizer != null)
                visualizer.release();

            if (recorder != null && recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                recorder.stop();
            }


            if (!this.running) {
                return;
            }
            this.running = false;

            // Blocks the caller until run() exits, so on the normal path the recorder is already
            // released when stop() returns.
            this.thread.join();


        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    int bytesRead = 0;

    @Override
    public void run() {
        // create a lin buffer to read in from the audio record
        short[] buffer = new short[bufferSize];

        // create a new audio record from the mic
        try {
            recorder = new AudioRecord(AudioSource.MIC, 44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            recorder.startRecording();

            // loop while listening
            while (running) {
                // read from the recorder and put the date in the buffer
                int numberOfShort = recorder.read(buffer, 0, bufferSize);
                bytesRead += numberOfShort;


                // The whole array is passed even when the read returned fewer shorts than its
                // length.
                listener.onSamples(buffer);
            }
            Visualizer.getMaxCaptureRate();
            // stop the recorder
            recorder.stop();
            // release the recorder
            recorder.release();
            recorder = null;
        } catch (Throwable e) {
            e.printStackTrace();
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            running = false;
        }

    }


    public interface PcmDataListener {
        void onSamples(short[] samples);
    }
}
