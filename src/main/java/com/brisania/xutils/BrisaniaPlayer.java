/*
 * Plays one audio track at a time through a single MediaPlayer and keeps a BrisaniaAudioPlayer
 * view in step with it. playUrl records the URL and the view, then either prepares a local path at
 * once or downloads the file on a background thread first. Every view update goes through the
 * handleProgress Handler, whose message codes are the STATE constants. MediaPlayer callbacks and
 * the download thread post to it, and it calls onLoad, onStart, onPause or onStop on the current
 * view. The view that was current before the latest playUrl is kept, so a stop message resets both
 * views.
 */
package com.brisania.xutils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;

/**
 * 播放器操作工具
 * 
 */
public class BrisaniaPlayer implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
	/**
	 * The codes 0 to 2 match BrisaniaAudioPlayer's values, and all of these constants double as
	 * Handler message codes.
	 */
	public static final int STATE_STOP = 0;
	public static final int STATE_PREPARE = 1;
	public static final int STATE_PLAYING = 2;
	public static final int STATE_PAUSE = 3;
	/**
	 * 处理audio的文件全部下载完毕，可以不通过网络直接播放音乐。
	 */
	protected static final int STATE_DOWNLOADED = 10;
	public MediaPlayer mediaPlayer; // 媒体播放器
	private String currentUrl;
	/**
	 * The view that was current before the latest playUrl; only the STOP message uses it.
	 */
	private BrisaniaAudioPlayer preControlBar;
	private BrisaniaAudioPlayer controlBar;
	private Context mContext;

	public String getCurrentUrl() {
		return currentUrl;
	}

	public BrisaniaPlayer(Context context) {
		mContext = context;
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
		} catch (Exception e) {
		}

	}

	public void play() {
		mediaPlayer.start();

	}

	/**
	 * 通过url播放需要再播放材料
	 * 
	 * @param url
	 */
	public void playUrl(final String url, BrisaniaAudioPlayer controlBar,
			final boolean sql) {
		currentUrl = url;
		// Posts STOP (0) and then PREPARE (1). The handler runs them later, when controlBar
		// already names the new view. STOP therefore resets both the old and the new view, and
		// PREPARE then shows the new view's spinner. Swapping the two posts would leave the new
		// view reset instead of loading.
		handleProgress.sendEmptyMessage(0);

		preControlBar = this.controlBar;
		this.controlBar = controlBar;
		handleProgress.sendEmptyMessage(1);
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		try {

			// reset returns the player to the idle state, so setDataSource can be called again
			// whether the player was playing, paused or finished.
			mediaPlayer.reset();
			if (!sql) {// 非本地文件时先下载到本地再播放

				 new Thread(new Runnable() {
					
					@Override
					public void run() {
						PTTJDownLoadUtil downLoadUtil = new PTTJDownLoadUtil(mContext);
						// The saved name is "Brisania_audio_" plus the URL text after its last
						// slash plus ".amr", so ".../voice/42" becomes "Brisania_audio_42.amr".
						// The STATE_DOWNLOADED case rebuilds the same name from currentUrl, so the
						// two must change together. If the download returns false, nothing is
						// posted and the view keeps its spinner.
						if(downLoadUtil.downFiletoDecive(
								url,"Brisania_audio_" + url.substring(url.lastIndexOf("/")+1)+".amr")){
						handleProgress.sendEmptyMessage(STATE_DOWNLOADED);
						
						}
					}
				}).start();
					
			} else {
				mediaPlayer.setDataSource(url);
				mediaPlayer.prepareAsync();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only a playing track is paused and reported; in any other state nothing is posted, and
	 * exceptions are swallowed.
	 */
	public void pause() {
		try {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				handleProgress.sendEmptyMessage(STATE_PAUSE);
			}
		} catch (Exception e) {
		}

	}

	public void stop() {
		if (mediaPlayer != null) {
			handleProgress.sendEmptyMessage(0);

			mediaPlayer.stop();
			// After release, the player cannot be used again, so a new BrisaniaPlayer is needed.
			mediaPlayer.release();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {

		// Posts PLAYING before starting, so the view switches to the playing icon once preparation
		// finishes.
		handleProgress.sendEmptyMessage(STATE_PLAYING);
		play();
	}

	/**
	 * Created without a Looper, so it binds to the thread that builds this player and runs
	 * handleMessage there. With no control bar, every message is dropped, including DOWNLOADED.
	 */
	Handler handleProgress = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (controlBar != null) {
				switch (msg.what) {
				case STATE_PREPARE:
					controlBar.onLoad();
					break;
				case STATE_PLAYING:
					controlBar.onStart();
					break;
				case STATE_DOWNLOADED:
	                    // Looks the downloaded file up in the app's private files directory under
	                    // the name built in playUrl.
	                    final File file = mContext.getFileStreamPath("Brisania_audio_" + 
	                    		currentUrl.substring(currentUrl.lastIndexOf("/")+1)+".amr");
	                    String fileurl = file.getAbsolutePath();
	                    try {
	                        mediaPlayer.setDataSource(fileurl);
	                        mediaPlayer.prepareAsync();
	                    } catch (IllegalArgumentException e) {
	                        e.printStackTrace();
	                    } catch (SecurityException e) {
	                        e.printStackTrace();
	                    } catch (IllegalStateException e) {
	                        e.printStackTrace();
	                    } catch (IOException e) {
	                        e.printStackTrace();
	                    }
	                
				    break;
				case STATE_PAUSE:
					controlBar.onPause();
					break;
				// Resets both the previous and the current view, so starting a track on one view
				// clears any other view that was showing playback.
				case STATE_STOP:
					if (preControlBar != null) {
						preControlBar.onPause();
						preControlBar.onStop();
					}
					controlBar.onPause();
					controlBar.onStop();
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
		if (controlBar == null) {
			return;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// 播放完成一轮后重置
		handleProgress.sendEmptyMessage(STATE_STOP);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		handleProgress.sendEmptyMessage(STATE_STOP);
		// Returning false makes MediaPlayer also call onCompletion, so STOP is posted twice; both
		// resets end in the same state.
		return false;
	}

}
