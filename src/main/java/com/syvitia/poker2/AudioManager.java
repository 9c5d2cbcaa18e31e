package com.syvitia.poker2;

import android.media.MediaRecorder;

import java.io.File;
import java.util.UUID;

/**
 * Records voice chat from the microphone into a new file of the directory set by setDir.
 */
public class AudioManager {

	private static AudioManager s_Instance = null;

	private MediaRecorder m_Recorder = null;
	private String m_strDir = null;
	private String m_strCurrFile = null;
	private AudioStateListener m_Listener = null;

	public interface AudioStateListener {
		void wellPrepared(boolean ok, String file);
	}

	public static synchronized AudioManager getInstance() {
		if (s_Instance == null) {
			s_Instance = new AudioManager();
		}
		return s_Instance;
	}

	public void setDir(String dir) {
		m_strDir = dir;
	}

	public void setOnAudioStateListener(AudioStateListener listener) {
		m_Listener = listener;
	}

	/**
	 * Starts recording into a new file and reports on the listener: true once recording has
	 * started, false when the recorder could not start. Either way the report names the file.
	 */
	public void prepareAudio() {
		// a recording still running is stopped and kept
		release();

		m_strCurrFile = createNewFile().getAbsolutePath();
		boolean bResult = false;
		m_Recorder = new MediaRecorder();
		try {
			m_Recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			m_Recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			m_Recorder.setOutputFile(m_strCurrFile);
			m_Recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			m_Recorder.prepare();
			m_Recorder.start();
			bResult = true;
		} catch (Exception e) {
			e.printStackTrace();
			m_Recorder.release();
			m_Recorder = null;
		}

		if (m_Listener != null) {
			m_Listener.wellPrepared(bResult, m_strCurrFile);
		}
	}

	/**
	 * Stops the recording and deletes its file.
	 */
	public void cancel() {
		release();
		if (m_strCurrFile != null) {
			new File(m_strCurrFile).delete();
			m_strCurrFile = null;
		}
	}

	/**
	 * Stops the recording and keeps its file.
	 */
	public void release() {
		if (m_Recorder != null) {
			MediaRecorder recorder = m_Recorder;
			m_Recorder = null;
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// stop throws when nothing has been recorded yet
				e.printStackTrace();
			}
			recorder.release();
		}
	}

	/**
	 * Returns a new file name in the directory, which is created if missing. The file itself is
	 * not created.
	 */
	public File createNewFile() {
		File dir = new File(m_strDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, UUID.randomUUID().toString() + ".amr");
	}
}
