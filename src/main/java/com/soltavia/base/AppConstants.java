/*
 * Defines the app's shared constants and builds its storage layout. The constants cover request
 * codes, Intent extra keys, message, status, priority and cycle codes, and absolute paths on
 * external storage, which are fixed when the class loads. createAppDirs creates the folder tree
 * under ROOT_DIR plus a camera folder and a notifications folder. When a sound file is missing, it
 * copies the two bundled notification sounds from assets, registers each with the media store and
 * saves the resulting URI through AppSettings. getPriorityLabel turns a priority code into a
 * display label through a static table.
 */
package com.soltavia.base;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.soltavia.activity.IKanApplication;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

public class AppConstants
{
    /**
     * These request codes let one result handler tell apart the screens it started, so each value
     * must differ from any other request code used with it. REQUEST_CODE_UPLOAD below is 0x66,
     * which is 102 in decimal, and does not clash with 20, 21 or 30.
     */
    public static final int REQUEST_PHOTO_PICK          = 20;
    public static final int REQUEST_CAMERA_CAPTURE      = 30;
    public static final int REQUEST_GALLERY_PICK        = 21;
    public static final String IMAGE_MIME_TYPE          = "image/*";

    /**
     * TYPE_TEXT and TYPE_VOICE hold the same strings as TEXT_TYPE, VOICE_TYPE and the QUICK_TYPE_*
     * pair, and TYPE_PICTURE equals PIC_TYPE. A string comparison against any of them therefore
     * matches the others too.
     */
    public static final String  TYPE_TEXT               = "text";
    public static final String  TYPE_VOICE              = "voice";
    public static final String  TYPE_PICTURE            = "pic";
    public static final String  TYPE_FILES              = "files";

    /**
     * Sender and receiver pass the string value, not the field name, as the Intent extra name.
     * Both sides must use the same constant. For example, REGISTER_LOGIN_NAME_KEY carries the
     * value "REGISTER_LOGINNAME_NAME".
     */
    public static final String  REGISTER_PERSON_NICKNAME_KEY          = "REGISTER_PERSON_NICKNAME";
    public static final String  REGISTER_PERSON_NAME_KEY             = "REGISTER_PERSON_NAME";
    public static final String  REGISTER_LOGIN_NAME_KEY             = "REGISTER_LOGINNAME_NAME";
    public static final String  JOB_TIME_KEY                        = "INTENT_JOB_TIME_KEY";
    public static final String  JOB_REMIND_KEY                      = "INTENT_JOB_REMIND_KEY";
    public static final String  JOB_CYCLE_KEY                       = "INTENT_JOB_CYCLE_KEY";
    public static final String  JOB_END_DATE_KEY                    = "INTENT_JOB_END_DATE_KEY";
    public static final String  JOB_PROJECT_KEY                     = "INTENT_JOB_PROJECT_KEY";
    public static final String ALARM_LAUNCH_KEY                     ="INTENT_ALARM_LAUNCH_KEY";
    public static final String SHOW_COMMENT_KEY                     ="INTENT_SHOW_COMMENT_KEY";
    public static final String SCORE_COMMENT_KEY                     ="INTENT_SCORE_COMMENT_KEY";
    public static final String FRIEND_MANAGE_TAB_KEY                     ="INTENT_FRIEND_MANAGE_TAB_KEY";
    public static final String FRIEND_SEARCH_KEY                     ="INTENT_FRIEND_SEARCH_KEY";
    public static final String CHOOSE_PHOTO_KEY                     ="INTENT_CHOOSE_PHOTO_KEY";
    public static final String SEARCH_ONLY_PIC_KEY                     ="INTENT_SEARCH_ONLY_PIC_KEY";
    public static final String CAMERA_TYPE_KEY                     ="INTENT_CAMERA_TYPE_KEY";
    public static final String SEND_QUICK_TYPE_KEY                     ="INTENT_SEND_QUICK_TYPE_KEY";
    public static final String TOMATO_START_TIME_KEY                     ="INTENT_TOMATO_START_TIME_KEY";




