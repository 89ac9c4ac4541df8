/*
 * The tests drive the KittyCat activity under Robolectric and check its saved state in two
 * shared-preference files, the pose and background drawables it shows, the sound its MediaPlayer
 * was given and any toast or dialog. A test seeds a cat with savedCat and hoursAgo, launches it,
 * then moves the shared clock with wait, so the 30-second tick judges the stored times. Grid taps
 * stand for the nine actions: 0 feed, 1 water, 2 play, 3 scoop, 4 bath, 5 medicine, 6 fetch, 7
 * clothes, 8 walk.
 */
package com.veldetor.kittycat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

/** KittyCat as Robolectric starts it: its launch, its 30-second tick and its grid. */
@RunWith(RobolectricTestRunner.class)
public class KittyCatTest {
	/** The host's part: Robolectric's MediaPlayer plays a source once it has media info for it. */
	@Before
	public void sounds() {
		// The provider returns the same empty MediaInfo for every source, so each sound the cat
		// starts can be prepared and played.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	static SharedPreferences prefs(String name) {
		// Mode 0 is MODE_PRIVATE, so this reads and writes the same named file the app uses.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	static int state(String key) {
		// A missing key reads as -1, so it cannot pass for a stored 0.
		return prefs("kittypet32").getInt(key, -1);
	}

	/** A saved healthy cat, every clock at now, as a later launch finds it. */
	static SharedPreferences.Editor savedCat() {
		// Every timestamp equals the shadow clock's now, so none of the cat's timers has run yet;
		// callers override keys on the returned editor and then commit it.
		long now = ShadowSystem.currentTimeMillis();
		SharedPreferences.Editor cat = prefs("kittypet32").edit().putLong("date_firstlaunch", now).putInt("funlevel", 5);
		for (String key : new String[] { "lasteattime", "lastdrinktime", "lastpooptime", "lastfuntime",
				"lastsleeptoggle", "sicksince" })
			cat.putLong(key, now);
		return cat;
	}

	static long hoursAgo(double hours) {
		// The hours are given as a double so fractions work; for example, 28.4 hours gives
		// 102,240,000 ms before now.
		return ShadowSystem.currentTimeMillis() - (long) (hours * 3600 * 1000);
	}

	static KittyCat launch() {
		// setup() takes the activity through create, start, resume and visible, so the grid has
		// laid out its nine children.
		return Robolectric.buildActivity(KittyCat.class).setup().get();
	}

	static void wait(int seconds) {
		// The main looper's clock moves by the full span and every task due in it runs; wait(30)
		// lets one 30-second tick fire.
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}

	static int shown(KittyCat cat, int view) {
		// This is the drawable resource id the view's background was created from; it is compared
		// with R.drawable constants.
		return shadowOf(cat.findViewById(view).getBackground()).getCreatedFromResId();
	}

	static int pose(KittyCat cat) {
		return shown(cat, R.id.animationImage);
	}

	static void tap(KittyCat cat, int cell) {
		GridView grid = cat.findViewById(R.id.gridview);
		// The cell index serves as the position and as the id, and the child exists only after
		// layout.
		grid.performItemClick(grid.getChildAt(cell), cell, cell);
	}

	/** The sound played since the last call, 0 for none. */
	static int sound(KittyCat cat) {
		int played = shadowOf(cat.mp).getSourceResId();
		// A fresh player takes the place of the old one, so the next call sees only sounds started
		// after this one.
		cat.mp = new MediaPlayer();
		return played;
	}

	@Test
	public void firstLaunchCreatesNewCat() {
		KittyCat cat = launch();
		assertEquals(5, state("funlevel"));
		// Each flag must be stored, so this sum is 0 when all three are 0.
		assertEquals(0, state("sick") + state("sleeping") + state("dead"));
		assertEquals(1, prefs("kittypet32").getLong("launch_count", 0));
		assertEquals(1, prefs("tc2").getLong("tc2_launch_count", 0));
		assertEquals(R.drawable.happy, pose(cat));
		assertEquals(R.drawable.bgnormal, shown(cat, R.id.backgroundImage));
		assertEquals(9, ((GridView) cat.findViewById(R.id.gridview)).getChildCount());
		int width = cat.getResources().getDisplayMetrics().widthPixels;
		// For a 480-pixel-wide screen the cat and background views should be 480 - 80 = 400 pixels
		// wide.
		assertEquals(width - width / 6, cat.findViewById(R.id.animationImage).getLayoutParams().width);
		assertEquals(width - width / 6, cat.findViewById(R.id.backgroundImage).getLayoutParams().width);
	}

