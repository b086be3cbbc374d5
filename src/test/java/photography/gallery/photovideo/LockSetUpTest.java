/*
 * Tests the first-run lock set-up screen under Robolectric. Each test resets the device through
 * TestHost.device, builds SetLockPinActivity and draws on its pattern view with TestHost.draw. A
 * drawn pattern is stored under "pinLock" and swaps the top layout for the question layout. The
 * question, answer and "oneTime" flag are stored only when the save button is clicked with a
 * non-empty answer, and only then does the main screen start.
 */
package photography.gallery.photovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.brabefen.patternlockview.PatternLockView;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import photography.gallery.photovideo.activity.MainActivity;
import photography.gallery.photovideo.activity.pinlock.SetLockPinActivity;
import photography.gallery.photovideo.utils.PreferenceHelper;
import photography.gallery.photovideo.utils.SecurityQuestions;

@RunWith(RobolectricTestRunner.class)
public class LockSetUpTest extends AppTest {
    private Activity activity;
    private PatternLockView lockView;

    @Before
    public void setUp() {
        // Resetting before the activity is built clears storage, the app's static state and
        // granted permissions, so each test starts as a fresh install would.
        TestHost.device(true);
        activity = Robolectric.buildActivity(SetLockPinActivity.class).setup().get();
        // Runs queued main-looper work, including background tasks that TestHost posts there, so
        // the layout has settled before the lock view is looked up.
        TestHost.idle();
        lockView = activity.findViewById(R.id.lock_view_circle);
    }

    @Test
    public void patternQuestionAndAnswerAreStoredAndTheMainScreenOpens() throws Exception {
        // Nodes count 0 to 8 row by row, so 0, 4, 8, 5 is top-left, centre, bottom-right,
        // middle-right; the stored "0485" is those indices in drawing order.
        TestHost.draw(lockView, 0, 4, 8, 5);
        assertEquals("0485", PreferenceHelper.getValue(activity, "pinLock"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.topLayout).getVisibility());

        ((MaterialSpinner) activity.findViewById(R.id.spinner)).setSelectedIndex(2);
        ((EditText) activity.findViewById(R.id.editText)).setText("blue");
        activity.findViewById(R.id.btn_spotifyy).performClick();

        assertEquals(SecurityQuestions.getQuestions().get(2), PreferenceHelper.getValue(activity, "securityQue"));
        assertEquals("blue", PreferenceHelper.getValue(activity, "securityAns"));
        assertEquals("1", PreferenceHelper.getValue(activity, "oneTime"));
        // follow skips started intents that have no component and builds the app activity started
        // last; its class shows which screen opened.
        assertEquals(MainActivity.class, TestHost.follow(activity).get().getClass());
    }

    @Test
    public void anEmptyPatternIsRefused() {
        // With no nodes, draw presses, moves and lifts at (1, 1), a corner that hits no node, so
        // the pattern is empty.
        TestHost.draw(lockView);
        assertEquals("0", PreferenceHelper.getValue(activity, "pinLock"));
        assertEquals(View.GONE, activity.findViewById(R.id.bottomLayout).getVisibility());
    }

    @Test
    public void anEmptyAnswerIsRefused() throws Exception {
        TestHost.draw(lockView, 2, 4, 6);
        activity.findViewById(R.id.btn_spotifyy).performClick();
        assertEquals("Please write your answer", ShadowToast.getTextOfLatestToast());
        assertEquals("0", PreferenceHelper.getValue(activity, "oneTime"));
        // follow returns null when the screen started no app activity, so this shows the main
        // screen was not opened.
        assertNull(TestHost.follow(activity));
    }
}