    /**
     * Each int in these groups is named after its own value, so the name tells nothing beyond the
     * number. Changing a value here would leave the name and the value disagreeing for every
     * caller.
     */
    public static final int OPTION_ONE                              = 1;
    public static final int OPTION_THREE                            = 3;
    public static final int OPTION_FOUR                             = 4;
    public static final int OPTION_FIVE                             = 5;
    public static final int OPTION_SIX                              = 6;
    public static final int OPTION_SEVEN                            = 7;
    public static final int OPTION_ZERO                             = 0;
    public static final int CODE_TWENTY_ONE                         = 21;
    public static final int CODE_TWENTY_TWO                         = 22;
    public static final int CODE_TWENTY_THREE                       = 23;
    public static final int CODE_TWENTY_FOUR                        = 24;
    public static final int CODE_TWENTY_FIVE                        = 25;
    public static final int CODE_TWENTY_SIX                         = 26;

    /**
     * STATE_ONE, LEVEL_ONE and OPTION_ONE all equal 1, and several other values repeat across
     * groups. A stored int alone cannot show which group it came from.
     */
    public static final int STATE_ONE                             = 1 ;
    public static final int STATE_TWO                             = 2 ;
    public static final int STATE_FOUR                            = 4 ;
    public static final int STATE_FIVE                            = 5 ;
    public static final int STATE_SIX                            = 6 ;
    public static final int STATE_ELEVEN                         = 11;
    public static final int STATE_TWELVE                         = 12;
    public static final int STATE_EIGHT                         = 8;

    public static final int LEVEL_ONE                             = 1 ;
    public static final int LEVEL_TWO                             = 2 ;
    public static final int LEVEL_THREE                             = 3 ;
    public static final int LEVEL_FOUR                             = 4 ;
    public static final int LEVEL_FIVE                             = 5 ;
    public static final int LEVEL_SIX                             = 6 ;


    public static final String  JOB_ID_KEY                          = "INTENT_JOB_ID_KEY";
    public static final String  JOB_CONTENT_KEY                     = "INTENT_JOB_CONTENT_KEY";
    public static final String SHARE_TYPE_KEY                                          = "INTENT_SHARE_TYPE_KEY";

    public static final String WIDGET_CAMERA_KEY                    ="INTENT_WIDGET_CAMEARA_KEY";
    public static final String WIDGET_VOICE_KEY                     ="INTENT_WIDGET_VOICE_KEY";
    public static final String  JOB_LIST_KEY                        = "INTENT_JOB_LIST_KEY";
    public static final String  JOB_INDEX_KEY                        = "INTENT_JOB_INDEX_KEY";
    /**
     * These message type strings are compared by value. TEXT_TYPE, VOICE_TYPE and PIC_TYPE reuse
     * the same literals as the TYPE_* constants above.
     */
    public static final String  MSG_TYPE                            = "msg";
    public static final String  TEXT_TYPE                           = "text";
    public static final String  VOICE_TYPE                          = "voice";
    public static final String  PIC_TYPE                            = "pic";
    public static final String  MUSIC_TYPE                          = "music";
    public static final String  FIRST_MSG_TYPE                      = "first_msg";
    public static final String  VOTE_TYPE                           = "vote";
    public static final String VOTE_UP_TYPE                                                 ="vote_up";
    public static final String VOTE_DOWN_TYPE                                              ="vote_down";
    
    public static final String DEFAULT_SHARE                                             ="default";
    public static final String TENCENT_WEIBO                                                ="tencent_weibo";
    public static final String SINA_WEIBO                                                   ="sina_weibo";
    public static final String RENREN                                                       ="renren";
    public static final String QQ                                                           ="qq";
    public static final String DOUBAN                                                       ="douban";
    public static final String GOOGLE                                                       ="google";
    public static final String BAIDU                                                       ="baidu";


    public static final int FILTER_ONE =1;
    public static final int FILTER_TWO = 2;
    
    public static final int  BUFFER_SIZE                             = 1024;
    
    /**
     * Each status and priority code is a digit, a dash and a word. Different families reuse the
     * same digits with other words: "5-complete" here, "5-repeat" in the second status family and
     * "1-expire" in the third. Code must compare the full string and not only the leading digit.
     */
    public static final String STATUS_COMPLETE_5                                            ="5-complete";
    public static final String STATUS_NOT_COMPLETE_6                                              ="6-not_complete";
    public static final String STATUS_REJECT_7                                            ="7-reject";
    public static final String STATUS_DELETE_8                 ="8-delete";

    /**
     * These three strings are the only keys in PRIORITY_LABELS. Any other value, including null,
     * gets an empty label from getPriorityLabel.
     */
    public static final String  PRIORITY_NORMAL                              = "1-normal";
    public static final String  PRIORITY_IMPORTANT                     = "2-important";
    public static final String  PRIORITY_VERY_IMPORTANT                 =    "3-very_important";
     

