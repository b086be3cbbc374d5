/*
 * Lets the user change the stored security question and answer after first proving they know the
 * current unlock pattern. The pattern layout is shown first, and each finished drawing is
 * normalized and compared with the value stored under "pinLock". A match hides the pattern layout
 * and shows the question layout. The submit button then refuses an empty answer, or else stores
 * the chosen question's text and the answer under "securityQue" and "securityAns" and finishes.
 */
package photography.gallery.photovideo.activity.pinlock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.brabefen.patternlockview.PatternLockView;

import mehdi.sakout.fancybuttons.FancyButton;

import photography.gallery.photovideo.R;
import photography.gallery.photovideo.utils.PreferenceHelper;
import photography.gallery.photovideo.utils.SecurityQuestions;

public class ChangeQuestionActivity extends AppCompatActivity {
    EditText answerInput;
    LinearLayout patternLayout;
    LinearLayout questionLayout;
    MaterialSpinner questionSpinner;
    FancyButton submitButton;
    /**
     * Used as the Context for Toasts and preference writes from the inner listener class.
     */
    Activity hostActivity = this;

    private PatternLockView lockView;
    private TextView messageText;

    private void setupPatternLock() {
        questionLayout = findViewById(R.id.lin_que);
        patternLayout = findViewById(R.id.lin_pattern);
        lockView = findViewById(R.id.lock_view_circle);
        messageText = findViewById(R.id.password_text);
        // The pattern step is made visible first; questionLayout only becomes visible after a
        // correct drawing.
        patternLayout.setVisibility(View.VISIBLE);;
        submitButton = findViewById(R.id.btn_spotify);
        ImageView backgroundImg = findViewById(R.id.backgroundImg);
        answerInput = findViewById(R.id.editText);
        questionSpinner = findViewById(R.id.spinner);
        // The spinner is filled from the same list that saveSecurityQuestion later indexes, so its
        // selected index maps straight back to a question string.
        questionSpinner.setItems(SecurityQuestions.getQuestions());
        messageText.setText("Please Draw Password!");
        lockView.setCallBack(new PatternLockView.CallBack() {
            @Override
            public int onFinish(PatternLockView.Password password) {
                // Read fresh on every drawing, so a pattern changed on another screen is picked up
                // without restarting this one.
                String savedPattern = PreferenceHelper.getValue(ChangeQuestionActivity.this, "pinLock");
                // Same normalization as the other lock screens, for example "[4-5-6]" becomes
                // "456", so it can be compared to the stored value directly.
                String pattern = password.string.replace("[", "").replace("]", "").replace("-", "");

                if (password.string.length() == 0) {
                    messageText.setText("Please Draw password!");
                }

                // A match switches from the pattern step to the question step inside this same
                // activity.
                if (pattern.equals(savedPattern)) {
                    patternLayout.setVisibility(View.GONE);
                    questionLayout.setVisibility(View.VISIBLE);
                    return PatternLockView.CODE_PASSWORD_CORRECT;
                } else {
                    YoYo.with(Techniques.Shake)
                            .duration(700)
                            .repeat(1)
                            .playOn(lockView);
                    messageText.setText("Enter Wrong Password!");
                    messageText.setTextColor(Color.RED);
                    return PatternLockView.CODE_PASSWORD_ERROR;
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
        txtTitle.setText("Security Question");
    }

    private void setupSubmitClick() {
        // Must be called after setupPatternLock, which assigns submitButton; onCreate keeps that
        // order.
        submitButton.setOnClickListener(new AnswerClickListener());
    }

    @SuppressLint("WrongConstant")
    public void saveSecurityQuestion() {
        Toast.makeText(hostActivity, "Security question changed successfully", Toast.LENGTH_SHORT).show();
        // Stores the question text rather than its index, looked up through the spinner's selected
        // index in the list set at setup.
        PreferenceHelper.setValue(hostActivity, "securityQue", SecurityQuestions.getQuestions().get(questionSpinner.getSelectedIndex()));
        // The answer is stored exactly as typed, with no trimming or case change.
        PreferenceHelper.setValue(hostActivity, "securityAns", answerInput.getText().toString());
        finish();
    }

    class AnswerClickListener implements View.OnClickListener {
        @Override
        @SuppressLint("WrongConstant")
        public void onClick(View view) {
            // Only an exactly empty answer is blocked; text made only of spaces counts as an
            // answer.
            if (ChangeQuestionActivity.this.answerInput.getText().toString().equals("")) {
                Toast.makeText(ChangeQuestionActivity.this.hostActivity, "Please write your answer", Toast.LENGTH_SHORT).show();
                return;
            }
            saveSecurityQuestion();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_change_question);
        setupToolbar();
        setupPatternLock();
        setupSubmitClick();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
