package com.ralbelio.gshare.share_media;

/**
 * 系统原生分享的图片
 */
public class GShareSystemPrimalImageMedia extends GShareBaseMedia
{
}