	@Test
	public void laterLaunchKeepsSavedCatAndCountsLaunches() {
		savedCat().putInt("funlevel", 2).putInt("poopcount", 2).putLong("launch_count", 3).commit();
		prefs("tc2").edit().putLong("tc2_launch_count", 3).commit();
		KittyCat cat = launch();
		// One second lets the work posted by the launch run before the checks.
		wait(1);
		assertEquals(4, prefs("kittypet32").getLong("launch_count", 0));
		assertEquals(4, prefs("tc2").getLong("tc2_launch_count", 0));
		assertEquals(2, state("funlevel"));
		assertEquals(R.drawable.sad, pose(cat));
		// Two saved poops choose the poop2 background.
		assertEquals(R.drawable.poop2, shown(cat, R.id.backgroundImage));
	}

	@Test
	public void recreatedCatKeepsOneTick() {
		savedCat().putInt("funlevel", 4).commit();
		ActivityController<KittyCat> controller = Robolectric.buildActivity(KittyCat.class).setup();
		// The tap reaches the recreated activity at 10 s; the next 25 s pass the 30-second mark,
		// and the fun of 5 from that play must still be there afterwards.
		wait(10);
		tap(controller.recreate().get(), 2);
		wait(25);
		assertEquals(5, state("funlevel"));
	}

	@Test
	public void hungerMakesItSick() {
		// 21 hours without food must make it sick at the first tick.
		savedCat().putLong("lasteattime", hoursAgo(21)).commit();
		KittyCat cat = launch();
		wait(1);
		assertEquals(1, state("sick"));
		assertEquals(R.drawable.sick, pose(cat));
	}

	@Test
	public void longSicknessKillsIt() {
		// Sick since 28.4 hours ago is long enough for it to be dead at launch.
		savedCat().putInt("sick", 1).putLong("sicksince", hoursAgo(28.4)).commit();
		KittyCat cat = launch();
		wait(1);
		assertEquals(1, state("dead"));
		assertEquals(R.drawable.grave, pose(cat));
	}

	@Test
	public void fallsAsleepAndWakesTenMinutesLater() {
		// It has been awake for 3.4 hours, so it falls asleep.
		savedCat().putLong("lastsleeptoggle", hoursAgo(3.4)).commit();
		KittyCat cat = launch();
		wait(1);
		assertEquals(1, state("sleeping"));
		assertEquals(R.drawable.sleep, pose(cat));
		// After 601 s it is still asleep; by 631 s the tick has seen ten minutes of sleep and
		// woken it.
		wait(600);
		assertEquals(1, state("sleeping"));
		wait(30);
		assertEquals(0, state("sleeping"));
		assertEquals(R.drawable.happy, pose(cat));
	}

	@Test
	public void funDecaysAfterFourHours() {
		savedCat().putLong("lastfuntime", hoursAgo(4.01)).commit();
		launch();
		wait(1);
		assertEquals(4, state("funlevel"));
		// The next tick does not take away a second point.
		wait(30);
		assertEquals(4, state("funlevel"));
	}

	@Test
	public void poopPilesUpToThree() {
		savedCat().putInt("poopcount", 2).putLong("lastpooptime", hoursAgo(6.01)).commit();
		KittyCat cat = launch();
		wait(1);
		assertEquals(3, state("poopcount"));
		assertEquals(R.drawable.poop3, shown(cat, R.id.backgroundImage));
		// Six more hours of waiting still leave three poops, the cap.
		wait(6 * 3600 + 60);
		assertEquals(3, state("poopcount"));
	}

	@Test
	public void feedThenNotHungryWithinThirtySeconds() {
		KittyCat cat = launch();
		wait(1);
		tap(cat, 0);
		assertEquals(R.drawable.eat, pose(cat));
		MediaPlayer eat = cat.mp;
		assertEquals(R.raw.eat, shadowOf(eat).getSourceResId());
		wait(5);
		tap(cat, 0);
		// A second tap within 30 seconds releases the eating player and barks instead.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(eat).getState());
		assertEquals("not hungry", ShadowToast.getTextOfLatestToast());
		assertEquals(R.raw.woof, sound(cat));
	}

