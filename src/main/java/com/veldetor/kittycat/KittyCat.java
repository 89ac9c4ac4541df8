/*
 * Runs a virtual pet whose state is kept in private shared preferences and changes along two
 * paths: a repeating timer task that advances hunger, sickness, sleep, fun and mess by elapsed
 * wall-clock time, and taps on a nine-icon grid that call animate to feed, play with, clean or
 * treat the pet. onCreate loads or creates the state through app_launched before it starts the
 * timer, and both paths persist state through saveAnimalState. Idle and action frame animations
 * share one image view, and a second view shows the floor mess. The animationRunning flag keeps
 * idle redraws from replacing an action until a delayed runnable clears it five seconds later.
 */
package com.veldetor.kittycat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

public class KittyCat extends Activity {
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	ImageView imgView;
	ImageView imgView2;
	AnimationDrawable frameAnimation;
	Toast toast;
	private static final String APP_TITLE = "Pet Kitty Cat";
	private static final String APP_PNAME = "com.veldetor.kittycat";
	private static final int DAYS_UNTIL_PROMPT = 3;
	private static final int LAUNCHES_UNTIL_PROMPT = 4;
	private static final int TC2_DAYS_UNTIL_PROMPT = 0;
	private static final int TC2_LAUNCHES_UNTIL_PROMPT = 2;
	/**
	 * The int flags below hold 0 or 1; animationRunning is 1 while an action animation owns the
	 * image view, and idle redraws are skipped until setAnimationRunnable clears it.
	 */
	private int animationRunning = 0;
	private int dead = 0;
	private int sick = 0;
	private int sleeping = 0;
	/**
	 * funlevel stays within 0 to 5: play actions raise it by one up to 5, and the timer lowers it
	 * by one per 14400 seconds down to 0. poopcount stays within 0 to 3 and picks one of four
	 * floor backgrounds.
	 */
	private int funlevel = 0;
	private int poopcount = 0;
	/**
	 * Timestamps are System.currentTimeMillis values; the timer divides their differences by 1000,
	 * so all of its thresholds are in seconds.
	 */
	private long lasteattime = 0;
	private long lastdrinktime = 0;
	private long lastbathtime = 0;
	private long lastpooptime = 0;
	private long lastfuntime = 0;
	private long lastsleeptoggle = 0;
	private long sicksince = 0;
	private int tapcount= 0;
	private long launchtime=0;
	/**
	 * Delay before an action animation hands the image view back to the idle animation.
	 */
	private int m_interval = 5 * 1000; // 5 seconds
	private int clothesI = 0;
	private int[] clothesA = { R.drawable.clothesa, R.drawable.clothesb,
			R.drawable.clothesc, R.drawable.clothesd, R.drawable.clothese,
			R.drawable.clothesf };