    public static final String CYCLE_EVERY_DAY                                          ="every_day";
    public static final String CYCLE_EVERY_WORKDAY                                          ="every_workday";
    public static final String CYCLE_EVERY_WEEK                                              ="every_week";
    public static final String CYCLE_EVERY_MONTH                                               ="every_month";
    public static final String CYCLE_EVERY_YEAR                                               ="every_year";

    /**
     * This second status family runs 2 to 5 and overlaps the first family's digit 5 with a
     * different meaning.
     */
    public static final String STATUS_NORMAL_2                                               ="2-normal";
    public static final String  STATUS_COMPLETE_3                     = "3-complete";
    public static final String  STATUS_DELETE_4                      = "4-delete";
    public static final String  STATUS_REPEAT_5				         = "5-repeat";


    /**
     * STATE_NORMAL_1 has exactly the same value as PRIORITY_NORMAL ("1-normal"). A string equality
     * test cannot tell which of the two a value was meant as.
     */
    public static final String STATE_NORMAL_1                                               ="1-normal";
    public static final String STATE_COMPLETE_2                                               ="2-complete";

    public static final String HISTORY_TOPIC                                  ="historyTopic";
    public static final String BOOK_MARK_TYPE_ALL                             ="BOOK_MARK_TYPE_ALL";
    public static final String BOOK_MARK_TYPE_ADD                             ="BOOK_MARK_TYPE_ADD";


    public static final String LOGIN_TYPE_SOLTAVIA_ID                           ="LOGIN_TYPE_SOLTAVIA_ID";
    public static final String  LOGIN_TYPE_THIRD_SITE                      = "LOGIN_TYPE_THIRD_STIE";
    
    public static final int CODE_SEVEN                                              = 7;
    public static final int CODE_EIGHT                                              = 8;
    public static final int CODE_NINE                                               = 9;
    public static final int CODE_TEN                                                = 10;
    public static final int CODE_ELEVEN                                             = 11;
    public static final int CODE_TWELVE                                             = 12;
    public static final int CODE_THIRTEEN                                           = 13;
    public static final int CODE_FOURTEEN                                           = 14;
    public static final int CODE_FIFTEEN                                            = 15;
    
    public static final String ME_ATTENTION_TAB ="ME_ATTENTION_TAB";
    public static final String ATTENTION_ME_TAB = "ATTENTION_ME_TAB";
    
    

    /**
     * Holds twenty-six single-letter strings from A to Z in alphabet order, so LETTERS[i] is the
     * letter at zero-based index i. For example, LETTERS[0] is "A" and LETTERS[25] is "Z".
     */
    public static String[] LETTERS ={"A","B","C","D","E","F","G",
            "H","I","J","K","L","M","N","O","P",
            "Q","R","S","T","U","V","W","X",
            "Y","Z"};


    public static final String NEGATIVE_ONE_STR = "-1";
    public static final String ZERO_STR         = "0";
    public static final String ONE_STR          = "1";

    public static final String QUICK_TYPE_VOICE                 ="voice";
    public static final String QUICK_TYPE_TEXT                  ="text";

    public static final String SEND_QUICK_TYPE_CAMERA                 ="SEND_QUICK_TYPE_CAMERA";
    public static final String SEND_QUICK_TYPE_TEXT                 ="SEND_QUICK_TYPE_TEXT";
    public static final String SEND_QUICK_TYPE_PHOTO                 ="SEND_QUICK_TYPE_PHOTO";

    public static final String  NOTIFY_CONTENT_KEY                  = "INTENT_NOTIFY_CONTENT_KEY";

    public static final String QUIT_KEY                                           ="INTENT_QUIT_KEY";

    /**
     * This third status family uses the digits 1 to 4, which also appear in the other families
     * with other words.
     */
    public static final String  STATUS_EXPIRE_1                               = "1-expire";
    public static final String  STATUS_DOING_2                               = "2-doing";
    public static final String  STATUS_ACCEPT_3                               = "3-accept";
    public static final String  STATUS_NOT_ACCEPT_4                               = "4-not_accept";


    public static final int     LARGE_BUFFER_SIZE = 2048;

    /**
     * This is evaluated once, at class load. Every *_DIR constant ends in "/", so ROOT_DIR +
     * IMAGE_DIR gives ".../SoltaviaLite/ImageDir/" with no doubled or missing separator.
     */
    public static final String  ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
            + "SoltaviaLite" + "/";

