/*
 * Stand-in for the speech-scoring SDK's engine and its microphone. No recognition, no network.
 * The microphone is the 16 kHz 16-bit mono WAV named by System property "aispeech.mic" (silence
 * when unset), played from its start at each recording. The overall score (0..100) is the share
 * of voiced samples heard.
 */
package com.lanvatia.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.lanvatia.core.listeners.AiSpeechEngineListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONObject;

public class AiSpeechEngine {
	private static final int RATE = 16000;
	private static final int VOICED = 500; // |sample| above this counts as voice

	private Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaPlayer mPlayer = new MediaPlayer();
	private AiSpeechEngineListener mListener;
	private boolean mInitialized;
	private boolean mReplaying;
	private String mRecordId; // the recording running, null when none
	private volatile boolean mStop;
	private String mLastWav;
	private int mCount;

	public AiSpeechEngine(Context context) {
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mReplaying = false;
				mListener.onFinishReplaying(AiSpeechEngine.this, 0);
			}
		});
	}

	/** False when "aispeech.mic" names a file that does not exist. */
	public boolean init() {
		String mic = System.getProperty("aispeech.mic");
		mInitialized = mic == null || new File(mic).exists();
		return mInitialized;
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public void setAiSpeechEngineListener(AiSpeechEngineListener listener) {
		mListener = listener;
	}

	public boolean isInitialized() {
		return mInitialized;
	}

	public synchronized boolean isRecording() {
		return mRecordId != null;
	}

	public boolean isReplaying() {
		return mReplaying;
	}

	public MediaPlayer getMediaPlayer() {
		return mPlayer;
	}

	/** Records into dir/ID.wav for at most seconds; returns ID, or null when it cannot start. */
	public synchronized String startRecord(String dir, boolean b, final float seconds, JSONObject cfg) {
		if (!mInitialized || mRecordId != null) {
			return null;
		}
		final String id = "record" + (++mCount);
		final File wav = new File(dir, id + ".wav");
		mRecordId = id;
		mStop = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				record(id, wav, seconds);
			}
		}).start();
		return id;
	}

	/** Ends the recording now (reason 1); the result follows. */
	public void stop() {
		mStop = true;
	}

	/** Drops the recording (no result) and stops the replay. */
	public synchronized void reset() {
		mRecordId = null;
		stopReplay();
	}

	public void startReplay() {
		try {
			mPlayer.reset();
			mPlayer.setDataSource(mLastWav);
			mPlayer.prepare();
			mPlayer.start();
			mReplaying = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void stopReplay() {
		if (mReplaying) {
			mPlayer.stop();
			mReplaying = false;
		}
	}

	private synchronized boolean isCurrent(String id) {
		return id.equals(mRecordId);
	}

	private void record(final String id, File wav, float seconds) {
		short[] mic = null;
		String error = null;
		try {
			mic = readMic(System.getProperty("aispeech.mic"));
		} catch (IOException e) {
			error = e.getMessage();
		}
		long start = System.currentTimeMillis();
		float passed = 0;
		while (error == null && !mStop && passed < seconds && isCurrent(id)) {
			final float time = passed;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mListener.onRecording(AiSpeechEngine.this, time);
				}
			});
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			passed = (System.currentTimeMillis() - start) / 1000f;
		}
		final int reason = mStop ? 1 : 0;
		String json;
		if (error == null) {
			// what was heard: the mic from its start, silence after its end
			short[] heard = new short[(int) (Math.min(passed, seconds) * RATE)];
			System.arraycopy(mic, 0, heard, 0, Math.min(mic.length, heard.length));
			int voiced = 0;
			for (short s : heard) {
				if (Math.abs(s) > VOICED) {
					voiced++;
				}
			}
			int overall = heard.length == 0 ? 0 : voiced * 100 / heard.length;
			json = "{\"result\":{\"overall\":" + overall + "}}";
			try {
				writeWav(wav, heard);
				mLastWav = wav.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			json = "{\"errId\":20001,\"error\":" + JSONObject.quote(error) + "}";
		}
		synchronized (this) {
			if (!id.equals(mRecordId)) {
				return; // reset() dropped it
			}
			mRecordId = null;
		}
		final String result = json;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onFinishRecording(AiSpeechEngine.this, reason);
				mListener.onReceiveResponseJson(AiSpeechEngine.this, id, result);
			}
		});
	}

	/** The samples of a 16 kHz 16-bit mono WAV; none when path is null. */
	private static short[] readMic(String path) throws IOException {
		if (path == null) {
			return new short[0];
		}
		RandomAccessFile f = new RandomAccessFile(path, "r");
		byte[] data = new byte[(int) f.length()];
		f.readFully(data);
		f.close();
		ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		if (data.length < 12 || !"RIFF".equals(new String(data, 0, 4))
				|| !"WAVE".equals(new String(data, 8, 4))) {
			throw new IOException("not a WAV file: " + path);
		}
		boolean format = false;
		int pos = 12;
		while (pos + 8 <= data.length) {
			String chunk = new String(data, pos, 4);
			int size = b.getInt(pos + 4);
			pos += 8;
			if ("fmt ".equals(chunk)) {
				format = b.getShort(pos) == 1 && b.getShort(pos + 2) == 1 && b.getInt(pos + 4) == RATE
						&& b.getShort(pos + 14) == 16;
			} else if ("data".equals(chunk) && format) {
				short[] samples = new short[Math.min(size, data.length - pos) / 2];
				b.position(pos);
				b.asShortBuffer().get(samples);
				return samples;
			}
			pos += size + (size & 1);
		}
		throw new IOException("no 16 kHz 16-bit mono audio in " + path);
	}

	private static void writeWav(File file, short[] samples) throws IOException {
		ByteBuffer b = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + samples.length * 2).put("WAVEfmt ".getBytes())
				.putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
				.putShort((short) 2).putShort((short) 16).put("data".getBytes())
				.putInt(samples.length * 2);
		b.asShortBuffer().put(samples);
		FileOutputStream out = new FileOutputStream(file);
		out.write(b.array());
		out.close();
	}
}
