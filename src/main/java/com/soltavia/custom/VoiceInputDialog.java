/*
 * Shows a bottom-anchored, full-width voice input dialog that configures the recognizer and calls
 * startListening as soon as it is built, then switches among four panels (init, speaking, error,
 * recognized) as the interface's callbacks run. While the speaking panel is up, a Handler ticks
 * once per second to update the elapsed-time label and stops listening at 15 seconds. Text chunks
 * pile up in resultBuilder. Byte buffers passed to a(List<byte[]>) are written to a PCM file,
 * wrapped in a WAV header and converted to AMR, and each file path and a duration string are added
 * to the lists. On the last chunk, unless the dialog was cancelled, the text and lists go to the
 * ResultListener and the dialog closes.
 */
package com.soltavia.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.audio.AudioFileConverter;
import com.soltavia.base.AppConstants;
import com.soltavia.base.SoltaviaUtils;
import com.soltavia.lite.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VoiceInputDialog extends Dialog implements cn.yunzhisheng.b.b {
	
	/**
	 * Parallel lists: entry i of durationList belongs to the AMR file at entry i of pathList, and
	 * both are added together only after a conversion completes.
	 */
	private ArrayList<String> pathList ;
	private ArrayList<String> durationList;
	/**
	 * Count carried by the latest timer tick, i.e. whole seconds since the speaking panel
	 * appeared.
	 */
	private int seconds ;
    private String params = "";
    private StringBuilder resultBuilder = new StringBuilder();
	private Activity activity;
    private cn.yunzhisheng.b.a_2 recognizer;
    private LinearLayout speakLayout;
    private RelativeLayout initLayout;
    private RelativeLayout errorLayout;
    private RelativeLayout recognitionLayout;
    private TextView messageText;
    private ResultListener resultListener;
    /**
     * Set on cancel; after that, a final chunk is neither delivered nor followed by dismissal from
     * a(String, boolean).
     */
    private boolean cancelled = false;
    public interface ResultListener {
    	void onResult(String text, ArrayList<String> pathList, ArrayList<String> durationList);
    }
    
	private Window window = null;

    public ResultListener getResultListener() {
		return resultListener;
	}

	public void setResultListener(ResultListener resultListener) {
		this.resultListener = resultListener;
	}

	public VoiceInputDialog(Activity activity, ResultListener resultListener) {
		super(activity, R.style.dialog);
		pathList = new ArrayList<String>();
		durationList  = new ArrayList<String>();
		seconds = 0;
		this.setResultListener(resultListener);
        initDialog(activity);
    }
    
    private void initDialog(Activity activity) {
    	this.activity = activity;
        setContentView(R.layout.dialog_add_voice_content);  // 对话框所要加载的布局文件    	
        window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes(); //获取Window的layoutParams
        window.setGravity(Gravity.BOTTOM);     //底部对齐
        layoutParams.width = SoltaviaUtils.getScreenWidthMinus(this.activity, 0);  //设置为手机一样宽度
        layoutParams.height = SoltaviaUtils.dpToPx(250);
        window.setAttributes(layoutParams);
        bindViews();
        setCancelable(true);
        setCanceledOnTouchOutside(true); //点击dialog的外面就会取消Dialog
        recognizer = new cn.yunzhisheng.b.a_2(this.activity, params);
        recognizer.a("general");
        recognizer.a(this);
        recognizer.a(8000);
        recognizer.a(true);
        startListening();
    }
    
    private void bindViews() {
    	// Cancel, by back key or touch outside, calls stopListening first and only then sets
    	// cancelled.
    	setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                stopListening();
                cancelled = true;
            }
        });

        speakLayout = (LinearLayout) VoiceInputDialog.this.findViewById(R.id.dialog_quick_speak_root);
        initLayout = (RelativeLayout) VoiceInputDialog.this.findViewById(R.id.dialog_quick_init_root);
        errorLayout = (RelativeLayout) VoiceInputDialog.this.findViewById(R.id.dialog_quick_error_root);
        recognitionLayout = (RelativeLayout) VoiceInputDialog.this.findViewById(R.id.dialog_quick_recognition_root);
        messageText =(TextView) VoiceInputDialog.this.findViewById(R.id.dialog_quick_voice_msg);
    }

    private void startListening() {
    	// Clears text from an earlier session so the appended chunks start fresh.
    	resultBuilder.delete(0, resultBuilder.length());
        recognizer.a();
        showInitView();
    }

    private void stopListening() {
        recognizer.b();
        showRecognizedView();
    }
    
    private void showErrorView() {
    	initLayout.setVisibility(View.INVISIBLE);
    	speakLayout.setVisibility(View.INVISIBLE);
    	errorLayout.setVisibility(View.VISIBLE);
    	recognitionLayout.setVisibility(View.INVISIBLE);
    }
    
    private void hideAllViews() {
    	initLayout.setVisibility(View.INVISIBLE);
    	speakLayout.setVisibility(View.INVISIBLE);
    	errorLayout.setVisibility(View.INVISIBLE);
    	recognitionLayout.setVisibility(View.INVISIBLE);
    }

    private void showRecognizedView() {
    	// Removes pending timer ticks, so leaving the speaking panel stops the counter.
    	handler.removeMessages(0);
    	initLayout.setVisibility(View.INVISIBLE);
    	speakLayout.setVisibility(View.INVISIBLE);
    	errorLayout.setVisibility(View.INVISIBLE);
    	recognitionLayout.setVisibility(View.VISIBLE);
    }
    
    private void showInitView() {
    	initLayout.setVisibility(View.VISIBLE);
    	speakLayout.setVisibility(View.INVISIBLE);
    	errorLayout.setVisibility(View.INVISIBLE);
    	recognitionLayout.setVisibility(View.INVISIBLE);
    }
    
    private void showSpeakView() {
    	initLayout.setVisibility(View.INVISIBLE);
    	speakLayout.setVisibility(View.VISIBLE);
    	errorLayout.setVisibility(View.INVISIBLE);
    	recognitionLayout.setVisibility(View.INVISIBLE);
    	// Shows 0 seconds and queues the first tick, carrying 1, for one second later.
    	updateTimer(0);
    	seconds = 0;
    	Message msg = handler.obtainMessage();
        msg.what = 0;
        msg.arg1 = 1;
        handler.sendMessageDelayed(msg, 1000);
    }

    private void updateTimer(int time) {
        messageText.setText("" + time + "\"");
        // Reaching 15 stops listening; e.g. the tick carrying 15 shows 15" and then removes the
        // tick already queued for 16.
        if (time >= 15) {
            stopListening();
        }
    }
    
	@Override
	public void a() {
        showSpeakView();
	}

	@Override
	public void a(String result, boolean isLast) {
        // Every chunk is appended, including ones after cancel, but only a last chunk without
        // cancel is delivered.
        resultBuilder.append(result);
        if (isLast && !cancelled) {
            String text = resultBuilder.toString().trim();
            // Delivered when there is recognized text or at least one saved recording; an empty
            // result with no audio closes the dialog without calling the listener.
            if(!"".equals(text) || !pathList.isEmpty()) {
            	if (resultListener != null)
            		resultListener.onResult(text, pathList, durationList);
            }
            VoiceInputDialog.this.dismiss();
    	}
	}

	@Override
	public void a(int value) {

	}

	@Override
	public void b() {
        stopListening();
	}

	@Override
	public void a(cn.yunzhisheng.a.b error) {
		// With a null error, showRecognizedView stops the timer and hideAllViews then leaves every
		// panel hidden.
		if (error != null) {
            showErrorView();
        } else {
            showRecognizedView();
            hideAllViews();
        }
	}

	@Override
	public void b(cn.yunzhisheng.a.b error) {
	}

	@Override
	public void a(List<byte[]> recordingData) {
		Log.v("", "pro->recordingData=" + recordingData.size());
		// The PCM, WAV and AMR files share one timestamped base name and differ only in extension.
		String path = AppConstants.AUDIO_DIR_PATH + System.currentTimeMillis() + ".pcm";
		try {
			File file = new File(path);
			file.createNewFile();
			FileOutputStream stream= new FileOutputStream(file);
			for (int i = 0; i < recordingData.size(); i++) {
				int len = recordingData.get(i).length;
				// keep the first two bytes of every four-byte frame
				for (int j = 0; j+2<len; j+=4) {
					stream.write(recordingData.get(i),j,2);
				}
			}
			stream.close();
			
			String wavPath = path.replace(".pcm", ".wav");
			convertPcmToWav(path, wavPath);
			String amrPath = path.replace(".pcm", ".amr");
			AudioFileConverter.convert(wavPath, amrPath);
			
			pathList.add(amrPath);
			// The string is seconds followed by the character 1, e.g. 7 seconds gives "71".
			durationList.add("" + seconds + "" + "1");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads the PCM file twice: the first pass only counts bytes, because the 44-byte header
	 * written before the samples must already hold the data size.
	 */
	private void convertPcmToWav(final String pcmPath, final String wavPath) throws Exception {
		final long totalAudioLen;
		final long totalDataLen;
		
		FileInputStream in = new FileInputStream(pcmPath);
		FileOutputStream out = new FileOutputStream(wavPath);
		byte[] data = new byte[4096];
		int len = in.read(data);
		long totalLen = 0;
		while (len != -1) {
			totalLen += len;
			len = in.read(data);
		}
		in.close();
		totalAudioLen = totalLen;
		// 36 is the header's 44 bytes minus the 8 bytes of the RIFF id and chunkSize field; e.g.
		// 16000 data bytes give chunkSize 16036.
		totalDataLen = totalAudioLen + 36;		
		
		// convert pcm to wav
		WavHeader header = new WavHeader();
		header.chunkSize = (int) totalDataLen;
		header.fmtSize = 16;
		header.audioFormat = 1;
		header.channels = 1;
		header.bitsPerSample = 16;
        header.sampleRate = 8000;
		// Mono 16-bit at 8000 Hz gives blockAlign 1*16/8 = 2 bytes and byteRate 2*8000 = 16000
		// bytes per second.
		header.blockAlign = (short) (header.channels * header.bitsPerSample / 8);
		header.byteRate = header.blockAlign * header.sampleRate;
		header.dataSize = (int) totalAudioLen;
		
		byte[] head = header.toBytes();
		// The assert only runs when assertions are enabled; the fields add up to 44 bytes: four
		// 4-byte ids, five 4-byte ints and four 2-byte shorts.
		assert head.length == 44;

		out.write(head, 0, head.length);

		in = new FileInputStream(pcmPath);
		len = in.read(data);
		while (len != -1) {
			out.write(data, 0, len);
			len = in.read(data);
		}
		in.close();
		out.close();
		System.out.println("Convert OK!");
	}
	/**
	 * toBytes writes the fields in their declared order, with multi-byte numbers little-endian as
	 * the WAV format requires.
	 */
	public class WavHeader {
		/* RIFF Chunk Descriptor */
		public final char[] riffId = new char[]{'R', 'I', 'F', 'F'};
		public int chunkSize;
		public char[] waveId = new char[]{'W', 'A', 'V', 'E'};
		/* "fmt " sub-chunk */
		public char[] fmtId = new char[]{'f', 'm', 't', ' '};
		public int fmtSize;
		public short audioFormat;
		public short channels;
		public int sampleRate;
		public int byteRate;
		public short blockAlign;
		public short bitsPerSample;
		/* "data" sub-chunk */
		public char[] dataId = new char[]{'d', 'a', 't', 'a'};
		public int dataSize;
		public byte[] toBytes() throws IOException {
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			writeChars(header, riffId);
			writeInt(header, chunkSize);
			writeChars(header, waveId);
			writeChars(header, fmtId);
			writeInt(header, fmtSize);
			writeShort(header, audioFormat);
			writeShort(header, channels);
			writeInt(header, sampleRate);
			writeInt(header, byteRate);
			writeShort(header, blockAlign);
			writeShort(header, bitsPerSample);
			writeChars(header, dataId);
			writeInt(header, dataSize);
			header.flush();
			byte[] result = header.toByteArray();
			header.close();
			return result;
		}
		private void writeInt(ByteArrayOutputStream header, int value) throws IOException {
			byte[] valueBytes = new byte[4];
			// Shifting left and then arithmetically right by 24 isolates one byte, and the lowest
			// byte goes into index 0; e.g. 16000 (0x3E80) becomes 80 3E 00 00.
			valueBytes[3] = (byte) (value >> 24);
			valueBytes[2] = (byte) (value << 8 >> 24);
			valueBytes[1] = (byte) (value << 16 >> 24);
			valueBytes[0] = (byte) (value << 24 >> 24);
			header.write(valueBytes);
		}
		private void writeShort(ByteArrayOutputStream header, int i) throws IOException {
			byte[] valueBytes = new byte[2];
			// Same scheme for the low two bytes only; e.g. 2 becomes 02 00.
			valueBytes[1] = (byte) (i << 16 >> 24);
			valueBytes[0] = (byte) (i << 24 >> 24);
			header.write(valueBytes);
		}
		private void writeChars(ByteArrayOutputStream header, char[] chars) {
			for (int i = 0; i < chars.length; ++i) {
				// Each char is written as its low byte, which is enough for these ASCII ids.
				header.write((int) chars[i]);
			}
		}
	}
	
    /**
     * Created on the thread that builds the dialog, as a field initializer that runs before the
     * constructor body, so it exists before initDialog reaches showSpeakView or
     * showRecognizedView.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each tick queues the next with arg1 one higher and stores its own count in seconds;
			// the chain ends only when showRecognizedView removes the what-0 messages.
			Message next = handler.obtainMessage();
	        next.what = 0;
	        next.arg1 = msg.arg1 + 1;
	        seconds = msg.arg1;
	        handler.sendMessageDelayed(next, 1000);
	        // After the next tick is posted, so that the stop at 15 seconds removes it.
			updateTimer(msg.arg1);
		}
	};

}