    /**
     * Each relative folder ends in "/" so it can be joined straight onto ROOT_DIR.
     * IMAGE_VERSION_DIR sits inside IMAGE_DIR, so ImageDir has to exist before its Version
     * subfolder can be made.
     */
    public static final String  IMAGE_DIR                = "ImageDir/";
    public static final String  IMAGE_VERSION_DIR        = "ImageDir/Version/";
    public static final String  XML_DIR                  = "XmlDir/";
    public static final String  VIDEO_DIR                = "VideoDir/";
    public static final String  AUDIO_DIR                = "AudioDir/";
    public static final String  CAMERA_DIR               = "Camera/";
    public static final String  FILE_DIR                 = "FileDir/";
    public static final String TEMP_UPLOAD_IMAGE_NAME="temp_upload.jpg";
    public static final int REQUEST_CODE_UPLOAD        = 0x66;  

    /**
     * These absolute paths are fixed at class load from ROOT_DIR and keep the trailing "/". A file
     * name can be appended directly, as in IMAGE_DIR_PATH + TEMP_UPLOAD_IMAGE_NAME.
     */
    public static final String  IMAGE_DIR_PATH         = ROOT_DIR + IMAGE_DIR;
    public static final String  IMAGE_VERSION_DIR_PATH = ROOT_DIR + IMAGE_VERSION_DIR;
    public static final String  VIDEO_DIR_PATH         = ROOT_DIR + VIDEO_DIR;
    public static final String  XML_DIR_PATH           = ROOT_DIR + XML_DIR;
    public static final String  AUDIO_DIR_PATH         = ROOT_DIR + AUDIO_DIR;
    public static final String  FILE_DIR_PATH          = ROOT_DIR + FILE_DIR;

    /**
     * This path is built under the public DCIM folder, not under ROOT_DIR. Concatenating the File
     * uses its path string, and the result ends in "/".
     */
    public static final String  CAMERA_DIR_PATH        = Environment
                                                               .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            + "/Twisper/";

    /**
     * This path sits directly under the external storage root and has no trailing separator. The
     * sound paths below therefore insert "/" themselves.
     */
    public static final String  NOTIFICATIONS_DIR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Notifications";

    // 超期提醒声音文件名称
    public static final String  TASK_EXPIRE_SOUND_NAME = "Task Expire.mp3";
    // 番茄钟提醒声音文件名称
    public static final String  TOMATO_CLOCK_SOUND_NAME = "Tomato Clock.mp3";


    /**
     * Each sound path is the notifications folder plus the asset file name. Each constant is used
     * both as the copy target and, through its file name, as the asset to read.
     */
    public static final String  TASK_EXPIRE_SOUND_PATH = NOTIFICATIONS_DIR_PATH + "/" + TASK_EXPIRE_SOUND_NAME;
    public static final String  TOMATO_CLOCK_SOUND_PATH = NOTIFICATIONS_DIR_PATH + "/" + TOMATO_CLOCK_SOUND_NAME;

    public static final String  TEMP_APK_NAME          = "Tmp.apk";

