/*
 * Declares the callbacks the view side receives; in the shown code GroupsPresenter calls only
 * onVoiceLoading, onVoicePlaying, onVoiceStopped and onVoiceReset. For one playVoice call the view
 * sees onVoiceLoading, then either onVoicePlaying followed by onVoiceStopped, or onVoiceStopped
 * alone, and onVoiceReset takes the place of the stop when the item is cut short.
 */
package com.soltavia.base;

import com.soltavia.content.UploadFileResultContent;

/**
 * The view side of GroupsPresenter: the task form and the task detail page. key is the object the
 * view passed to the presenter with the voice item (GroupsPresenter.playVoice); it comes back in
 * the callbacks about that item.
 */
public interface JobDetailView {

	void onVoiceSelected(Object key);

	void onVoiceCancelled(Object key);

	Object onVoiceCreated(String path, int progress, int max);

	void onVoiceResumed(Object key);

	void onVoicePaused(Object key);

	/** The voice is being fetched or prepared. */
	void onVoiceLoading(Object key);

	/** Playback ended, or the voice could not be fetched or played. */
	void onVoiceStopped(Object key);

	/** Playback has started. */
	void onVoicePlaying(Object key);

	void onVoiceProgress(Object key, int percent);

	/** Loading or playback was stopped before its end (another voice started, or the screen paused). */
	void onVoiceReset(Object key);

	void onUploadResult(Object key, UploadFileResultContent result, String serverUrl);
}