	private Handler mHandler = new Handler();
	private Handler mHandler2 = new Handler();
	/**
	 * Runs on the main-thread handler and reschedules itself. Each run applies at most one of
	 * sickness, falling asleep, waking or fun decay, because they form an else-if chain. It then
	 * may add a poop, saves, and refreshes the idle view.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			final long start = mStartTime;
			long millis = SystemClock.uptimeMillis() - start;
			int seconds = (int) (millis / 1000);
			int minutes = seconds / 60;
			seconds = seconds % 60;
			long timesinceFun = (System.currentTimeMillis() - lastfuntime) / 1000;
			long timesinceSleepToggle = (System.currentTimeMillis() - lastsleeptoggle) / 1000;
			long timesinceSick = (System.currentTimeMillis() - sicksince) / 1000;
			long timesinceEat = (System.currentTimeMillis() - lasteattime) / 1000;
			long timesincePoop = (System.currentTimeMillis() - lastpooptime) / 1000;
			long timesinceDrink = (System.currentTimeMillis() - lastdrinktime) / 1000;

			// Once sick, the pet dies 400 * 255 = 102000 seconds after sicksince unless medicine
			// clears sick first; while this holds, the tick changes nothing else.
			if (timesinceSick > 400 * 255 && sick == 1) {
				dead = 1; // game over
			} else {
				// An awake pet becomes sick after more than 75400 s without eating or 73400 s
				// without drinking, or, with all three poops on the floor, after more than 21600 s
				// (360 * 60) since eating or drinking or 31600 s since play.
				if (sleeping == 0
						&& (timesinceEat > 75400 || timesinceDrink > 73400
								|| (poopcount == 3 && timesinceEat > 360 * 60)
								|| (poopcount == 3 && timesinceFun > 31600)
								|| (poopcount == 3 && timesinceDrink > 360 * 60) || (timesinceDrink > 162800))) {
					// sicksince is set only on the transition, so repeated sick ticks do not push
					// the death clock back.
					if (sick != 1) {
						sicksince = System.currentTimeMillis();
					}
					sick = 1;
				} else if (sleeping == 0 && timesinceSleepToggle > 12200) {
					sleeping = 1;
					lastsleeptoggle = System.currentTimeMillis();
				} else if (sleeping == 1 && timesinceSleepToggle > 10 * 60) {
					sleeping = 0;
					lastsleeptoggle = System.currentTimeMillis();
				} else if (timesinceFun > 14400 && funlevel > 0) {
					funlevel -= 1;
					lastfuntime = System.currentTimeMillis();
				}
				// A poop is added every 21600 s while awake, capped at three, independent of the
				// else-if chain above.
				if (timesincePoop > 60 * 360 && poopcount < 3 && sleeping == 0) {
					poopcount += 1; 
					lastpooptime = System.currentTimeMillis();				
				}
			}
			saveAnimalState();
			if (animationRunning == 0)
				showIdleAnimation();
			// The next run is start plus the whole elapsed seconds plus 30 on the uptime clock.
			// For example, a run at 61.4 s after mStartTime gives minutes 1 and seconds 1, so the
			// next run is at start + 91000 ms, 29.6 s later.
			mHandler.postAtTime(this, start + (((minutes * 60 + seconds)+30) * 1000));// every 30 seconds
		}
	};

	/**
	 * Uptime recorded in onCreate, the base of the timer's schedule.
	 */
	long mStartTime;
	/**
	 * Replaced on each sound by playSound.
	 */
	MediaPlayer mp = new MediaPlayer();

	/**
	 * Loads every pet field from the "kittypet32" preferences, defaulting to 0, and stamps
	 * launchtime. The editor must be created before the first-launch branch, because resetAnimal
	 * saves through it. If dontshowagain is set, the method returns before counting the launch or
	 * checking for a first launch.
	 */
	public void app_launched(Context mContext) {		
		
		// get preferences
		prefs = mContext.getSharedPreferences(
				"kittypet32", Context.MODE_PRIVATE);
		launchtime = System.currentTimeMillis();
		dead = prefs.getInt("dead", 0);
		sick = prefs.getInt("sick", 0);
		sleeping = prefs.getInt("sleeping", 0);
		funlevel = prefs.getInt("funlevel", 0);
		poopcount = prefs.getInt("poopcount", 0);
		sleeping = prefs.getInt("sleeping", 0);
		lastfuntime = prefs.getLong("lastfuntime", 0);
		lastsleeptoggle = prefs.getLong("lastsleeptoggle", 0);
		lastpooptime = prefs.getLong("lastpooptime", 0);
		sicksince = prefs.getLong("sicksince", 0);
		lasteattime = prefs.getLong("lasteattime", 0);
		lastdrinktime = prefs.getLong("lastdrinktime", 0);
		lastbathtime = prefs.getLong("lastbathtime", 0);
		
				
		editor = prefs.edit();
		// Check if dont show dialog flag is set
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}
		
		// Increment app launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);		
		