    /**
     *  在手机外部存储创建应用目录
     */
    public static void createAppDirs()
    {
        // File.mkdir creates only the last path component and reports failure by returning false
        // rather than throwing. The root must be made before its children, and ImageDir before
        // ImageDir/Version, which is why these steps come in this order.
        File rootDir = new File(ROOT_DIR);
        if (!rootDir.exists())
        {
            rootDir.mkdir();
        }

        File imgDir = new File(IMAGE_DIR_PATH);
        if (!imgDir.exists())
        {
            imgDir.mkdir();
        }
        File imgversionDir = new File(IMAGE_VERSION_DIR_PATH);
        if (!imgversionDir.exists())
        {
            imgversionDir.mkdir();
        }

        File xmlDir = new File(XML_DIR_PATH);
        if (!xmlDir.exists())
        {
            xmlDir.mkdir();
        }

        File audioDir = new File(AUDIO_DIR_PATH);
        if (!audioDir.exists())
        {
            audioDir.mkdir();
        }

        File fileDir = new File(FILE_DIR_PATH);
        if (!fileDir.exists())
        {
            fileDir.mkdir();
        }

        // mkdir here needs the DCIM folder itself to exist already. This step only adds the last
        // folder beneath it.
        File cameraDir = new File(CAMERA_DIR_PATH);
        if (!cameraDir.exists())
        {
            cameraDir.mkdir();
        }

        File notificationDir = new File(NOTIFICATIONS_DIR_PATH);
        if (!notificationDir.exists())
        {
            notificationDir.mkdir();
        }

        // The sound is installed and registered only when its file is absent. Once the file
        // exists, later calls skip the copy, the media insert and the settings update entirely.
        File soundFile = new File(TASK_EXPIRE_SOUND_PATH);
        if (!soundFile.exists())
        {
            try
            {
                // Reads the asset with the same name as the target file, so the bundled asset name
                // must equal TASK_EXPIRE_SOUND_NAME. This step needs IKanApplication.appContext to
                // be set. Otherwise the resulting exception lands in the catch below.
                InputStream in = IKanApplication.appContext.getAssets().open(TASK_EXPIRE_SOUND_NAME);
                SoltaviaUtils.copyStreamToFile(in, soundFile);

                // The size is read after the copy, so it is the number of bytes written. The flags
                // mark the entry as a notification sound only, not as a ringtone, alarm or music.
                // DURATION is a fixed five seconds in milliseconds rather than a length measured
                // from the file.
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, soundFile.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, soundFile.getName());
                values.put(MediaStore.MediaColumns.SIZE, soundFile.length());
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                values.put(MediaStore.Audio.AudioColumns.ARTIST, "");
                values.put(MediaStore.Audio.AudioColumns.DURATION, 5000);
                values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
                values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
                values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
                values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

                // 将声音文件插入media库
                Uri uri = MediaStore.Audio.Media.getContentUriForPath(soundFile.getAbsolutePath());
                // getContentUriForPath picks the audio table for this path, and insert adds the
                // row. A null result means no row was added, and then the stored job sound setting
                // is left as it was.
                Uri newUri = IKanApplication.appContext.getContentResolver().insert(uri, values);
                // Only a successful insert updates the setting, storing the file name and the new
                // row's URI as a string.
                if (newUri != null)
                {
                    // 设置默认通知声音文件。
                    AppSettings.setJobSound(TASK_EXPIRE_SOUND_NAME, newUri.toString());
                }
            }
            catch (Exception e)
            {
                // Any failure in this step is printed and the method moves on, for example a
                // missing asset, a copy error or a rejected insert. Because the check above looks
                // only at the file, a failure after the copy leaves the file in place, and the
                // next call will not repeat the registration.
                e.printStackTrace();
            }
        }

        // Follows the same steps as the expiry sound. The differences are the file, a fixed
        // duration of 15000 ms and the saved setting, which goes through setTomatoSound.
        File tomatoSoundFile = new File(TOMATO_CLOCK_SOUND_PATH);
        if (!tomatoSoundFile.exists())
        {
            try
            {
                InputStream in = IKanApplication.appContext.getAssets().open(TOMATO_CLOCK_SOUND_NAME);
                SoltaviaUtils.copyStreamToFile(in, tomatoSoundFile);

                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, tomatoSoundFile.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, tomatoSoundFile.getName());
                values.put(MediaStore.MediaColumns.SIZE, tomatoSoundFile.length());
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                values.put(MediaStore.Audio.AudioColumns.ARTIST, "");
                values.put(MediaStore.Audio.AudioColumns.DURATION, 15000);
                values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
                values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
                values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
                values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

                // 将声音文件插入media库
                Uri uri = MediaStore.Audio.Media.getContentUriForPath(tomatoSoundFile.getAbsolutePath());
                Uri newUri = IKanApplication.appContext.getContentResolver().insert(uri, values);
                if (newUri != null)
                {
                    // 设置默认通知声音文件。
                    AppSettings.setTomatoSound(TOMATO_CLOCK_SOUND_NAME, newUri.toString());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * The static block below fills this table once at class load. Static initializers run in
     * source order, so the table exists before the block puts into it.
     */
    private static HashMap<String, String> PRIORITY_LABELS = new HashMap<String, String>();
    static
    {
        PRIORITY_LABELS.put(PRIORITY_NORMAL, "普通");
        PRIORITY_LABELS.put(PRIORITY_IMPORTANT, "重要");
        PRIORITY_LABELS.put(PRIORITY_VERY_IMPORTANT, "非常重要");
    }

    /**
     * Returns the display label for a known priority code, or an empty string for anything else.
     * For example, "2-important" gives the important label, while "4-delete" or null finds no
     * entry and yields "".
     */
    public static String getPriorityLabel(String priority)
    {
        String label = PRIORITY_LABELS.get(priority);
        if (label == null)
        {
            label = "";
        }

        return label;
    }
}
