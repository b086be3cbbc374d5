/*
 * Tests the Setting screen with first-launch defaults and the stored pattern "0485", and the
 * screens its rows open. opened clicks a row, follows the activity it started and idles, so tests
 * receive the next screen already set up. Other rows open dialogs, which tests reach through
 * ShadowDialog.getLatestDialog, or an external intent. Each check reads the stored value back
 * through PreferenceHelper and, where the screen shows it, the matching label.
 */
package photography.gallery.photovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brabefen.patternlockview.PatternLockView;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import photography.gallery.photovideo.activity.Policy;
import photography.gallery.photovideo.activity.pinlock.ChangePassActivity;
import photography.gallery.photovideo.activity.pinlock.ChangeQuestionActivity;
import photography.gallery.photovideo.utils.PreferenceHelper;
import photography.gallery.photovideo.utils.SecurityQuestions;

/** The settings screen, as the main screen's menu opens it, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {
    /**
     * The application context, shared with the activities, so values written here are the ones the
     * screens read.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private Setting setting;

    @Before
    public void setUp() {
        TestHost.device(true);
        // Defaults go in before the screen is built: its labels read the slide delay "2" and grid
        // columns "4" when it starts.
        PreferenceHelperDefaults.set(context);
        PreferenceHelper.setValue(context, "pinLock", "0485");
        setting = Robolectric.buildActivity(Setting.class).setup().get();
    }

    /**
     * The cast to T is unchecked inside follow, so asking for the wrong activity type fails with a
     * ClassCastException at the assignment in the test.
     */
    private <T extends android.app.Activity> T opened(int row) throws Exception {
        setting.findViewById(row).performClick();
        T next = TestHost.<T>follow(setting).get();
        TestHost.idle();
        return next;
    }

    @Test
    public void changePasswordNeedsTheOldPatternFirst() throws Exception {
        ChangePassActivity change = opened(R.id.btn_changepin1);
        PatternLockView lock = change.findViewById(R.id.lock_view_circle);
        TextView message = change.findViewById(R.id.password_text);
        // 1, 2, 3 differs from the stored "0485", so the screen stays on the old-pattern step with
        // a red error.
        TestHost.draw(lock, 1, 2, 3);
        assertEquals("Old Password Wrong!", message.getText().toString());
        assertEquals(Color.RED, message.getCurrentTextColor());

        // The correct old pattern moves to the new-pattern step; the next drawing, 2, 4, 6,
        // replaces "pinLock" with "246" and closes the screen.
        TestHost.draw(lock, 0, 4, 8, 5);
        assertEquals("Draw New password!", message.getText().toString());
        TestHost.draw(lock, 2, 4, 6);
        assertEquals("246", PreferenceHelper.getValue(context, "pinLock"));
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
    }

    @Test
    public void changeQuestionNeedsThePatternAndAnAnswer() throws Exception {
        ChangeQuestionActivity change = opened(R.id.btn_sequestion1);
        // 8, 7, 6 is not the stored pattern, so the question layout stays hidden.
        TestHost.draw(change.findViewById(R.id.lock_view_circle), 8, 7, 6);
        assertEquals("Enter Wrong Password!", ((TextView) change.findViewById(R.id.password_text)).getText().toString());

        TestHost.draw(change.findViewById(R.id.lock_view_circle), 0, 4, 8, 5);
        assertEquals(View.VISIBLE, change.findViewById(R.id.lin_que).getVisibility());
        // Saving before any answer is typed must only toast, leaving the stored question
        // unchanged.
        change.findViewById(R.id.btn_spotify).performClick();
        assertEquals("Please write your answer", ShadowToast.getTextOfLatestToast());

        ((MaterialSpinner) change.findViewById(R.id.spinner)).setSelectedIndex(3);
        ((EditText) change.findViewById(R.id.editText)).setText("Hill School");
        change.findViewById(R.id.btn_spotify).performClick();
        assertEquals(SecurityQuestions.getQuestions().get(3), PreferenceHelper.getValue(context, "securityQue"));
        assertEquals("Hill School", PreferenceHelper.getValue(context, "securityAns"));
        assertTrue(change.isFinishing());
    }

    @Test
    public void slideshowAnimationStoresThePickedIndex() {
        setting.findViewById(R.id.btn_vibration1).performClick();
        ListView effects = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        // The animation dialog lists 17 effects; clicking position 5 stores its index as the
        // string "5".
        assertEquals(17, effects.getAdapter().getCount());
        effects.performItemClick(null, 5, 5);
        assertEquals("5", PreferenceHelper.getValue(context, "slideanimation"));
    }

    @Test
    public void slideshowDelayStaysWithinOneToNineSeconds() {
        setting.findViewById(R.id.btn_slideshow1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText interval = dialog.findViewById(R.id.txtInterval);
        // The dialog starts from the stored delay "2".
        assertEquals("2", interval.getText().toString());
        // Three refusals in turn: empty gives "Required", 12 is above the range, and 0, below it,
        // leaves the stored "2" in place.
        interval.setText("");
        dialog.findViewById(R.id.txtDialogConfirm).performClick();
        assertEquals("Required", interval.getError().toString());
        interval.setText("12");
        dialog.findViewById(R.id.txtDialogConfirm).performClick();
        assertEquals("1 - 9 seconds", interval.getError().toString());
        interval.setText("0");
        dialog.findViewById(R.id.txtDialogConfirm).performClick();
        assertEquals("2", PreferenceHelper.getValue(context, "slideTimeDelay"));

        // 5 lies within 1 to 9, so it is stored and the screen's label becomes "5 s".
        interval.setText("5");
        dialog.findViewById(R.id.txtDialogConfirm).performClick();
        assertEquals("5", PreferenceHelper.getValue(context, "slideTimeDelay"));
        assertEquals("5 s", ((TextView) setting.findViewById(R.id.txtSecond)).getText().toString());
    }

    @Test
    public void gridColumnsAreStoredAndShown() {
        assertEquals("4 column", ((TextView) setting.findViewById(R.id.txtGridColumn)).getText().toString());
        setting.findViewById(R.id.btn_grinumber1).performClick();
        // Choosing the three-column row stores "3" and updates the label, which read "4 column"
        // from the defaults.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll3Column).performClick();
        assertEquals("3", PreferenceHelper.getValue(context, "gridColumn"));
        assertEquals("3 column", ((TextView) setting.findViewById(R.id.txtGridColumn)).getText().toString());
    }

    @Test
    public void rateOpensTheStorePageOfTheApp() {
        setting.findViewById(R.id.btn_grinumber).performClick();
        Intent store = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The rate row starts an ACTION_VIEW intent whose data carries the app's package name as
        // the "id" query parameter.
        assertEquals("photography.gallery.photovideo", store.getData().getQueryParameter("id"));
    }

    @Test
    public void privacyPolicyOpensWithItsText() throws Exception {
        Policy policy = opened(R.id.privacy);
        assertEquals("Privacy Policy", ((TextView) policy.findViewById(R.id.txtToolbarTitle)).getText().toString());
        assertEquals(context.getString(R.string.privacy_policy), ((TextView) policy.findViewById(R.id.txtPolicy)).getText().toString());
        // android.R.id.home is the toolbar's up button, which must close the policy screen.
        shadowOf(policy).clickMenuItem(android.R.id.home);
        assertTrue(policy.isFinishing());
    }

    @Test
    public void theUpdateCheckAnswersUpdatedAndBackCloses() {
        // The screen shows "Updated" with the new tag hidden, and back then finishes it.
        assertEquals("Updated", ((TextView) setting.findViewById(R.id.update_text)).getText().toString());
        assertEquals(View.GONE, setting.findViewById(R.id.tag_new).getVisibility());
        setting.onBackPressed();
        assertTrue(setting.isFinishing());
    }
}
