package cn.yunzhisheng.a;

/**
 * Plain stand-in for the speech SDK's error class (the SDK is not served by any registry and is
 * not rebuilt here). A non-null error handed to the listener's end callback means recognition
 * failed; the recognizer stand-in never reports one.
 */
public class b {
}
