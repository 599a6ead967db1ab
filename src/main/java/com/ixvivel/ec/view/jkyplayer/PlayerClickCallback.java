/*
 * Callbacks that JkyVideoPlayer makes after it has handled a click on play/pause, full screen,
 * back or the error view.
 */
package com.ixvivel.ec.view.jkyplayer;

/**
 * 视频部分点击监听: JkyVideoPlayer calls it after handling each control's click.
 */
public interface PlayerClickCallback {

	void onPlayOrPauseClicked();

	void onFullScreenClicked();

	void onBackClicked();

	void onErrorClicked();
}
