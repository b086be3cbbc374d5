/*
 * Lets the user replace the stored unlock pattern in two drawings on one lock view. The first
 * drawing must match the pattern stored under "pinLock", and the second is saved as the new
 * pattern before the screen closes. The `isNewPasswordPhase` flag decides which step a finished
 * drawing belongs to, and it flips only after a correct old pattern. Both drawings are normalized
 * the same way, so stored and drawn values compare as plain digit strings.
 */
package photography.gallery.photovideo.activity.pinlock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brabefen.patternlockview.PatternLockView;

import photography.gallery.photovideo.R;
import photography.gallery.photovideo.utils.PreferenceHelper;

public class ChangePassActivity extends AppCompatActivity {
    /**
     * Kept as a Context for the Toast shown from inside the anonymous lock callback.
     */
    Activity hostActivity = this;

    private PatternLockView lockView;
    private TextView passwordText;
    /**
     * Read once during setup and only used by the old-pattern comparison, so it is never refreshed
     * after the new pattern is written.
     */
    private String savedPassword; // Store saved password
    /**
     * Starts false, so the first completed drawing is always checked against the old pattern; only
     * a correct match sets it true.
     */
    boolean isNewPasswordPhase = false;

    /**
     * Must run after setContentView, because every view lookup here depends on the inflated
     * layout.
     */
    private void setupPatternLock() {

        lockView = findViewById(R.id.lock_view_circle);
        passwordText = findViewById(R.id.password_text);
        ImageView backgroundImg = findViewById(R.id.backgroundImg);

        savedPassword = PreferenceHelper.getValue(this, "pinLock");
        passwordText.setText("Please Draw Old password!");

        lockView.setCallBack(new PatternLockView.CallBack() {
            @SuppressLint("WrongConstant")
            @Override
            public int onFinish(PatternLockView.Password password) {
                // Strips brackets and dashes from the view's pattern string, so a drawing reported
                // as "[1-2-3]" becomes "123", the form stored under "pinLock".
                String pattern = password.string.replace("[", "").replace("]", "").replace("-", "");

                if (!isNewPasswordPhase) {
                    // Old password phase
                    if (savedPassword.equals(pattern)) {
                        // Clears the accepted old pattern from the view so the new pattern is
                        // drawn on an empty grid.
                        lockView.reset(); // Reset for new password
                        passwordText.setText("Draw New password!");
                        passwordText.setTextColor(Color.GREEN);
                        // Set after the match so that only the next drawing is saved; a wrong old
                        // pattern leaves the flag false and the user retries the old step.
                        isNewPasswordPhase = true;
                        YoYo.with(Techniques.RotateIn)
                                .duration(1000)
                                .repeat(0)
                                .playOn(lockView);

                        YoYo.with(Techniques.Shake)
                                .duration(1000)
                                .repeat(2)
                                .playOn(passwordText);
                        return PatternLockView.CODE_PASSWORD_CORRECT;
                    } else {
                        YoYo.with(Techniques.Shake)
                                .duration(700)
                                .repeat(1)
                                .playOn(lockView);
                        passwordText.setText("Old Password Wrong!");
                        passwordText.setTextColor(Color.RED);
                        return PatternLockView.CODE_PASSWORD_ERROR;
                    }
                } else {
                    // New password phase
                    if (isNewPasswordPhase) {
                        // Overwrites "pinLock" with the single new drawing in the same normalized
                        // form that the unlock and question screens compare against.
                        PreferenceHelper.setValue(ChangePassActivity.this, "pinLock", pattern);
                        Toast.makeText(hostActivity, "Password changed successfully", Toast.LENGTH_SHORT).show();
                        // Closes the screen through the same path as the toolbar back arrow.
                        onBackPressed();
                        return PatternLockView.CODE_PASSWORD_CORRECT;
                    } else {
                        YoYo.with(Techniques.Shake)
                                .duration(700)
                                .repeat(1)
                                .playOn(lockView);

                        return PatternLockView.CODE_PASSWORD_ERROR;
                    }
                }
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        TextView txtTitle = toolbar.findViewById(R.id.txtToolbarTitle);
        txtTitle.setText("Change password");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Feature requests must be made before content is added, so this stays ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_change_pass);
        setupToolbar();
        setupPatternLock();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home item is the back arrow enabled in setupToolbar.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