	@Test
	public void waterThenNotThirstyWithinThirtySeconds() {
		KittyCat cat = launch();
		wait(1);
		tap(cat, 1);
		assertEquals(R.drawable.drink, pose(cat));
		assertEquals(R.raw.drink, sound(cat));
		wait(5);
		tap(cat, 1);
		assertEquals("not thirsty", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedAndWaterWhineWhenFunIsBelowThree() {
		// Both meals are an hour old, so feeding and water are only refused by the low fun.
		savedCat().putInt("funlevel", 2).putLong("lasteattime", hoursAgo(1)).putLong("lastdrinktime", hoursAgo(1)).commit();
		KittyCat cat = launch();
		tap(cat, 0);
		assertEquals(R.raw.whine, sound(cat));
		tap(cat, 1);
		assertEquals(R.raw.whine, sound(cat));
	}

	@Test
	public void playRaisesFunToAtMostFive() {
		savedCat().putInt("funlevel", 4).commit();
		KittyCat cat = launch();
		tap(cat, 2);
		// Play picks either the jump or the fetchball pose, and a pant or bark sound to go with
		// it.
		assertTrue(pose(cat) == R.drawable.jump || pose(cat) == R.drawable.fetchball);
		int sound = sound(cat);
		assertTrue(sound == R.raw.pant || sound == R.raw.bark);
		assertEquals(5, state("funlevel"));
		wait(5);
		tap(cat, 2);
		// At 5 a second play keeps fun at 5.
		assertEquals(5, state("funlevel"));
	}

	@Test
	public void scoopRemovesPoopUntilClean() {
		savedCat().putInt("poopcount", 1).commit();
		KittyCat cat = launch();
		tap(cat, 3);
		assertEquals(0, state("poopcount"));
		assertEquals(R.raw.shovel, sound(cat));
		assertEquals(R.drawable.bgnormal, shown(cat, R.id.backgroundImage));
		// With no poop left, a second scoop only shows a toast.
		tap(cat, 3);
		assertEquals("no poop to scoop!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bath() {
		KittyCat cat = launch();
		tap(cat, 4);
		assertEquals(R.drawable.bath, pose(cat));
		assertEquals(R.raw.shower, sound(cat));
	}

	@Test
	public void medicineCuresAndResetsHungerAndThirst() {
		savedCat().putInt("sick", 1).putLong("lasteattime", hoursAgo(21)).putLong("lastdrinktime", hoursAgo(21)).commit();
		KittyCat cat = launch();
		tap(cat, 5);
		assertEquals(R.drawable.medicine, pose(cat));
		wait(5);
		// After 5 seconds the medicine has cured it.
		assertEquals(0, state("sick"));
		tap(cat, 5);
		assertEquals("not sick!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fetchSingsAndRaisesFun() {
		savedCat().putInt("funlevel", 3).commit();
		KittyCat cat = launch();
		tap(cat, 6);
		assertEquals(R.drawable.fetch, pose(cat));
		assertEquals(R.raw.catsong, sound(cat));
		assertEquals(4, state("funlevel"));
	}

	@Test
	public void clothesShowTheNextOutfitInTurn() {
		KittyCat cat = launch();
		// The first tap shows outfit b, and after f the turn wraps back to a.
		int[] outfits = { R.drawable.clothesb, R.drawable.clothesc, R.drawable.clothesd, R.drawable.clothese,
				R.drawable.clothesf, R.drawable.clothesa };
		for (int outfit : outfits) {
			tap(cat, 7);
			assertEquals(outfit, pose(cat));
			// Each outfit needs 5 seconds before the next tap counts.
			wait(5);
		}
	}

	@Test
	public void walkRaisesFun() {
		savedCat().putInt("funlevel", 3).commit();
		KittyCat cat = launch();
		tap(cat, 8);
		assertEquals(R.drawable.walk, pose(cat));
		int sound = sound(cat);
		assertTrue(sound == R.raw.pant || sound == R.raw.bark);
		assertEquals(4, state("funlevel"));
	}

	@Test
	public void tapsWaitFiveSecondsWhileAnActionPlays() {
		KittyCat cat = launch();
		tap(cat, 4);
		// A tap 4 seconds into the bath is dropped, not queued; at 5 seconds the cat is happy
		// again and takes the walk.
		wait(4);
		tap(cat, 8);
		assertEquals(R.drawable.bath, pose(cat));
		wait(1);
		assertEquals(R.drawable.happy, pose(cat));
		tap(cat, 8);
		assertEquals(R.drawable.walk, pose(cat));
	}

	@Test
	public void actionWakesSleepingCat() {
		savedCat().putInt("sleeping", 1).commit();
		KittyCat cat = launch();
		tap(cat, 4);
		assertEquals(0, state("sleeping"));
		assertEquals(R.drawable.bath, pose(cat));
	}

	@Test
	public void sickCatWhinesAtAllButScoopAndMedicine() {
		savedCat().putInt("sick", 1).putInt("poopcount", 1).commit();
		KittyCat cat = launch();
		// Medicine, cell 5, is left out of this loop.
		for (int cell : new int[] { 0, 1, 2, 4, 6, 7, 8 }) {
			tap(cat, cell);
			assertEquals(R.raw.whine, sound(cat));
		}
		tap(cat, 3);
		assertEquals(R.raw.shovel, sound(cat));
	}

	static void deadCatButton(int index) {
		savedCat().putInt("dead", 1).commit();
		// On a dead cat any grid tap opens the dialog; this uses the feed cell.
		tap(launch(), 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog's buttons are children 1 to 3 of the first view inside its content frame.
		View button = ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
		button.performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void deadCatDialogGetsANewCat() {
		deadCatButton(1);
		assertEquals(0, state("dead"));
		assertEquals(5, state("funlevel"));
	}

	@Test
	public void deadCatDialogOpensTheChickenInTheMarket() {
		deadCatButton(2);
		assertEquals("market://details?id=com.veldetor.chicken",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		assertEquals(1, state("dead"));
	}

	@Test
	public void deadCatDialogMournsOnly() {
		deadCatButton(3);
		assertEquals(1, state("dead"));
	}
}