		// Get Date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// A missing first-launch date marks a fresh install: a new pet is created, and the date is
		// stored so later launches keep the saved pet.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			
			editor.putLong("date_firstlaunch", date_firstLaunch);
			// start a new cat
			resetAnimal();
			
		}		

		editor.commit();
	}

	/**
	 * Counts launches and records the first-launch time in the separate "tc2" preferences unless
	 * tc2dontshowagain is set; it touches no pet state.
	 */
	public static void app_launched_tc2(Context mContext) {
		SharedPreferences prefs2 = mContext.getSharedPreferences("tc2", 0);
		if (prefs2.getBoolean("tc2dontshowagain", false)) {
			return;
		}
		final SharedPreferences.Editor editortc2 = prefs2.edit();
		long launch_count = prefs2.getLong("tc2_launch_count", 0) + 1;
		editortc2.putLong("tc2_launch_count", launch_count);

		Long date_firstLaunch = prefs2.getLong("tc2_date_firstlaunch", 0);

		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editortc2.putLong("tc2_date_firstlaunch", date_firstLaunch);
		}
	
		editortc2.commit();

	}

	/**
	 * Writes all pet fields and commits synchronously. It is called after each timer run and at
	 * the end of each accepted action, so the editor from app_launched must already exist.
	 */
	public void saveAnimalState() {
		editor.putInt("dead", dead);
		editor.putInt("sick", sick);
		editor.putInt("sleeping", sleeping);
		editor.putInt("funlevel", funlevel);
		editor.putInt("poopcount", poopcount);
		editor.putLong("lasteattime", lasteattime);
		editor.putLong("lastdrinktime", lastdrinktime);
		editor.putLong("lastbathtime", lastbathtime);
		editor.putLong("lastpooptime", lastpooptime);
		editor.putLong("lastfuntime", lastfuntime);
		editor.putLong("lastsleeptoggle", lastsleeptoggle);
		editor.putLong("sicksince", sicksince);
		editor.commit();		
	}

	/**
	 * Starts a healthy, awake pet with fun at the cap of 5 and no mess, and restarts all timers
	 * from now.
	 */
	public void resetAnimal() {
		dead = 0;
		sick = 0;
		sleeping = 0;
		funlevel = 5;
		poopcount = 0;
		// Meal and drink are placed 30000 ms in the past. The more-than-30-second check in animate
		// then allows feeding about one second after a reset instead of half a minute.
		lasteattime = System.currentTimeMillis() - 30000;
		lastdrinktime = System.currentTimeMillis() - 30000;
		lastbathtime = System.currentTimeMillis();
		lastpooptime = System.currentTimeMillis();
		lastfuntime = System.currentTimeMillis();
		lastsleeptoggle = System.currentTimeMillis();
		sicksince = System.currentTimeMillis();
		saveAnimalState();
		showIdleAnimation();
	}

	// RESET DIALOG - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	public void showResetDialog(final Context mContext) {		
		// Builds the game-over dialog in code. "Get a new cat" resets the pet, the second button
		// opens a market listing through ACTION_VIEW, and the third only closes the dialog,
		// leaving the pet dead so the next tap shows this dialog again.
		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle("Bad news...");
		final LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);

		final TextView tv1 = new TextView(mContext);
		tv1.setText("Oh dear, your pet has been neglected for too long!");
		tv1.setWidth(240);
		tv1.setPadding(4, 0, 4, 10);
		ll.addView(tv1);

		final Button button = new Button(mContext);
		button.setText("Get a new cat");
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				resetAnimal();
				dialog.dismiss();
			}
		});
		ll.addView(button);
		
		final Button button1 = new Button(mContext);
		button1.setText("Get a pet chicken :)");
		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// open the chicken app in the market
				mContext.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.veldetor.chicken")));
				dialog.dismiss();
			}
		});
		ll.addView(button1);
		
		final Button button2 = new Button(mContext);
		button2.setText("Mourn your loss");
		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ll.addView(button2);
		
		dialog.setContentView(ll);

		dialog.show();
		
		
	}

	// END RESET DIALOG - - - - - - - - - - - - - - - - - - - - - - - - - -

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The layout must be set before the findViewById calls and before app_launched, since a
		// first launch draws the idle animation through resetAnimal.
		setContentView(R.layout.main);

		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(new ImageAdapter(this));

		gridview.setOnItemClickListener(gridviewOnItemClickListener);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		app_launched(this);
		app_launched_tc2(this);
		imgView = (ImageView) findViewById(R.id.animationImage);
		imgView.setVisibility(View.VISIBLE);
		imgView.setBackgroundResource(R.drawable.happy);
		// The cast needs the happy drawable to be an AnimationDrawable.
		frameAnimation = (AnimationDrawable) imgView.getBackground();

		mStartTime = SystemClock.uptimeMillis();
		// Removing pending runs before posting keeps a single chain of timer runs; the first run
		// comes one second after creation.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, 1000); // this is milliseconds

		// Size the image views to the screen width
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ImageView imgView = (ImageView) findViewById(R.id.animationImage);
		ImageView imgView2 = (ImageView) findViewById(R.id.backgroundImage);
		// this fills the horizontal dimension and keeps the aspect ratio
		int imageHeight = (int) (1.0 * (dm.widthPixels - (dm.widthPixels / 6))
				/ imgView.getLayoutParams().width * imgView.getLayoutParams().height);
		// The height is computed from the layout's original size before it is overwritten. A
		// 720-pixel-wide screen gives a width of 720 - 120 = 600, and a 300 by 200 layout then
		// gives a height of 600 / 300 * 200 = 400.
		imgView.getLayoutParams().width = dm.widthPixels
				- (dm.widthPixels / 6);
		imgView.getLayoutParams().height = imageHeight;
		// The background view gets the same size so the two views line up.
		imgView2.getLayoutParams().width = dm.widthPixels
				- (dm.widthPixels / 6);
		imgView2.getLayoutParams().height = imageHeight;
		// A single toast is kept, and animate cancels it before replacing it, so messages do not
		// queue up.
		toast = Toast.makeText(this, "Ruff!", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 75);

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer chain so no tick runs after the activity is destroyed.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	// Play Sound from file in raw folder
	private void playSound(int sound) {
		// Releasing the previous player first stops any sound still playing and frees that player;
		// the first call releases the empty player created with the field.
		mp.release();
		mp = MediaPlayer.create(this, sound);
		mp.start();

	}

	// -----------------------------------------------Action grid------
	private Runnable setAnimationRunnable = new Runnable() {
		public void run() {
			animationRunning = 0;
			showIdleAnimation();
		}
	};
	
	/**
	 * Performs action 1 to 9: eat, drink, play, bath, scoop, medicine, song, clothes, walk. While
	 * an animation runs, taps are ignored except scooping on a sleeping pet. On a dead pet, any
	 * tap opens the reset dialog.
	 */
	public void animate(final int picid) {
		
		if (animationRunning == 0 && dead != 1) {

			// Any accepted tap wakes the pet and restarts its sleep timer.
			if(sleeping == 1){
			sleeping = 0;
			lastsleeptoggle = System.currentTimeMillis();
			}
			imgView = (ImageView) findViewById(R.id.animationImage);
			imgView.setVisibility(View.VISIBLE);
			imgView2 = (ImageView) findViewById(R.id.backgroundImage);
			imgView2.setVisibility(View.VISIBLE);
			// The flag is set before the switch, and cases that play no animation clear it again.
			// The shared tail below still restarts the current drawable and schedules the return
			// to idle.
			animationRunning =1;
			switch (picid) {
			case 1:
				// Eating is refused with a whine when the pet is sick or fun is below 3.
				if (sick == 1 || funlevel < 3) {
					playSound(R.raw.whine);
					animationRunning = 0;
				} else {
				long timesinceEat = (System.currentTimeMillis() - lasteattime) / 1000;
				// A second meal within about 30 seconds is refused with a "not hungry" toast and
				// no animation.
				if(timesinceEat>30){
				imgView.setBackgroundResource(R.drawable.eat);				
				lasteattime = System.currentTimeMillis();
				playSound(R.raw.eat);
				}else{
					playSound(R.raw.woof);
					animationRunning =0;
					toast.cancel();
					toast= Toast.makeText(this, "not hungry", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 75);
					toast.show();
				}
				}
				break;
			case 2:
				// Drinking follows the same rules as eating, with its own 30-second check on
				// lastdrinktime.
				if (sick == 1 || funlevel < 3) {
					playSound(R.raw.whine);
					animationRunning = 0;
					
				} else {
				long timesinceDrink = (System.currentTimeMillis() - lastdrinktime) / 1000;
				if(timesinceDrink>30){
				imgView.setBackgroundResource(R.drawable.drink);
				lastdrinktime = System.currentTimeMillis();
				playSound(R.raw.drink);
				}else{
					playSound(R.raw.woof);
					animationRunning =0;
					toast.cancel();
					toast= Toast.makeText(this, "not thirsty", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 75);
					toast.show();
				}
				}
				break;
			case 3:
				if (sick == 1) {
					playSound(R.raw.whine);
					animationRunning =0;
				} else {
				// Play picks one of two animations and, independently, one of two sounds.
				Random randomGenerator = new Random();
				int randomNumber1 = randomGenerator.nextInt(2);
				switch (randomNumber1) {
				case 0:
					imgView.setBackgroundResource(R.drawable.jump);
					break;
				case 1:
					imgView.setBackgroundResource(R.drawable.fetchball);
					break;
				}

				int randomNumber2 = randomGenerator.nextInt(2);
				switch (randomNumber2) {
				case 0:
					playSound(R.raw.pant);
					break;
				case 1:
					playSound(R.raw.bark);
					break;
				}
				// Any play restarts the fun-decay timer, and fun rises by one only while below the
				// cap of 5.
				lastfuntime = System.currentTimeMillis();
				if (funlevel < 5) {
					funlevel = funlevel + 1;
					lastfuntime = System.currentTimeMillis();
				}
				}
				break;
			case 4:
				if (sick == 1) {
					playSound(R.raw.whine);
					animationRunning = 0;
				} else {
				imgView.setBackgroundResource(R.drawable.bath);
				lastbathtime = System.currentTimeMillis();
				playSound(R.raw.shower);
				}
				break;
			case 5:
				// Scooping clears the flag at once, so the next timer tick may redraw the idle
				// view over it.
				animationRunning = 0;
				if(poopcount>0){
					poopcount-=1;
					playSound(R.raw.shovel);					
				}else{
					toast.cancel();
					toast= Toast.makeText(this, "no poop to scoop!", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 75);
					toast.show();
				}
				imgView.setBackgroundResource(R.drawable.happy);
				break;
			case 6:
				if (sick == 1) {
					// Medicine clears sickness and restarts the eat and drink times, so those
					// thresholds count again from now.
					imgView.setBackgroundResource(R.drawable.medicine);
					sick = 0;
					lasteattime = System.currentTimeMillis();
					lastdrinktime = System.currentTimeMillis();
				} else {
					animationRunning = 0;
					toast.cancel();
					toast= Toast.makeText(this, "not sick!", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 75);
					toast.show();
				}
				break;
			case 7:
				if (sick == 1) {
					playSound(R.raw.whine);
					animationRunning = 0;
				} else {
				imgView.setBackgroundResource(R.drawable.fetch);
				playSound(R.raw.catsong);
				lastfuntime = System.currentTimeMillis();
				if (funlevel < 5) {
					funlevel = funlevel + 1;
					lastfuntime = System.currentTimeMillis();
				}
				}
				break;
			case 8:
				if (sick == 1) {
					playSound(R.raw.whine);
					animationRunning = 0;
				} else {
				// Cycles through the six outfits and wraps around: from index 5 the next tap shows
				// index 0, and the first tap shows index 1.
				clothesI = clothesI + 1;
				if (clothesI == 6) {
					clothesI = 0;
				}
				imgView.setBackgroundResource(clothesA[clothesI]);
				}
				break;
			case 9:
				if (sick == 1) {
					playSound(R.raw.whine);
					animationRunning = 0;
				} else {
				imgView.setBackgroundResource(R.drawable.walk);
				Random randomGenerator = new Random();
				int randomNumber = randomGenerator.nextInt(2);
				switch (randomNumber) {
				case 0:
					playSound(R.raw.pant);
					break;
				case 1:
					playSound(R.raw.bark);
					break;
				}
				lastfuntime = System.currentTimeMillis();
				if (funlevel < 5) {
					funlevel = funlevel + 1;
					lastfuntime = System.currentTimeMillis();
				}
				}
				break;
			}
			
			 // Saves, then redraws the floor for poop counts 0 to 3 before the animation restarts.
			 saveAnimalState(); if(poopcount==0){ imgView2.setBackgroundResource(
			 R.drawable.bgnormal ); } else if (poopcount==1){
			 imgView2.setBackgroundResource( R.drawable.poop1 ); } else
			 if(poopcount==2){ imgView2.setBackgroundResource(
			 R.drawable.poop2 ); } else
			 if(poopcount==3){imgView2.setBackgroundResource(R.drawable.poop3);}
			 
			frameAnimation = (AnimationDrawable) imgView.getBackground();
			// Stopping before starting makes the animation replay from its first frame.
			frameAnimation.stop();
			frameAnimation.start();
			// Removing a pending return first gives each new action its full five seconds before
			// idle resumes.
			mHandler2.removeCallbacks(setAnimationRunnable);
			mHandler2.postDelayed(setAnimationRunnable, m_interval); 
			//this time in milliseconds
		} else if (dead == 1) {
			showResetDialog(this);
		} else if(sleeping == 1 && picid==5){			
			if(poopcount>0){
				poopcount-=1;
				showIdleAnimation();
				playSound(R.raw.shovel);				
			}
		} 
	}

	// -----------------------------------------------Idle------
	public void showIdleAnimation() {
		// Skipped while an action animation runs. The image is chosen by priority: dead, sleeping,
		// sick, fun at or below 3, else happy. The floor shows the current poop count.
		if (animationRunning == 0) {
			imgView = (ImageView) findViewById(R.id.animationImage);
			imgView.setVisibility(View.VISIBLE);
			imgView2 = (ImageView) findViewById(R.id.backgroundImage);
			imgView2.setVisibility(View.VISIBLE);		
			 if(poopcount==0){ imgView2.setBackgroundResource( R.drawable.bgnormal ); } else
			 if (poopcount==1){ imgView2.setBackgroundResource( R.drawable.poop1
			 ); } else if(poopcount==2){ imgView2.setBackgroundResource(
			 R.drawable.poop2 ); } else
			 if(poopcount==3){imgView2.setBackgroundResource(R.drawable.poop3);
			 }
			if (dead == 1) {
				imgView.setBackgroundResource(R.drawable.grave);
			} else if (sleeping == 1) {
				imgView.setBackgroundResource(R.drawable.sleep);
			} else if (sick == 1) {
				imgView.setBackgroundResource(R.drawable.sick);
			} else if (funlevel <= 3) {
				imgView.setBackgroundResource(R.drawable.sad);
			} else {
				imgView.setBackgroundResource(R.drawable.happy);
			}
			frameAnimation = (AnimationDrawable) imgView.getBackground();
			frameAnimation.stop();
			frameAnimation.start();
		}
	}

	// Action grid------------------------------------

	private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// Counts and logs every grid tap, including ignored ones.
			tapcount=tapcount+1;
			Log.v("zzz tap count", "" + tapcount);
			// grid positions 4 and 5 map to actions 5 and 4
			switch (1 + position) {
			case 1:
				animate(1);
				break;
			case 2:
				animate(2);
				break;
			case 3:
				animate(3);
				break;
			case 4:
				animate(5);
				break;
			case 5:
				animate(4);
				break;
			case 6:
				animate(6);
				break;
			case 7:
				animate(7);
				break;
			case 8:
				animate(8);
				break;
			case 9:
				animate(9);
				break;			
			}
		}
	};
	// Image adapter------------------------------------------------------------
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		/**
		 * Icon order sets grid positions, which the click listener maps to actions.
		 */
		private Integer[] mThumbIds = { R.drawable.food, R.drawable.water,
				R.drawable.trophy, R.drawable.shovel, R.drawable.bathicon,
				R.drawable.medicineicon, R.drawable.bone, R.drawable.shirt,
				R.drawable.leesh };

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return mThumbIds.length;
		}

		public Object getItem(int position) {
			return mThumbIds[position];
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new cell is a square one seventh of the screen width; a recycled view keeps its size
		 * and only gets the new image.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			if (convertView == null) { // if it's not recycled, initialize some
				// attributes
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(new GridView.LayoutParams(
						dm.widthPixels / 7, dm.widthPixels / 7));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(0, 0, 0, 0);

			} else {
				imageView = (ImageView) convertView;
			}

			imageView.setImageResource(mThumbIds[position]);
			return imageView;
		}
	}
}
