package com.soltavia.content;

/**
 * 上传文件的返回结果。It only appears as a parameter type of JobDetailView.onUploadResult.
 */
public class UploadFileResultContent extends BaseContent {
}
