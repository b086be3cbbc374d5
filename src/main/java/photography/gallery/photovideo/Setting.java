/*
 * Settings screen that edits gallery preferences and links to the PIN, security question, privacy
 * and store pages. onCreate binds views, starts loading an interstitial and a banner ad, fills the
 * slide delay and grid column labels from PreferenceHelper, starts an app update check, and wires
 * each row to a dialog or an activity. The dialogs save string values under "slideanimation",
 * "slideTimeDelay" and "gridColumn", and refresh the matching label where one exists. Back and the
 * home action show the interstitial once it has loaded instead of finishing.
 */
package photography.gallery.photovideo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.github.javiersantos.appupdater.AppUpdaterUtils;
import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.objects.Update;

import photography.gallery.photovideo.activity.Policy;
import photography.gallery.photovideo.activity.pinlock.ChangePassActivity;
import photography.gallery.photovideo.activity.pinlock.ChangeQuestionActivity;
import photography.gallery.photovideo.utils.DialogHelper;
import photography.gallery.photovideo.utils.PreferenceHelper;

public class Setting extends AppCompatActivity {

    ImageView newTag;
    /**
     * Bound in onCreate; rateButton comes from R.id.btn_grinumber while gridColumnButton comes
     * from R.id.btn_grinumber1.
     */
    RelativeLayout changePinButton, changeQuestionButton, animationButton, slideDelayButton, gridColumnButton, rateButton;
    TextView privacyText, updateText;
    /**
     * Labels that the delay and grid dialogs rewrite after saving, so the screen shows the new
     * value without being reloaded.
     */
    private TextView slideDelayText, gridColumnText;

    /**
     * Kept so AnimationItemClickListener can dismiss the list dialog after a pick; null until
     * showEffectDialog first runs, and replaced on each later call.
     */
    private AlertDialog effectDialog = null;

    /**
     * Shows transition names in a list; the clicked row's index, not its name, is what gets saved,
     * so reordering the array changes which name a saved index stands for.
     */
    private void showEffectDialog() {

        try {
            String[] items = {
                    "Default",
                    "Accordion",
                    "BackgroundToForeground",
                    "CubeIn",
                    "CubeOut",
                    "DepthPage",
                    "FlipHorizontal",
                    "FlipVertical",
                    "ForegroundToBackground",
                    "RotateDown",
                    "RotateUp",
                    "ScaleInOut",
                    "Stack",
                    "Tablet",
                    "ZoomIn",
                    "ZoomOutSlide",
                    "ZoomOut",
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ThemeWithCorners);
            View checkboxLayout = getLayoutInflater().inflate(R.layout.effect_dialog_listview, null);
            builder.setView(checkboxLayout);

            // Each row view, recycled ones included, is set to black 14 sp text on every getView,
            // so the text does not depend on the application context's theme.
            ArrayAdapter adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView text = view.findViewById(android.R.id.text1);
                    text.setTextColor(getResources().getColor(R.color.black));
                    text.setTextSize(14);
                    return view;
                }
            };

            ListView mDialogListView = checkboxLayout.findViewById(R.id.listView1);
            mDialogListView.setAdapter(adapter);
            mDialogListView.setOnItemClickListener(new AnimationItemClickListener());

            // builder.show() creates the dialog, displays it and returns it; the listener later
            // dismisses this instance.
            effectDialog = builder.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers 2, 3 or 4 columns. Each choice stores the number as a string under "gridColumn", sets
     * the label (for example "3 column") and closes the dialog. Closing without a choice changes
     * nothing.
     */
    public void btnChangeGridColumn(View v) {

        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_grid_column);
        dialog.show();

