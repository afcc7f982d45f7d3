/*
 * Drives the create-task form through voice and picture capture, then saves it and reads the
 * stored task back through AddTaskTest.jobs to check its text, reminders and attachments. Voice
 * input is fed by calling the static deliver hook with a text and the PCM frames from frames(),
 * and saved recordings are opened with the JVM's WAV reader. Camera capture needs MediaScan
 * registered under the media authority before the form is built. Photo files are written with
 * writePhoto before each result is delivered, so the form finds them on disk.
 */
package com.soltavia.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.soltavia.activity.CreateTaskActvity;
import com.soltavia.base.AppConstants;
import com.soltavia.content.JobDetailContent;
import com.soltavia.custom.VoiceInputDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/** Voice and photo become tasks from the add form. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    /**
     * Builds two identical 400-byte frames, 800 bytes in all. With two bytes kept of every four,
     * 400 bytes remain, which is the 2 * 100 = 200 sixteen-bit mono frames that assertPlayableWav
     * expects.
     */
    static List<byte[]> frames() {
        byte[] frame = new byte[400];
        // The cast wraps, so the bytes run 0..127, then -128..-1, then 0.. again; the same array
        // object fills both list entries.
        for (int i = 0; i < frame.length; i++) frame[i] = (byte) i;
        return Arrays.asList(frame, frame);
    }

    /** The JVM's own WAV reader takes the attachment: 8 kHz 16-bit mono PCM, two bytes kept of every four. */
    static void assertPlayableWav(String path) throws Exception {
        // Throws if the file is not a format the JVM reader recognises, so an attachment that is
        // not real WAV fails here even though its name ends in .amr.
        AudioInputStream wav = AudioSystem.getAudioInputStream(new File(path));
        assertEquals(8000f, wav.getFormat().getSampleRate(), 0f);
        assertEquals(16, wav.getFormat().getSampleSizeInBits());
        assertEquals(1, wav.getFormat().getChannels());
        assertEquals(2 * 100, wav.getFrameLength());
        // Closes the stream so the file handle is not left open for the rest of the run.
        wav.close();
    }

    /**
     * For a file:// camera output the platform has the media provider scan the file and hands the
     * camera the Uri it answers (Intent.migrateExtraStreamToClipData); Robolectric's fake provider
     * has no scan call, so this one answers with the file's own Uri.
     */
    public static class MediaScan extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Ignores the method name and extras and treats arg as a file path, answering with that
         * file's own Uri under EXTRA_STREAM.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        /**
         * Every other provider operation is inert: queries, types and inserts give null, and
         * deletes and updates report zero rows.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Backs out of the voice dialog, then the recogniser's late result for what was said arrives. */
    static void cancelVoiceThenDeliver(String text) {
        // Backing out cancels the voice dialog; the idle that follows runs the cancellation's
        // queued main-looper work before the late result arrives.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The hook must still return true after the dialog is gone; the caller then asserts the
        // form text did not change.
        assertTrue(cn.yunzhisheng.b.a_2.deliver(text, frames()));
        // Idles again so anything the late result posted has run before the caller reads the text
        // box.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void writePhoto(String path) throws Exception {
        // Creates the folder first, because a camera output or picked-file path may point into a
        // directory that does not exist yet.
        new File(path).getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(path);
        // A blank 800x600 bitmap compressed at quality 90 gives a real JPEG file for the form to
        // read back.
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    static void assertCompressedJpeg(String path) throws Exception {
        // The stored path must sit in IMAGE_DIR_PATH with the temp_upload prefix and a .jpg
        // suffix, so a gallery file kept under its own name, such as picked.jpg, fails this check.
        assertTrue(path, path.startsWith(AppConstants.IMAGE_DIR_PATH + "temp_upload") && path.endsWith(".jpg"));
        byte[] b = new byte[3];
        RandomAccessFile f = new RandomAccessFile(path, "r");
        f.readFully(b);
        f.close();
        // The first three bytes must be FF D8 FF: the JPEG start-of-image marker followed by the
        // first byte of the next marker.
        assertArrayEquals(new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff}, b);
    }

    @Test
    public void formVoiceAppendsTextSetsDeadlineAndAttachesTheRecording() throws Exception {
        // setup() takes the activity through create, start, resume and becoming visible, so its
        // views can be clicked at once.
        CreateTaskActvity form = Robolectric.buildActivity(CreateTaskActvity.class).setup().get();
        ((EditText) form.findViewById(R.id.create_job_content)).setText("记得");
        form.findViewById(R.id.create_job_voice_btn).performClick();
        // The recognised text is appended after what was already typed, giving the prefix followed
        // by the spoken sentence.
        assertTrue(cn.yunzhisheng.b.a_2.deliver("明天下午3点开会", frames()));
        assertEquals("记得明天下午3点开会", ((EditText) form.findViewById(R.id.create_job_content)).getText().toString());
        form.findViewById(R.id.create_job_voice_btn).performClick();
        // A second voice session is cancelled and then receives a late result, which must leave
        // the text as it was.
        cancelVoiceThenDeliver("算了");
        assertEquals("记得明天下午3点开会", ((EditText) form.findViewById(R.id.create_job_content)).getText().toString());
        // The title bar's right button saves the task; the idle runs the save's posted work before
        // the store is read.
        form.findViewById(R.id.groups_titlebar_right_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The first task that AddTaskTest.jobs returns for the final text is the one this test
        // saved.
        JobDetailContent job = AddTaskTest.jobs("记得明天下午3点开会").get(0);
        // The task's reminder list must have exactly the string form [5].
        assertEquals("[5]", job.getNotice_set().toString());
        assertEquals(1, job.getResource().size());
        // One recording is attached; its name must end in .amr while its contents parse as WAV
        // with the format checked below.
        assertTrue(job.getResource().get(0).endsWith(".amr"));
        assertPlayableWav(job.getResource().get(0));
    }

    /** Speech that runs on stops the clock at 15 seconds; the clock then stands still. */
    @Test
    public void voiceClockStopsAtFifteenSeconds() {
        CreateTaskActvity form = Robolectric.buildActivity(CreateTaskActvity.class).setup().get();
        form.findViewById(R.id.create_job_voice_btn).performClick();
        VoiceInputDialog voice = (VoiceInputDialog) ShadowDialog.getLatestDialog();
        // After a() is called, the looper runs 20 seconds, 5 past the cap, so the label must show
        // 15 followed by the seconds mark, not 20.
        voice.a();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("15\"", ((TextView) voice.findViewById(R.id.dialog_quick_voice_msg)).getText().toString());
        // A result with null frames must still be accepted once the clock has stopped.
        assertTrue(cn.yunzhisheng.b.a_2.deliver("开会", null));
    }

    @Test
    public void formCameraAndGalleryPicturesAreAttachedAsJpegs() throws Exception {
        // Registered before the form is built, so the camera flow's media scan call reaches
        // MediaScan instead of Robolectric's provider.
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
        CreateTaskActvity form = Robolectric.buildActivity(CreateTaskActvity.class).setup().get();
        form.findViewById(R.id.create_job_pic_btn).performClick();
        // Item 0 of the picture dialog starts the camera; item 1 below starts the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo is written where EXTRA_OUTPUT points before the result comes back, as a real
        // camera would have done.
        writePhoto(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Result data is null, so the form has to use the output file it chose itself.
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);

        String picked = AppConstants.IMAGE_DIR_PATH + "picked.jpg";
        writePhoto(picked);
        form.findViewById(R.id.create_job_pic_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // The gallery result carries the picked file's Uri as its data.
        shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picked))));

        form.findViewById(R.id.groups_titlebar_right_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No text was typed, so the task is looked up by an empty content string.
        JobDetailContent job = AddTaskTest.jobs("").get(0);
        // Both pictures are attached in the order taken: the camera photo first, then the gallery
        // pick.
        assertEquals(2, job.getResource().size());
        assertCompressedJpeg(job.getResource().get(0));
        assertCompressedJpeg(job.getResource().get(1));
    }
}
