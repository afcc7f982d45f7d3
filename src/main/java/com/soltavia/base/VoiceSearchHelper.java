/*
 * Wraps a speech recogniser dialog for voice search. The constructor creates the dialog, logs in
 * with the app id and installs a listener, and startListening clears earlier results and shows the
 * dialog. Recognised fragments are filtered and collected across onResults calls; on the last
 * batch they are listed in a choice dialog, and the picked text goes to the ResultCallback. The
 * results list is the same object the adapter displays, and it is cleared only by the next
 * startListening.
 */
package com.soltavia.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solmevia.utility.AnalyticsHelper;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechListener;
import com.iflytek.speech.SpeechUser;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.soltavia.lite.R;

import java.util.ArrayList;

public class VoiceSearchHelper {

	private static final String appId = "YOUR_IFLYTEK_APP_ID";
	private static final String GRAMMAR_ID = "grammar_id";
	private RecognizerDialog recognizerDialog = null;
	private RecognizerDialogListener dialogListener =  null;
	private Activity activity = null;
	private ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
	private ResultCallback resultCallback = null;
	public interface ResultCallback {
		public void onResult(String text);
	}
	
	public VoiceSearchHelper(Activity activity) {
		this.activity = activity;
		initRecognizer();
	}
	
	public void setResultCallback(ResultCallback cb) {
		this.resultCallback = cb;
	}
	
	public void initRecognizer() {
		this.recognizerDialog = new RecognizerDialog(this.activity, "appid=" + appId);
		
		//login with specified application id 
		SpeechUser.getUser().login(activity, null, null, "appid=" + appId, speechListener);
		
		this.dialogListener = new RecognizerDialogListener() {
			public void onEnd(SpeechError error) { }

			public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
				for (int i = 0; i < results.size(); i++) {
					RecognizerResult result = results.get(i);

					// Drops fragments that are blank or consist only of the full-width period, and
					// strips periods from the rest; kept results have their text field rewritten
					// in place.
					if (!result.text.trim().equals("") && !result.text.trim().equals("。")) {
						result.text = result.text.replace("。", "");
						VoiceSearchHelper.this.results.add(result);
					}
				}

				// Only the batch flagged isLast opens the choice dialog; if nothing survived
				// filtering, a toast is shown instead.
				if (isLast) {
					// show results
					if (VoiceSearchHelper.this.results != null &&
							VoiceSearchHelper.this.results.size() > 0) {
						showResults(VoiceSearchHelper.this.results);
					} else {
						SoltaviaUtils.showToast("暂时无法听懂你的意思", 10);
					}
				}
			}
		};

		this.recognizerDialog.setListener(this.dialogListener);
		this.recognizerDialog.setEngine("sms", "vad_bos=3000,vad_eos=1800", null);
	}
	
	private SpeechListener speechListener = new SpeechListener(){
		@Override
		public void onData(byte[] data) {
		}

		@Override
		public void onEnd(SpeechError error) {
		}

		@Override
		public void onEvent(int eventType, Bundle params) {
		}
	};
	
	public void startListening() {
		// clear all old results
		results.clear();
		recognizerDialog.show();
	}
	
	public void showResults(ArrayList<RecognizerResult> results) {
		
		View resultView = this.activity
				.getLayoutInflater().inflate(
						R.layout.voice_recognize_result_dialog, null);

		ListView dialogList = (ListView) resultView
				.findViewById(R.id.dialog_list);

		ResultAdapter adapter = new ResultAdapter();
		adapter.setResults(results);

		dialogList.setAdapter(adapter);
		dialogList.setOnItemClickListener(adapter);
		Dialog dialog = new Dialog(this.activity, R.style.dialog);
		// The dialog is 80% of the width returned by getScreenWidthMinus with 0, for example 480
		// px gives 384 px, and its height wraps the content.
		int dialogWidth = (int) (SoltaviaUtils.getScreenWidthMinus(this.activity, 0) * 0.8f);
		dialog.setContentView(resultView, new LinearLayout.LayoutParams(dialogWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		dialog.setCancelable(true);
		dialog.show();
		// The dialog is handed to the adapter so that tapping an item can dismiss it.
		adapter.setDialog(dialog);
	}

	
	public class ResultAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

		private ArrayList<RecognizerResult> results;
		private Dialog dialog;
		
		private void setResults(ArrayList<RecognizerResult> results) {
			this.results = results;
		}
		
		private void setDialog(Dialog dialog) {
			this.dialog = dialog;
		}
		
		public int getCount() {
			return this.results == null ? 0 : this.results.size();
		}

		public Object getItem(int position) {
			// Returns the text rather than the result object; getView and onItemClick both cast it
			// to String.
			return this.results == null || this.results.size() == 0 ? null :
				this.results.get(position).text;
		}

		/**
		 * Every row reports id 0.
		 */
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv;
			// Rows are recycled: the TextView is kept as the view's tag, so findViewById runs once
			// per inflated row.
			if (convertView == null) {
				convertView = activity
						.getLayoutInflater()
						.inflate(
								R.layout.voice_recognize_result_dialog_listarray,
								null);
				tv = (TextView) convertView.findViewById(R.id.result_text);
				convertView.setTag(tv);
			} else {
				tv = (TextView) convertView.getTag();
			}
			
			tv.setText((String)getItem(position));
			
			return convertView;
		}

		/**
		 * Dismisses the dialog first, then records a VoiceSearch analytics event and forwards the
		 * text to the callback when the text is non-null; with no callback set, only the event is
		 * recorded.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) { 
			dialog.dismiss();
			
			// get the result and send it back;
			String result = (String)getItem(position);
			
			if (result != null) {
				AnalyticsHelper.onEvent(activity, "VoiceSearch");
				
				if (resultCallback!= null) {
					resultCallback.onResult(result);
				}
			}
		}
	}
}
