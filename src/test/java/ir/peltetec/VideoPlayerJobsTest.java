/*
 * Drives the video player screen under Robolectric, opening it with the extras of a video message
 * and pressing its buttons, seek bars and dialogs. Each test opens a fresh activity through
 * open(), which stores the controller, the activity and its SimpleExoPlayer in fields shared by
 * the helpers. Time passes only through pass(), which advances the main looper's clock; the player
 * derives its position from that clock times the speed, so positions can be asserted to the
 * millisecond. A server is started before every test and closed after it.
 */
package ir.peltetec;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The video player's controls, on a video a chat message opens; the stand-in player's clock is Robolectric's. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerJobsTest {
    private static final String URL = "https://dl.chatapp.example/u/clip.mp4";
    private StandInServer server;
    /**
     * Replaced by every open() call, so after a second open it points at the new activity only.
     */
    private ActivityController<VideoplayerActivity> controller;
    private VideoplayerActivity a;
    private SimpleExoPlayer p;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void stop() {
        server.close();
    }

    /** Opens the player with the extras a chat's video message gives, and waits until it plays. */
    private void open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoplayerActivity.class)
                .putExtra("url", URL).putExtra("image", "https://dl.chatapp.example/u/clip.jpg")
                .putExtra("image1", "https://dl.chatapp.example/u/clip.jpg").putExtra("id", "7")
                .putExtra("name", "clip.mp4").putExtra("profile", "null").putExtra("type", "video");
        // setup() runs create, start and resume, and visible() attaches the views, so the clicks
        // and sizes below act on a laid-out screen.
        controller = Robolectric.buildActivity(VideoplayerActivity.class, intent).setup().visible();
        a = controller.get();
        // The player is read from the view rather than from the activity, so the tests see
        // whichever player the activity attached.
        p = (SimpleExoPlayer) ((PlayerView) a.findViewById(R.id.player_view)).getPlayer();
        assertTrue(TestApp.waitUntil(5000, () -> p.getPlaybackState() == Player.STATE_READY && p.getPlayWhenReady()));
    }

    private static void pass(long ms) {
        // Idling the paused main looper moves the clock forward and runs every task due meanwhile,
        // including the player's posted end-of-media check.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View v(int id) {
        return a.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    /** A finger drags the bar to the given progress and lets go. */
    private void drag(int id, int progress) {
        SeekBar bar = (SeekBar) v(id);
        // Robolectric gives no finger drag, so the listener is called in the same order a touch
        // would: start, move, stop.
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onStopTrackingTouch(bar);
    }

    private static View dialogView(int id) {
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(id);
    }

    @Test
    public void playAndPause() throws Exception {
        open();
        assertEquals("clip.mp4", text(R.id.title));
        // The player reports 60000 ms for every source, shown as 01:00.
        assertEquals("01:00", text(R.id.textview74));
        assertEquals(View.GONE, v(R.id.prg).getVisibility());
        pass(3000);
        assertEquals(View.GONE, v(R.id.ful_no).getVisibility());
        assertEquals("00:03", text(R.id.textview76));
        v(R.id.pause1).performClick();
        assertFalse(p.getPlayWhenReady());
        assertEquals(View.VISIBLE, v(R.id.play1).getVisibility());
        long at = p.getCurrentPosition();
        pass(3000);
        // A paused player returns its stored position, so 3 s of idling must leave it unchanged.
        assertEquals(at, p.getCurrentPosition());
        v(R.id.play1).performClick();
        assertTrue(p.getPlayWhenReady());
        assertEquals(View.VISIBLE, v(R.id.pause1).getVisibility());
        pass(2000);
        // Resuming resets the player's time base, so 2 s at speed 1 add exactly 2000 ms.
        assertEquals(at + 2000, p.getCurrentPosition());
        v(R.id.l_play).performClick();
        assertFalse(p.getPlayWhenReady());
        v(R.id.l_play).performClick();
        assertTrue(p.getPlayWhenReady());
    }

    @Test
    public void seekRewindAndForward() throws Exception {
        open();
        // Held past 500 ms: double speed and the blinking dot; released: normal speed, the blink stops.
        View ffwd = v(R.id.exo_ffwd);
        int running = android.animation.AnimationHandler.getAnimationCount();
        ffwd.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // 499 ms stays just short of the hold limit; runOneTask then runs the next queued task,
        // moving the clock to it if it is not yet due.
        pass(499);
        shadowOf(getMainLooper()).runOneTask();
        assertEquals(View.VISIBLE, v(R.id.linear5).getVisibility());
        assertEquals(2f, p.getPlaybackParameters().speed, 0f);
        ffwd.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // An animation count equal to the one taken before the press shows the blink's animation
        // is no longer running.
        assertEquals(running, android.animation.AnimationHandler.getAnimationCount());
        assertEquals(View.GONE, v(R.id.linear5).getVisibility());
        assertEquals(1f, p.getPlaybackParameters().speed, 0f);
        drag(R.id.exo_progress, 45000);
        assertTrue(p.getPlayWhenReady());
        assertEquals(45000, p.getCurrentPosition());
        v(R.id.exo_ffwd).performClick();
        pass(300);
        // From 45000, one forward click is expected near 55000; the 300 ms idle adds 300 ms of
        // playback, within the 500 ms margin.
        assertEquals(55000, p.getCurrentPosition(), 500);
        v(R.id.exo_rew).performClick();
        pass(300);
        // Rewind from about 55300 lands near 45300, plus another 300 ms of play, within 1000 of
        // 45000.
        assertEquals(45000, p.getCurrentPosition(), 1000);
        // From about 45600, 16 s of play passes 60000, so the end check fires and the state
        // becomes ENDED.
        pass(16000);
        assertEquals(Player.STATE_ENDED, p.getPlaybackState());
        assertEquals(View.VISIBLE, v(R.id.play1).getVisibility());
        pass(600);
        assertEquals("01:00", text(R.id.textview76));
        v(R.id.play1).performClick();
        // The player only goes from ENDED back to READY on a seek below the duration, so READY at
        // 0 shows the click sent it to the start.
        assertEquals(Player.STATE_READY, p.getPlaybackState());
        assertEquals(0, p.getCurrentPosition());
    }

    @Test
    public void speedDialogSetsThePlaybackSpeed() throws Exception {
        open();
        v(R.id.l_speed).performClick();
        // Opening the speed dialog pauses playback; the tick shows the current choice.
        assertFalse(p.getPlayWhenReady());
        assertEquals(View.VISIBLE, dialogView(R.id.tick3).getVisibility());
        dialogView(R.id.lin4).performClick();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(p.getPlayWhenReady());
        long at = p.getCurrentPosition();
        pass(2000);
        // After lin4, 2000 ms of clock advance 3000 ms of video, a speed of 1.5.
        assertEquals(at + 3000, p.getCurrentPosition());
        v(R.id.l_speed).performClick();
        assertEquals(View.VISIBLE, dialogView(R.id.tick4).getVisibility());
        assertEquals(View.GONE, dialogView(R.id.tick3).getVisibility());
        dialogView(R.id.close).performClick();
        // Closing the dialog without a choice resumes playback and keeps the 1.5 speed picked
        // before.
        assertTrue(p.getPlayWhenReady());
        assertEquals(1.5f, p.getPlaybackParameters().speed, 0f);
    }

    @Test
    public void qualityDialogReloadsAtTheSamePosition() throws Exception {
        open();
        pass(8000);
        v(R.id.l_qulity).performClick();
        // The position is read after the dialog pauses playback, so it no longer moves while the
        // reload is checked.
        long at = p.getCurrentPosition();
        assertFalse(p.getPlayWhenReady());
        assertEquals(View.VISIBLE, dialogView(R.id.tick480).getVisibility());
        dialogView(R.id.lin2).performClick();
        // BUFFERING only comes from prepare, which also resets the position to 0, so ending near
        // at proves the position was put back after the reload.
        assertEquals(Player.STATE_BUFFERING, p.getPlaybackState());
        assertTrue(TestApp.waitUntil(3000, () -> p.getPlaybackState() == Player.STATE_READY));
        assertTrue(p.getPlayWhenReady());
        assertEquals(at, p.getCurrentPosition(), 500);
        assertEquals(View.VISIBLE, v(R.id.pause1).getVisibility());
        v(R.id.l_qulity).performClick();
        // The tick follows the last chosen quality, moving from 480 to 720.
        assertEquals(View.VISIBLE, dialogView(R.id.tick720).getVisibility());
        assertEquals(View.GONE, dialogView(R.id.tick480).getVisibility());
    }

    @Test
    public void rotateFitAndZoom() throws Exception {
        open();
        PlayerView view = (PlayerView) v(R.id.player_view);
        v(R.id.linear122).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertEquals(View.VISIBLE, v(R.id.linear169).getVisibility());
        assertEquals(View.GONE, v(R.id.linear124).getVisibility());
        assertEquals("01:00", text(R.id.exo_duration));
        // Each click on linear173 switches the resize mode: ZOOM, then FIT, then a third switch
        // before leaving landscape.
        v(R.id.linear173).performClick();
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, view.getResizeMode());
        v(R.id.linear173).performClick();
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, view.getResizeMode());
        v(R.id.linear173).performClick();
        a.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        // Back in landscape restores portrait and FIT without finishing the activity.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, view.getResizeMode());
        assertEquals(View.VISIBLE, v(R.id.linear124).getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void lockAndUnlock() throws Exception {
        open();
        v(R.id.linear133).performClick();
        // The lock's view changes may be animated, so time is passed and the unlock row awaited.
        pass(500);
        assertTrue(TestApp.waitUntil(3000, () -> v(R.id.linear_unloack).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, v(R.id.linear67).getVisibility());
        assertEquals(View.GONE, v(R.id.linear66).getVisibility());
        a.onBackPressed();
        // While locked, back does not close the screen.
        assertFalse(a.isFinishing());
        v(R.id.linear88).performClick();
        // A first tap on the unlock row shows the prompt in textview73 but keeps the controls
        // hidden; the second tap unlocks.
        assertEquals(View.VISIBLE, v(R.id.textview73).getVisibility());
        assertEquals(View.GONE, v(R.id.linear67).getVisibility());
        v(R.id.linear88).performClick();
        assertEquals(View.GONE, v(R.id.linear_unloack).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.linear67).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.linear66).getVisibility());
        a.onBackPressed();
        // Unlocked, back finishes the activity and pauses playback.
        assertTrue(a.isFinishing());
        assertFalse(p.getPlayWhenReady());
    }

    @Test
    public void brightnessVolumeAndMute() throws Exception {
        open();
        drag(R.id.seekbar6, 3);
        // Brightness is the bar's progress divided by 10: 3 gives 0.3, 10 gives full brightness.
        assertEquals(0.3f, a.getWindow().getAttributes().screenBrightness, 0f);
        drag(R.id.seekbar6, 10);
        assertEquals(1f, a.getWindow().getAttributes().screenBrightness, 0f);
        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = (SeekBar) v(R.id.seekbar7);
        // The volume bar spans the music stream's range, so each step is one system volume step.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        drag(R.id.seekbar7, volume.getMax());
        assertEquals(volume.getMax(), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        drag(R.id.seekbar7, 2);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        v(R.id.l_volume).performClick();
        // The mute button sets the player's own volume to 0 and back to 1, apart from the system
        // stream volume.
        assertEquals(0f, p.getVolume(), 0f);
        v(R.id.l_volume).performClick();
        assertEquals(1f, p.getVolume(), 0f);
    }

    @Test
    public void reopeningResumesWhereTheViewerLeft() throws Exception {
        open();
        drag(R.id.exo_progress, 42000);
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // The first activity is driven through pause, stop and destroy before the second open, so
        // whatever it keeps on leaving happens before reopening.
        controller.pause().stop().destroy();
        open();
        // The reopened player starts near 42000 rather than 0, the position of the drag before
        // leaving.
        assertEquals(42000, p.getCurrentPosition(), 500);
        // 600 ms lets the elapsed-time label refresh to the resumed position.
        pass(600);
        assertEquals("00:42", text(R.id.textview76));
        assertEquals(View.GONE, v(R.id.restart).getVisibility());
        // Back to 10 s and a quality switch: the reload goes on from 10 s, not from the saved 42 s.
        drag(R.id.exo_progress, 10000);
        v(R.id.l_qulity).performClick();
        dialogView(R.id.lin2).performClick();
        assertTrue(TestApp.waitUntil(3000, () -> p.getPlaybackState() == Player.STATE_READY));
        // The reload is expected near 10000, the current position at the switch, not the saved
        // 42000.
        assertEquals(10000, p.getCurrentPosition(), 500);
    }
}
