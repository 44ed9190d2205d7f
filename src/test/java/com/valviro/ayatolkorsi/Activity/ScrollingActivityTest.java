/*
 * Drives ScrollingActivity on Robolectric's paused main looper by clicking its views and checks
 * the results through state the activity exposes. open() builds a fresh, resumed activity before
 * each test. The helpers run posted work after each click and read the player from the private
 * field audio, the selection from the adapter's static getter, ads from the PAManager log tag, and
 * pending messages from the main queue. The tests expect four rows "Verse 1" to "Verse 4", and the
 * fourth has no recording.
 */
package com.valviro.ayatolkorsi.Activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.valviro.ayatolkorsi.Adapter.RecyclerViewAdapter;
import com.valviro.ayatolkorsi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Runs each test in a simulated Android environment with the app's resources and manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrollingActivityTest {
    private ActivityController<ScrollingActivity> controller;
    private ScrollingActivity activity;

    @Before
    public void open() {
        // The host's part: Robolectric decodes no audio, so every track lasts 2 s.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // setup() takes the activity through create, start, resume and visible, so views are laid
        // out before any test runs.
        controller = Robolectric.buildActivity(ScrollingActivity.class).setup();
        activity = controller.get();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Moves the paused looper's clock forward by ms and runs each message that falls due; idle(0)
     * runs only messages already due.
     */
    private void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void click(int id) {
        view(id).performClick();
        // Without idling, work the click posts, such as the first seek bar update or the ad, would
        // not run before the assertions.
        idle(0);
    }

    private void tapRow(int row) {
        ((RecyclerView) view(R.id.recycler_view)).getChildAt(row).performClick();
        idle(0);
    }

    private MediaPlayer audio() {
        // Looked up by name at run time, so renaming the field breaks these tests only when they
        // run.
        return ReflectionHelpers.getField(activity, "audio");
    }

    private int selected() {
        return RecyclerViewAdapter.getSelectedItem();
    }

    private int ads() {
        // One entry per interstitial; opening the screen already makes 1.
        return ShadowLog.getLogsForTag("PAManager").size();
    }

    private int queued() {
        // Counts the messages still waiting on the main queue, timed ones included.
        return ((ShadowPausedMessageQueue) shadowOf(getMainLooper().getQueue())).internalGetSize();
    }

    private int playIcon() {
        // Gives the resource id the button's current image was loaded from, to tell the play icon
        // from the pause icon.
        return shadowOf(((ImageView) view(R.id.play_btn)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void openingShowsAnAdTheBannerAndTheExpandedHeader() {
        // On a 1920-pixel-high screen the expected sizes are 192 for the toolbar and list margin
        // and 480 for the header image.
        assertEquals(1, ads());
        assertEquals(1, ((ViewGroup) view(R.id.standardBanner)).getChildCount());
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        assertEquals(height / 10, view(R.id.toolbar).getHeight());
        assertEquals(height / 4, view(R.id.collapsed_img).getHeight());
        assertEquals(height / 10, ((ViewGroup.MarginLayoutParams) view(R.id.linear_scrolling_activity).getLayoutParams()).topMargin);
        assertEquals(0, view(R.id.app_bar).getTop());
        assertEquals(View.INVISIBLE, view(R.id.scroll_title).getVisibility());
        assertEquals(activity.getColor(R.color.actionbar), activity.getWindow().getStatusBarColor());
    }

    @Test
    public void listShowsTheRowsInOrder() {
        RecyclerView list = view(R.id.recycler_view);
        // All four rows are on screen at once, so the child count equals the row count.
        assertEquals(4, list.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals("Verse " + (i + 1), ((TextView) list.getChildAt(i)).getText().toString());
        }
    }

    @Test
    public void playButtonPlaysTheFirstVerseThenPausesAndResumes() {
        // With nothing selected, the play button starts from row 0.
        click(R.id.play_btn);
        assertEquals(0, selected());
        assertTrue(audio().isPlaying());
        assertEquals(R.drawable.pause_btn, playIcon());
        click(R.id.play_btn);
        assertFalse(audio().isPlaying());
        assertEquals(R.drawable.play_btn, playIcon());
        click(R.id.play_btn);
        assertTrue(audio().isPlaying());
        // One seek bar updater and the track's end.
        assertEquals(2, queued());
    }

    @Test
    public void tappingARowPlaysItAndCollapsesTheHeaderAndTappingAgainPauses() {
        tapRow(2);
        assertEquals(2, selected());
        assertTrue(audio().isPlaying());
        // One second lets the header finish collapsing; a fully collapsed app bar sits at minus
        // its total scroll range.
        idle(1000);
        AppBarLayout appBar = view(R.id.app_bar);
        assertEquals(-appBar.getTotalScrollRange(), appBar.getTop());
        tapRow(2);
        assertFalse(audio().isPlaying());
    }

    @Test
    public void everyFifthStepShowsAnAdAndReplaysTheVerse() {
        // From -1 the first three steps select 0, 1 and 2, and the fourth goes back to 1.
        click(R.id.next_btn);
        click(R.id.next_btn);
        click(R.id.next_btn);
        click(R.id.prev_btn);
        assertEquals(1, selected());
        MediaPlayer before = audio();
        // As the fifth step, the press shows the second ad and restarts row 1 with a new player
        // instead of moving to row 0.
        click(R.id.prev_btn);
        assertEquals(2, ads());
        assertEquals(1, selected());
        assertNotSame(before, audio());
        assertTrue(audio().isPlaying());
        click(R.id.next_btn);
        assertEquals(2, selected());
    }

    @Test
    public void stepsStopAtEitherEnd() {
        // With nothing selected, a step back selects nothing and creates no player.
        click(R.id.prev_btn);
        assertEquals(-1, selected());
        assertNull(audio());
        tapRow(2);
        // From row 2 the first step reaches row 3 and the second stays there.
        click(R.id.next_btn);
        click(R.id.next_btn);
        assertEquals(3, selected());
        tapRow(0);
        click(R.id.prev_btn);
        assertEquals(0, selected());
    }

    @Test
    public void theEndOfATrackPlaysTheNextVerse() {
        click(R.id.play_btn);
        // 2100 ms passes the 2000 ms track length, so the track's end fires and row 1 starts.
        idle(2100);
        assertEquals(1, selected());
        assertTrue(audio().isPlaying());
    }

    @Test
    public void seekBarFollowsPlaybackAndSeeksOnTheUsersDragOnly() {
        click(R.id.play_btn);
        SeekBar seekBar = view(R.id.seekBar);
        // 20 steps of 100 ms cover the 2000 ms track.
        assertEquals(20, seekBar.getMax());
        idle(1000);
        click(R.id.play_btn);
        idle(500);
        // Pausing stops the position, so after the idle the bar must show the paused position
        // divided by 100.
        assertTrue(seekBar.getProgress() > 0);
        assertEquals(audio().getCurrentPosition() / 100, seekBar.getProgress());
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // A drag by the user to 15 seeks to 15 × 100 = 1500 ms.
        listener.onProgressChanged(seekBar, 15, true);
        idle(0);
        assertEquals(1500, audio().getCurrentPosition());
        // A change not made by the user must leave the player where it is.
        listener.onProgressChanged(seekBar, 5, false);
        idle(0);
        assertEquals(1500, audio().getCurrentPosition());
    }

    @Test
    public void aVerseWithNoRecordingPlaysNothing() {
        // Row 2 plays first, so there is a player to replace.
        tapRow(2);
        MediaPlayer before = audio();
        tapRow(3);
        assertEquals(3, selected());
        assertNull(audio());
        // Selecting the row with no recording releases the old player (END) and stores none.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());
        click(R.id.play_btn);
        assertNull(audio());
    }

    @Test
    public void collapsingShowsTheToolbarBackgroundAndTitle() {
        AppBarLayout appBar = view(R.id.app_bar);
        // Without animation the offset changes at once, so idle(0) is enough for the listeners to
        // run.
        appBar.setExpanded(false, false);
        idle(0);
        assertEquals(View.VISIBLE, view(R.id.scroll_title).getVisibility());
        assertEquals(R.drawable.actionbar, shadowOf(view(R.id.toolbar).getBackground()).getCreatedFromResId());
        appBar.setExpanded(true, false);
        idle(0);
        assertEquals(View.INVISIBLE, view(R.id.scroll_title).getVisibility());
    }

    @Test
    public void adButtonShowsAnAdAndRestartsTheVerseWhichTheNextStepStartsFrom() {
        click(R.id.next_btn);
        click(R.id.next_btn);
        MediaPlayer before = audio();
        click(R.id.scroll_ad);
        assertEquals(2, ads());
        assertNotSame(before, audio());
        // Position 0 shows that the ad button replays the selected verse from its start.
        assertEquals(0, audio().getCurrentPosition());
        idle(2100);
        assertEquals(2, selected());
        click(R.id.next_btn);
        assertEquals(2, selected());
    }

    @Test
    public void backShowsAnAdOnlyAfterPlaybackSinceTheLastResume() {
        click(R.id.play_btn);
        // Pausing and resuming reset what counts as recent playback, so the back press below adds
        // no ad and the count stays at the opening's 1.
        controller.pause().resume();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, ads());
        assertTrue(activity.isFinishing());

        // Builds a second activity whose opening ad makes 2, so reaching 3 shows that the back
        // button after playback adds one.
        open();
        click(R.id.play_btn);
        click(R.id.scroll_back);
        assertEquals(3, ads());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingPausesAndOnlyTheFirstResumeClearsTheSelection() {
        click(R.id.play_btn);
        // Pausing the screen must pause the player and bring back the play icon.
        controller.pause();
        assertFalse(audio().isPlaying());
        assertEquals(R.drawable.play_btn, playIcon());
        controller.resume();
        assertEquals(0, selected());
        click(R.id.play_btn);
        MediaPlayer player = audio();
        controller.pause().stop().destroy();
        // Any update or track end left queued would fall due within this second; an empty queue
        // shows that destroy removed them.
        idle(1000);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(0, queued());
        // The new activity's first resume clears the static selection, while the earlier resume on
        // the old one kept 0.
        open();
        assertEquals(-1, selected());
    }
}
