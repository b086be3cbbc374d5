/*
 * Runs the first-time lock setup. The user draws a pattern, which is normalized and saved under
 * "pinLock" at once. The pattern area is then hidden and the question area slides up. Pressing
 * submit with a non-empty answer stores "oneTime" as "1" together with the chosen question text
 * and answer. It then starts MainActivity as a new task that replaces this one.
 */
package photography.gallery.photovideo.activity.pinlock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.brabefen.patternlockview.PatternLockView;

import mehdi.sakout.fancybuttons.FancyButton;

import photography.gallery.photovideo.R;
import photography.gallery.photovideo.activity.MainActivity;
import photography.gallery.photovideo.utils.PreferenceHelper;
import photography.gallery.photovideo.utils.SecurityQuestions;

public class SetLockPinActivity extends AppCompatActivity {
    EditText answerInput;
    LinearLayout bottomLayout;
    FancyButton submitButton;
    MaterialSpinner questionSpinner;
    LinearLayout topLayout;
    /**
     * Loaded once during setup and played each time revealBottomLayout runs.
     */
    Animation slideUpAnimation;
    Activity hostActivity = this;


    private PatternLockView lockView;
    private TextView passwordText;


    private void setupPatternLock() {
        answerInput = findViewById(R.id.editText);
        questionSpinner = findViewById(R.id.spinner);
        bottomLayout = findViewById(R.id.bottomLayout);
        topLayout = findViewById(R.id.topLayout);
        submitButton = findViewById(R.id.btn_spotifyy);


        ImageView backgroundImg = findViewById(R.id.backgroundImg);
        lockView = findViewById(R.id.lock_view_circle);
        passwordText = findViewById(R.id.password_text);


        passwordText.setText("Please Set your password!");
        slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        questionSpinner.setItems(SecurityQuestions.getQuestions());
        lockView.setCallBack(new PatternLockView.CallBack() {
            @SuppressLint("WrongConstant")
            @Override
            public int onFinish(PatternLockView.Password password) {

                // Any non-empty drawing is accepted at once; there is no second drawing to confirm
                // it.
                if (password.string.length() != 0) {
                    // Brackets and dashes are removed, so "[1-5-9]" is stored as "159", the form
                    // the change and unlock screens compare against.
                    String pattern = password.string.replace("[", "").replace("]", "").replace("-", "");
                    PreferenceHelper.setValue(SetLockPinActivity.this, "pinLock", pattern);
                    Toast.makeText(hostActivity, "Password Set successfully", Toast.LENGTH_SHORT).show();
                    // Moves to the question step right after the pattern is saved.
                    revealBottomLayout();
                    return PatternLockView.CODE_PASSWORD_CORRECT;
                } else {
                    // An empty drawing stores nothing and plays a longer shake, five repeats,
                    // before the user draws again.
                    YoYo.with(Techniques.Shake)
                            .duration(700)
                            .repeat(5)
                            .playOn(lockView);
                    passwordText.setText("please Set your password!");


                    return PatternLockView.CODE_PASSWORD_ERROR;
                }
            }
        });
    }

    private void setupSubmitClick() {
        submitButton.setOnClickListener(new AnswerClickListener());
    }

    @SuppressLint("WrongConstant")
    public void revealBottomLayout() {
        // The slide-up animation starts on the bottom layout as it is made visible, and the
        // pattern area is removed from layout.
        bottomLayout.startAnimation(slideUpAnimation);
        bottomLayout.setVisibility(View.VISIBLE);
        topLayout.setVisibility(View.GONE);
    }

    class AnswerClickListener implements View.OnClickListener {
        @Override
        @SuppressLint("WrongConstant")
        public void onClick(View view) {
            if (answerInput.getText().toString().equals("")) {
                Toast.makeText(hostActivity, "Please write your answer", Toast.LENGTH_SHORT).show();
                return;
            }
            saveAndOpenMain();
        }
    }

    @SuppressLint("WrongConstant")
    public void saveAndOpenMain() {

        // These three values are written only after the answer check has passed, so they are
        // stored together.
        PreferenceHelper.setValue(hostActivity, "oneTime", "1");
        // Stores the question text looked up by the spinner's selected index in the list set
        // during setup.
        PreferenceHelper.setValue(hostActivity, "securityQue", SecurityQuestions.getQuestions().get(questionSpinner.getSelectedIndex()));
        PreferenceHelper.setValue(hostActivity, "securityAns", answerInput.getText().toString());
        Intent intent = new Intent(hostActivity, MainActivity.class);
        // NEW_TASK with CLEAR_TASK clears the existing task, so pressing back in MainActivity does
        // not return to this setup screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_set_lock_pin);
        // Runs before setupSubmitClick because it assigns submitButton, which the click setup
        // uses.
        setupPatternLock();
        setupSubmitClick();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every item except home is passed to the superclass; home is handled here and reported as
        // consumed by returning true.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }
}
