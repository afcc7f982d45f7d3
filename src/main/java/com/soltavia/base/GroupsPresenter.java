/*
 * playVoice is the only entry point: it stops whatever is running, records the key, tells the view
 * the item is loading, and then either downloads the file in a background task or goes straight to
 * startPlayer. currentKey marks which request is still wanted; stopVoice clears it, so a download
 * that finishes later sees a different key and drops its result. attachView must be called before
 * playVoice, since every step reports to the view.
 */
package com.soltavia.base;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import java.io.File;

/**
 * Presenter of the task form and the task detail page: plays a task's voice attachments. One
 * voice plays at a time; the view hears through JobDetailView when an item is loading, playing,
 * and back to idle.
 */
public class GroupsPresenter {

	private JobDetailView view;
	private MediaPlayer player = null;
	// The item that is loading or playing, null when none is.
	private Object currentKey = null;

	/**
	 * activity is the screen the view belongs to; playing needs nothing from it.
	 */
	public GroupsPresenter(Activity activity) {
	}

	public void attachView(JobDetailView view) {
		this.view = view;
	}

	public void onCreate(Bundle savedInstanceState, View root) {
	}

	public void onResume() {
	}

	/**
	 * Leaving the screen stops the voice.
	 */
	public void onPause() {
		stopVoice();
	}

	/**
	 * Plays the voice at path, a local file or an http URL (downloaded to the audio cache first).
	 * Whatever was loading or playing is stopped first.
	 */
	public void playVoice(String path, Object key) {
		// Stopping first means the old key's onVoiceReset comes before this key's onVoiceLoading.
		stopVoice();
		currentKey = key;
		view.onVoiceLoading(key);
		if (SoltaviaUtils.isHttpUrl(path)) {
			new VoiceDownloadTask(path, key).execute();
		} else {
			startPlayer(path, key);
		}
	}

	private void startPlayer(String path, final Object key) {
		final MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(path);
			// MediaPlayer.prepare runs synchronously on the calling thread; a bad file or source
			// lands in the catch, which frees the player and reports the item as stopped, not
			// reset.
			mp.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			mp.release();
			currentKey = null;
			view.onVoiceStopped(key);
			return;
		}
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer m) {
				// Clears the shared state only if this player is still the current one, so a newer
				// voice's state is left alone.
				if (player == mp) {
					player = null;
					currentKey = null;
				}
				mp.release();
				view.onVoiceStopped(key);
			}
		});
		// player is set before start, so any stopVoice from here on stops this playback.
		player = mp;
		mp.start();
		view.onVoicePlaying(key);
	}

	private void stopVoice() {
		// The key is taken and cleared before the view hears of it, so onVoiceReset fires at most
		// once per request, and not at all when nothing was loading or playing.
		Object key = currentKey;
		currentKey = null;
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		if (key != null) {
			view.onVoiceReset(key);
		}
	}

	private class VoiceDownloadTask extends AsyncTask<Void, Void, File> {

		private String url;
		private Object key;

		VoiceDownloadTask(String url, Object key) {
			this.url = url;
			this.key = key;
		}

		@Override
		protected File doInBackground(Void... params) {
			return SoltaviaUtils.getOrDownloadFile(url);
		}

		@Override
		protected void onPostExecute(File file) {
			// Stopped, or another voice started, while this one was downloading.
			if (currentKey != key) {
				return;
			}
			// A null file means the download failed; the view gets onVoiceStopped, just as it does
			// for a file that will not play.
			if (file == null) {
				currentKey = null;
				view.onVoiceStopped(key);
			} else {
				startPlayer(file.getAbsolutePath(), key);
			}
		}
	}
}
