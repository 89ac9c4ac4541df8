package com.veldetor.kittycat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.GridView;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystem;

/** KittyCat as Robolectric starts it: its launch and its 30-second tick. */
@RunWith(RobolectricTestRunner.class)
public class KittyCatTest {
	/** The host's part: Robolectric's MediaPlayer plays a source once it has media info for it. */
	@Before
	public void sounds() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	static int state(String key) {
		return prefs("kittypet32").getInt(key, -1);
	}

	/** A saved healthy cat, every clock at now, as a later launch finds it. */
	static SharedPreferences.Editor savedCat() {
		long now = ShadowSystem.currentTimeMillis();
		SharedPreferences.Editor cat = prefs("kittypet32").edit().putLong("date_firstlaunch", now).putInt("funlevel", 5);
		for (String key : new String[] { "lasteattime", "lastdrinktime", "lastpooptime", "lastfuntime",
				"lastsleeptoggle", "sicksince" })
			cat.putLong(key, now);
		return cat;
	}

	static long hoursAgo(double hours) {
		return ShadowSystem.currentTimeMillis() - (long) (hours * 3600 * 1000);
	}

	static KittyCat launch() {
		return Robolectric.buildActivity(KittyCat.class).setup().get();
	}

	static void wait(int seconds) {
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}

	static int shown(KittyCat cat, int view) {
		return shadowOf(cat.findViewById(view).getBackground()).getCreatedFromResId();
	}

	static int pose(KittyCat cat) {
		return shown(cat, R.id.animationImage);
	}

	@Test
	public void firstLaunchCreatesNewCat() {
		KittyCat cat = launch();
		assertEquals(5, state("funlevel"));
		assertEquals(0, state("sick") + state("sleeping") + state("dead"));
		assertEquals(1, prefs("kittypet32").getLong("launch_count", 0));
		assertEquals(1, prefs("tc2").getLong("tc2_launch_count", 0));
		assertEquals(R.drawable.happy, pose(cat));
		assertEquals(R.drawable.bgnormal, shown(cat, R.id.backgroundImage));
		assertEquals(9, ((GridView) cat.findViewById(R.id.gridview)).getChildCount());
		int width = cat.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width - width / 6, cat.findViewById(R.id.animationImage).getLayoutParams().width);
		assertEquals(width - width / 6, cat.findViewById(R.id.backgroundImage).getLayoutParams().width);
	}

	@Test
	public void laterLaunchKeepsSavedCatAndCountsLaunches() {
		savedCat().putInt("funlevel", 2).putInt("poopcount", 2).putLong("launch_count", 3).commit();
		prefs("tc2").edit().putLong("tc2_launch_count", 3).commit();
		KittyCat cat = launch();
		wait(1);
		assertEquals(4, prefs("kittypet32").getLong("launch_count", 0));
		assertEquals(4, prefs("tc2").getLong("tc2_launch_count", 0));
		assertEquals(2, state("funlevel"));
		assertEquals(R.drawable.sad, pose(cat));
		assertEquals(R.drawable.poop2, shown(cat, R.id.backgroundImage));
	}

	@Test
	public void hungerMakesItSick() {
		savedCat().putLong("lasteattime", hoursAgo(21)).commit();
		KittyCat cat = launch();
		wait(1);
		assertEquals(1, state("sick"));
		assertEquals(R.drawable.sick, pose(cat));
	}

	@Test
	public void longSicknessKillsIt() {
		savedCat().putInt("sick", 1).putLong("sicksince", hoursAgo(28.4)).commit();
		KittyCat cat = launch();
		wait(1);
		assertEquals(1, state("dead"));
		assertEquals(R.drawable.grave, pose(cat));
	}

	@Test
	public void fallsAsleepAndWakesTenMinutesLater() {
		savedCat().putLong("lastsleeptoggle", hoursAgo(3.4)).commit();
		KittyCat cat = launch();
		wait(1);
		assertEquals(1, state("sleeping"));
		assertEquals(R.drawable.sleep, pose(cat));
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
	}

	@Test
	public void poopPilesUpToThree() {
		savedCat().putInt("poopcount", 2).putLong("lastpooptime", hoursAgo(6.01)).commit();
		KittyCat cat = launch();
		wait(1);
		assertEquals(3, state("poopcount"));
		assertEquals(R.drawable.poop3, shown(cat, R.id.backgroundImage));
		wait(6 * 3600 + 60);
		assertEquals(3, state("poopcount"));
	}
}
