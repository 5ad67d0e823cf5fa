package com.ralbelio.gshare.share_media;

/**
 * 系统原生分享的视频
 */
public class GShareSystemPrimalVideoMedia extends GShareBaseMedia
{
}
