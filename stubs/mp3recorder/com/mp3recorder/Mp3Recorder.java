package com.mp3recorder;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Stand-in for the MP3 recorder library that the chat records voice with (com.mp3recorder, an MP3
 * encoder on native code, which no registry serves here): only the members the app calls. It records
 * the microphone with Android's own MediaRecorder into the given file, as AAC in an ADTS stream (Android
 * has no MP3 encoder; its MediaPlayer plays the file whatever it is called).
 */
public class Mp3Recorder {

	private MediaRecorder recorder;

	public void startRecording(String filePath) throws IOException {
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setOutputFile(filePath);
		recorder.prepare();
		recorder.start();
	}

	public void stopRecording() {
		if (recorder != null) {
			try {
				recorder.stop();
			} finally {
				recorder.release();
				recorder = null;
			}
		}
	}
}