        dialog.findViewById(R.id.txtDialogClose).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                DialogHelper.dismissDialog(dialog);
            }
        });

        dialog.findViewById(R.id.ll2Column).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                PreferenceHelper.setValue(Setting.this, "gridColumn", "2");
                gridColumnText.setText("" + 2 + " column");
                DialogHelper.dismissDialog(dialog);

            }
        });

        dialog.findViewById(R.id.ll3Column).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                PreferenceHelper.setValue(Setting.this, "gridColumn", "3");
                gridColumnText.setText("" + 3 + " column");
                DialogHelper.dismissDialog(dialog);

            }
        });

        dialog.findViewById(R.id.ll4Column).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                PreferenceHelper.setValue(Setting.this, "gridColumn", "4");
                gridColumnText.setText("" + 4 + " column");
                DialogHelper.dismissDialog(dialog);

            }
        });

    }

    /**
     * Saves the position as a string and closes the dialog through effectDialog; tapping "CubeIn",
     * at index 3, stores "3".
     */
    class AnimationItemClickListener implements
            android.widget.AdapterView.OnItemClickListener {
        public AnimationItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            PreferenceHelper.setValue(Setting.this, "slideanimation", position + "");
            effectDialog.dismiss();
        }
    }

    /**
     * Edits the slideshow interval in seconds. The field is prefilled with the stored value and
     * the cursor is placed at its end.
     */
    public void btnChangeSlideDelay(View v) {

        try {

            final Dialog d = new Dialog(this, R.style.CustomDialog);
            d.setContentView(R.layout.dialog_slide_time);
            d.show();

            final EditText txtInterval = d.findViewById(R.id.txtInterval);
            txtInterval.setText(PreferenceHelper.getValue(this, "slideTimeDelay"));
            txtInterval.setSelection(txtInterval.getText().length());

            d.findViewById(R.id.txtDialogCancel).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogHelper.dismissDialog(d);
                }
            });

            d.findViewById(R.id.txtDialogConfirm).setOnClickListener(new OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View view) {

                    // Empty input is rejected first, so parseFloat is not handed an empty string
                    // here. The allowed range is 1 to 9 inclusive: "0.5" and "10" get the range
                    // error, while "2.5" is accepted and shown as "2.5 s".
                    if (txtInterval.getText().toString().isEmpty()) {
                        txtInterval.setError("Required");
                        txtInterval.requestFocus();
                    } else if (Float
                            .parseFloat(txtInterval.getText().toString()) < 1 || Float
                            .parseFloat(txtInterval.getText().toString()) > 9) {
                        txtInterval.setError("1 - 9 seconds");
                        txtInterval.requestFocus();
                    } else {

                        // The typed text is stored, not the parsed float, so "03" is saved exactly
                        // as entered.
                        PreferenceHelper.setValue(Setting.this, "slideTimeDelay", txtInterval.getText().toString());
                        slideDelayText.setText(txtInterval.getText().toString() + " s");
                        DialogHelper.dismissDialog(d);

                    }


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private InterstitialAd interstitialAd;

    /**
     * When the interstitial has loaded it is shown and the activity stays open; otherwise the
     * screen finishes.
     */
    @Override
    public void onBackPressed() {
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            finish();
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, which is why it comes ahead
        // of the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Everything below shares one try, so an exception while binding views or setting up ads
        // leaves the later listeners unset and is only printed.
        try {
            setContentView(R.layout.activity_setting2);
            changePinButton = findViewById(R.id.btn_changepin1);
            changeQuestionButton = findViewById(R.id.btn_sequestion1);
            animationButton = findViewById(R.id.btn_vibration1);
            slideDelayButton = findViewById(R.id.btn_slideshow1);
            gridColumnButton = findViewById(R.id.btn_grinumber1);
            newTag = findViewById(R.id.tag_new);

            AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
            // Loading starts here so the ad may be ready by the time the user presses back.
            interstitialAd = new InterstitialAd(this, App.interstitialAdId);
            interstitialAd.loadAd();

            // The 90 dp banner is added to banner_container before it loads, using the placement
            // id from App.
            AdView adView = new AdView(this, App.bannerAdId, AdSize.BANNER_HEIGHT_90);
            LinearLayout adContainer = findViewById(R.id.banner_container);
            adContainer.addView(adView);
            adView.loadAd();

            rateButton =  findViewById(R.id.btn_grinumber);
            slideDelayText =  findViewById(R.id.txtSecond);
            privacyText =  findViewById(R.id.privacy);
            updateText =  findViewById(R.id.update_text);
            gridColumnText =  findViewById(R.id.txtGridColumn);

            // The stored strings are shown with a unit suffix; a stored "4" appears as "4 column".
            slideDelayText.setText(PreferenceHelper.getValue(this, "slideTimeDelay") + " s");
            gridColumnText.setText(PreferenceHelper.getValue(this, "gridColumn") + " column");


            final AppUpdaterUtils appUpdaterUtils = new AppUpdaterUtils(this);
            // On failure the row reads "Updated" and the new tag is hidden. On success the tag and
            // "Update Now" text appear only when an update exists; otherwise the layout's initial
            // values stay.
            appUpdaterUtils.withListener(new AppUpdaterUtils.UpdateListener() {
                @Override
                public void onFailed(AppUpdaterError error) {
                    updateText.setText("Updated");
                    newTag.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(Update update, Boolean isUpdateAvailable) {
                    if (isUpdateAvailable) {
                        updateText.setText("Update Now " + update.getLatestVersion());
                        newTag.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Starts the check; results arrive through the listener registered above.
            appUpdaterUtils.start();

            privacyText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(Setting.this, Policy.class));
                }
            });

            changePinButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(Setting.this, ChangePassActivity.class));
                }
            });

            changeQuestionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(Setting.this, ChangeQuestionActivity.class));
                }
            });

            animationButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showEffectDialog();
                }
            });

            slideDelayButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnChangeSlideDelay(view);
                }
            });

            gridColumnButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnChangeGridColumn(view);
                }
            });

            rateButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the store listing for this app's own package through whichever app
                    // handles ACTION_VIEW for that URI.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow goes through onBackPressed, so the same ad-or-finish rule
        // applies; super still runs for every item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
