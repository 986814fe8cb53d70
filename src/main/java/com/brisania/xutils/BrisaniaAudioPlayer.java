/*
 * Shows a play control that mirrors one audio track's playback: an image button and a spinner in
 * the same centred spot, switched by the OnPlayListener callbacks that BrisaniaPlayer delivers.
 * setRecource stores the URL and installs a click handler. That handler either pauses the player
 * or asks it to play this view's URL, with this view as the control bar. Callbacks move
 * currentState between STOP, PREPARE and PLAYING, and the click handler reads that value to choose
 * between pause and play.
 */
package com.brisania.xutils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.temp.OnPlayListener;

/**
 * A play button that swaps to a spinner while loading. currentState mirrors the callbacks from
 * BrisaniaPlayer.
 */
public class BrisaniaAudioPlayer extends RelativeLayout implements OnPlayListener {

	public static final int STATE_STOP = 0;
	public static final int STATE_PREPARE = 1;
	public static final int STATE_PLAYING = 2;
	
	/**
	 * Read by the click handler: any value other than STATE_STOP makes the next click pause
	 * instead of play.
	 */
	public int currentState;
	int playingDrawable;
	int normalDrawable;
	int stopDrawable;
	public String url;
	/**
	 * Static: each constructor or addView(Context,int,int) call creates a new player, and every
	 * instance of this class then shares that latest one. setRecource compares against whatever
	 * URL that player last recorded.
	 */
	private static BrisaniaPlayer player;
	private Context mContext;
	private TextView time;
	private ProgressBar progressBar;
	private ImageView button;
	private final static int ID_BUTTON = 10;
	private static final int ID_TIME = 20;
	private static final int ID_PROGRESSBAR = 30;

	public ImageView getButton() {
		return button;
	}
	public TextView getTime() {
		return time;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}
	
	
	/**
	 * Builds the children, stacks the button and the spinner in the centre, and ends in the
	 * stopped look through reset. StopDrawable is the icon shown after a pause.
	 */
	public BrisaniaAudioPlayer(Context context, int NormalDrawable,int PlayingDrawable, int StopDrawable) {
		super(context);
		
		normalDrawable = NormalDrawable;
		playingDrawable = PlayingDrawable;
		stopDrawable=StopDrawable;
		
		mContext = context;
		
		button = new ImageView(context);
		progressBar = new ProgressBar(context);
		player = new BrisaniaPlayer(context);
		
		
		button.setId(ID_BUTTON);

		progressBar.setId(ID_PROGRESSBAR);

		
		setGravity(Gravity.CENTER);
		
		
		addButton();
		addProgressBar();
		reset();
	}
	/**
	 * Same as the four-argument form, but the normal icon also serves as the paused icon.
	 */
	public BrisaniaAudioPlayer(Context context, int NormalDrawable,int PlayingDrawable) {
		super(context);
		
		normalDrawable = NormalDrawable;
		playingDrawable = PlayingDrawable;
		stopDrawable=NormalDrawable;
		
		mContext = context;
		
		button = new ImageView(context);
		progressBar = new ProgressBar(context);
		player = new BrisaniaPlayer(context);
		
		
		button.setId(ID_BUTTON);

		progressBar.setId(ID_PROGRESSBAR);

		
		setGravity(Gravity.CENTER);
		
		
		addButton();
		addProgressBar();
		reset();
	}
	/**
	 * Creates no children and no player. addView(Context,int,int) must run before reset, the
	 * callbacks or setRecource, because all of them dereference button or progressBar.
	 */
	public BrisaniaAudioPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BrisaniaAudioPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * An overload separate from ViewGroup.addView(View). It repeats the setup of the two-drawable
	 * constructor for views built through the AttributeSet constructors.
	 */
	public void addView(Context context,int NormalDrawable,int PlayingDrawable){
		normalDrawable = NormalDrawable;
		playingDrawable = PlayingDrawable;
		stopDrawable=NormalDrawable;
		
		mContext = context;
		
		button = new ImageView(context);
		progressBar = new ProgressBar(context);
		player = new BrisaniaPlayer(context);
		
		
		button.setId(ID_BUTTON);

		progressBar.setId(ID_PROGRESSBAR);

		
		setGravity(Gravity.CENTER);
		
		
		addButton();
		addProgressBar();
		reset();
	}


	private void addButton() {
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		lp.addRule(RIGHT_OF, ID_TIME);

		lp.addRule(RelativeLayout.CENTER_IN_PARENT);

		button.setLayoutParams(lp);
		button.setImageResource(normalDrawable);
		addView(button);
	}

	private void addTime() {
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		
		time.setLayoutParams(lp);
		
		addView(time);
		
		time.setTextSize(BrisaniaHelper.px2sp(10f));
		time.setTextColor(Color.WHITE);
	}

	private void addProgressBar() {
		LayoutParams lp = new LayoutParams(BrisaniaHelper.px2dim(50f), BrisaniaHelper.px2dim(50f));

		lp.addRule(RIGHT_OF, ID_TIME);

		lp.addRule(RelativeLayout.CENTER_IN_PARENT);

		progressBar.setLayoutParams(lp);
		addView(progressBar);
	}

	/**
	 * Hides the spinner, shows the normal icon and sets the state to STOP. onStop and a
	 * non-matching setRecource both end here.
	 */
	public void reset() {
		progressBar.setVisibility(View.GONE);
		button.setVisibility(View.VISIBLE);

		button.setImageResource(normalDrawable);
	
		currentState=STATE_STOP;
	}

	public void onLoad() {

		progressBar.setVisibility(View.VISIBLE);
		button.setVisibility(View.GONE);

		currentState=STATE_PREPARE;
	}

	public void onStart() {
		progressBar.setVisibility(View.GONE);
		button.setVisibility(View.VISIBLE);

		button.setImageResource(playingDrawable);
		
		currentState=STATE_PLAYING;
	}

	/**
	 * Keeps the button visible with the paused icon but sets STOP. The next click therefore goes
	 * to playUrl, which resets the MediaPlayer and starts the track from the beginning rather than
	 * resuming it.
	 */
	public void onPause() {
		button.setImageResource(stopDrawable);
		
		currentState=STATE_STOP;
	}

	public void onStop() {
		reset();

	}

	/**
	 * If the shared player's current URL equals path, the present look is kept, so a view rebound
	 * to the playing track still shows it playing. Otherwise, including for a null or empty path
	 * (which also leaves url at its previous value), the view is reset. Either way the click
	 * handler is reinstalled with sql, which makes the player use url directly when true and
	 * download it first when false.
	 */
	public void setRecource(String path ,boolean sql) {
		if (path != null && path.length() > 0) {
			url = path;
					
			if (player != null && player.getCurrentUrl() != null) {
				
				if (player.getCurrentUrl().equals(url)) {
					
					setClick(sql);
					return;
				}
			}
		}
		reset();
		setClick(sql);
	}

	private void setClick(final boolean sql) {
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(currentState!=STATE_STOP){

					player.pause();
				}else{
				// v is this view, because the listener is set on it; passing it makes this view
				// the player's control bar.
				player.playUrl(((BrisaniaAudioPlayer) v).url, (BrisaniaAudioPlayer) v,sql);
				}
			}
		});
	}

}
