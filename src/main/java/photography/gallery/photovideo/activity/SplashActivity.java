/*
 * Gates startup on camera and write-storage permissions, then runs one background task before
 * opening the next screen. When both permissions are already granted, the task starts at once.
 * Otherwise onCreate shows a system request, a rationale dialog or a dialog leading to the app's
 * settings, and the grant comes back through onRequestPermissionsResult (code 100) or
 * onActivityResult and onPostResume (code 101). The task loads media, reads ad settings from a
 * JSON endpoint into static App fields and loads albums. It then opens PIN setup on first launch
 * or the main screen otherwise, and finishes the splash.
 */
package photography.gallery.photovideo.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import photography.gallery.photovideo.ApiClient;
import photography.gallery.photovideo.App;
import photography.gallery.photovideo.R;
import photography.gallery.photovideo.activity.pinlock.SetLockPinActivity;
import photography.gallery.photovideo.utils.GalleryUtils;
import photography.gallery.photovideo.utils.PreferenceHelper;

public class SplashActivity extends AppCompatActivity {
    /**
     * Order matters: index 0 is camera and index 1 is write storage, and the camera name doubles
     * as the stored preference key.
     */
    String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Set when the user is sent to settings; whichever of onActivityResult or onPostResume first
     * sees both grants clears it and starts the task.
     */
    private boolean returnedFromSettings = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // Only logs the instance ID token when it arrives, and nothing in startup waits on it.
        // Tied to this activity, so the listener is dropped once the activity stops.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                Log.d("FirebaeToken", "Refreshed token: " + instanceIdResult.getToken());
            }
        });
        GalleryUtils.showLoadProgress = true;
        // Records whether a permission request has been made before, keyed by the camera
        // permission name.
        SharedPreferences preferences = getSharedPreferences("permissionStatus", MODE_PRIVATE);
        // 0 is PackageManager.PERMISSION_GRANTED; only with both granted does startup skip every
        // dialog.
        if (ContextCompat.checkSelfPermission(this, this.permissions[0]) == 0 && ContextCompat.checkSelfPermission(this, this.permissions[1]) == 0) {
            startAdTask();
        } else  {
            AlertDialog.Builder builder;
            // Both rationale checks are false on a first ask and after "don't ask again", and the
            // stored flag tells these two cases apart.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, this.permissions[0]) && !ActivityCompat.shouldShowRequestPermissionRationale(this, this.permissions[1])) {
                // A previous request was already made, so the user is sent to the app settings instead.
                if (preferences.getBoolean(this.permissions[0], false)) {
                    builder = new AlertDialog.Builder(this);
                    builder.setTitle("Need Multiple Permissions");
                    builder.setMessage("This app needs Camera and Location permissions.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.cancel();
                            // Marks the trip to settings so onPostResume can start the task when
                            // the user comes back.
                            SplashActivity.this.returnedFromSettings = true;
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", SplashActivity.this.getPackageName(), null));
                            // 101 is the request code onActivityResult checks.
                            SplashActivity.this.startActivityForResult(intent, 101);
                            Toast.makeText(SplashActivity.this.getBaseContext(), "Go to Permissions to Grant  Camera and Location", Toast.LENGTH_LONG).show();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.cancel();
                        }
                    });
                    builder.show();
                } else {
                    // First ask: the system dialog answers through onRequestPermissionsResult with
                    // code 100.
                    ActivityCompat.requestPermissions(this, this.permissions, 100);
                }
            } else {
                builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Multiple Permissions");
                builder.setMessage("This app needs Camera and Write permissions.");
                builder.setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.cancel();
                        // The rationale dialog's positive button asks again through the system
                        // dialog, code 100.
                        ActivityCompat.requestPermissions(SplashActivity.this, SplashActivity.this.permissions, 100);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.cancel();
                    }
                });
                builder.show();
            }
            // Written on every pass through the not-granted branch, the first one included, so a
            // later launch with no rationale shown goes to the settings dialog.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(this.permissions[0], true);
            editor.apply();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both permissions are checked on return. The task starts here once, and onPostResume
        // then leaves it alone.
        if (requestCode == 101 && ContextCompat.checkSelfPermission(this, this.permissions[0]) == 0 && ContextCompat.checkSelfPermission(this, this.permissions[1]) == 0) {
            this.returnedFromSettings = false;
            startAdTask();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The flag is cleared when the task starts, so one return from settings starts it once.
        if (this.returnedFromSettings && ContextCompat.checkSelfPermission(this, this.permissions[0]) == 0 && ContextCompat.checkSelfPermission(this, this.permissions[1]) == 0) {
            this.returnedFromSettings = false;
            startAdTask();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requestedPermissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, requestedPermissions, grantResults);
        if (requestCode == 100) {
            // True only when every result is 0 and the array is non-empty. For example, [0, -1]
            // sets it true at index 0, then false at index 1 and stops, and an empty array leaves
            // it false.
            boolean allGranted = false;
            int index = 0;
            while (true) {
                if (index >= grantResults.length) {
                    break;
                } else if (grantResults[index] != 0) {
                    allGranted = false;
                    break;
                } else {
                    index++;
                    allGranted = true;
                }
            }
            if (allGranted) {
                startAdTask();
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, this.permissions[0]) && !ActivityCompat.shouldShowRequestPermissionRationale(this, this.permissions[1])) {
                Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
            } else {
                // A denial that still allows a rationale offers the system request again.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Multiple Permissions");
                builder.setMessage("This app needs Camera and Location permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.cancel();
                        ActivityCompat.requestPermissions(SplashActivity.this, SplashActivity.this.permissions, 100);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.cancel();
                    }
                });
                builder.show();
            }
        }
    }

    private void startAdTask() {
        // The single empty string is passed through but doInBackground never reads it.
        new AdConfigTask().execute(new String[]{""});
    }

    /**
     * A non-static inner task keeps a reference to this activity for its whole run, which the lint
     * warning suppression covers.
     */
    @SuppressLint({"StaticFieldLeak"})
    private class AdConfigTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so media items load before the network
            // call starts.
            GalleryUtils.loadMediaItems(SplashActivity.this);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // A null response skips parsing, and any exception is printed, so on failure the
                // App ad fields keep their prior values.
                String response = new ApiClient().fetchUrl("http://ads-config.example/Ads_id/gallery_id.php");
                if (response != null) {
                    try {
                        // Only the first element of the "Ads_id" array is read.
                        JSONArray adsArray = new JSONObject(response).getJSONArray("Ads_id");
                        App.bannerAdId = adsArray.getJSONObject(0).getString("fb_banner");
                        App.interstitialAdId = adsArray.getJSONObject(0).getString("fb_intrestial");
                        App.nativeAdId = adsArray.getJSONObject(0).getString("fb_intrestial2");
                        // The fields are assigned in order, so a missing key stops at that field.
                        // If "fb_intrestial2" is absent, the banner and interstitial IDs are set
                        // while nativeAdId and adFrequency keep their earlier values.
                        App.adFrequency = adsArray.getJSONObject(0).getInt("ads_value");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Album loading runs on the background thread whatever the ad fetch did.
            GalleryUtils.loadAlbums(SplashActivity.this);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread after doInBackground returns.
            GalleryUtils.mediaPreloaded = 1;
            // First launch stores defaults and goes to PIN setup.
            if (PreferenceHelper.getValue(SplashActivity.this, "oneTime").equals("0")) {
                PreferenceHelper.setValue(SplashActivity.this, "slideTimeDelay", "2");
                PreferenceHelper.setValue(SplashActivity.this, "gridColumn", "4");
                SplashActivity.this.startActivity(new Intent(SplashActivity.this, SetLockPinActivity.class));
            } else {
                SplashActivity.this.startActivity(new Intent(SplashActivity.this.getApplicationContext(), MainActivity.class));
            }
            // Finishing removes the splash, so back from the next screen does not return here.
            SplashActivity.this.finish();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
