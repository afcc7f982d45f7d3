package com.soltavia.content;

/**
 * Google 帐号信息。The login tasks only declare a field of this type.
 */
public class GoogleAccountInfo extends BaseContent {
}
