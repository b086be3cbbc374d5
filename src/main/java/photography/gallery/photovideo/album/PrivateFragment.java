/*
 * Hosts the private media vault: a pattern lock, plus a security-question reset path, guards a
 * grid of hidden items that is filled from the gallery database once the pattern matches. Loading,
 * deleting and moving items back to public storage each run in an AsyncTask that reads and mutates
 * the shared hiddenItems list and the adapter's selection array. The grid uses modal multi-choice:
 * starting an action mode sizes the selection array, and the menu actions launch the delete or
 * move task. The static GalleryUtils.viewMode flag is set to 1 before these operations and tells
 * onResume and onActivityResult to reload the list.
 */
package photography.gallery.photovideo.album;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.brabefen.patternlockview.PatternLockView;

import java.io.File;
import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

import photography.gallery.photovideo.App;
import photography.gallery.photovideo.R;
import photography.gallery.photovideo.activity.MainActivity;
import photography.gallery.photovideo.activity.ShowPrivateImageActivity;
import photography.gallery.photovideo.model.HiddenItem;
import photography.gallery.photovideo.utils.DialogHelper;
import photography.gallery.photovideo.utils.GalleryDatabase;
import photography.gallery.photovideo.utils.GalleryState;
import photography.gallery.photovideo.utils.GalleryUtils;
import photography.gallery.photovideo.utils.PreferenceHelper;

/**
 * Fragment that keeps the lock screen and the hidden-media grid in one view, switching between
 * them by visibility rather than by separate screens.
 */
public class PrivateFragment
        extends Fragment {
  /**
   * Set on the first time the fragment becomes visible; nothing else in this class reads it.
   */
  private boolean wasVisible = false;
  /**
   * Shared by every task and by the adapter, whose getCount and getView index straight into it, so
   * the adapter's positions are always positions in this list.
   */
  private ArrayList<HiddenItem> hiddenItems = new ArrayList<>();
    FancyButton verifyAnswerButton;
    private LinearLayout noMediaLayout;
    /**
     * Drives the select-all menu item: true makes the next tap uncheck every item, false makes it
     * check every item; onCreateActionMode starts it at true.
     */
    private boolean allSelected;
    private ImageView backButton;
    private EditText answerInput;
    private RelativeLayout contentLayout;
    private TextView forgotPassText;
    private LinearLayout forgotPassLayout;
    private LinearLayout lockLayout;
    private RelativeLayout pinLayout;
    private PatternLockView patternLock;
    private TextView patternMessage;
    private TextView securityQuestionText;
    private GridView mediaGrid;
    /**
     * Non-null only while the grid's selection action mode is open; getView uses it to decide
     * whether selection overlays show at all.
     */
    private ActionMode actionMode;
    /**
     * Rebuilt on every successful load, so references to an older adapter do not see later
     * selection changes.
     */
    private PrivateAdapter adapter;
    /**
     * Counts failed pattern attempts and resets to 0 every third failure, so the forgot-password
     * link appears on attempts 3, 6, 9 and so on.
     */
    private int wrongAttempts = 0;

  /**
   * Finds every view, sets up the banner ad and grid, and installs the pattern lock callbacks; it
   * must run before setListeners, which uses views found here.
   */
  @SuppressLint({"WrongConstant", "ClickableViewAccessibility"})
  private void initViews(View view)
  {
    try
    {
      // Registers a test device hash with the ad settings before the banner below is created and
      // loaded.
      AdSettings.addTestDevice("TEST_DEVICE_HASH");
      LinearLayout adsLayout = (LinearLayout)view.findViewById(R.id.ads_linn);
      AdView adView = new AdView(getActivity(), App.bannerAdId, AdSize.BANNER_HEIGHT_50);
      adsLayout.addView(adView);
      adView.loadAd();
      this.mediaGrid = ((GridView)view.findViewById(R.id.gvPrivate));
        // The column count comes from the stored "gridColumn" preference as a string and is parsed
        // here; a non-numeric value throws the NumberFormatException caught at the end of this
        // method.
        mediaGrid.setNumColumns(Integer.parseInt(PreferenceHelper.getValue(getActivity(), "gridColumn")));
        // Choice mode 3 is AbsListView.CHOICE_MODE_MULTIPLE_MODAL, so a long press opens an action
        // mode that is driven by the multi-choice listener.
        mediaGrid.setChoiceMode(3);
        // No listener is attached yet; LoadMediaTask attaches SelectionCallback only when there
        // are items to select.
        mediaGrid.setMultiChoiceModeListener(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaGrid.setNestedScrollingEnabled(true);
        }
      this.noMediaLayout = (LinearLayout)view.findViewById(R.id.rlNoMedia);
        // Both the empty-state layout and the grid start hidden, so nothing about the vault's
        // contents shows until the pattern is accepted and a load finishes.
        noMediaLayout.setVisibility(View.GONE);
        mediaGrid.setVisibility(View.GONE);
      this.pinLayout = ((RelativeLayout)view.findViewById(R.id.rlPin));
      this.contentLayout = ((RelativeLayout)view.findViewById(R.id.image_all));
      this.lockLayout = ((LinearLayout)view.findViewById(R.id.layoutLock));
      this.forgotPassText = ((TextView)view.findViewById(R.id.txtForgetPass));
        forgotPassLayout = (LinearLayout) view.findViewById(R.id.layoutForgotPass);
        verifyAnswerButton = (FancyButton) view.findViewById(R.id.btn_spotifyyyy);
        backButton = (ImageView) view.findViewById(R.id.btnBack);
        answerInput = (EditText) view.findViewById(R.id.edtPass);
        securityQuestionText = (TextView) view.findViewById(R.id.edtQue);
      // Shows the stored security question so it is ready if the user opens the forgot-password
      // panel.
      this.securityQuestionText.setText(PreferenceHelper.getValue(getActivity(), "securityQue"));
      this.patternLock = ((PatternLockView)view.findViewById(R.id.lock_view_circle));
      this.patternMessage = ((TextView)view.findViewById(R.id.password_text));
      this.patternMessage.setText("Please Draw Password!");
        // The callback's return code tells the lock view whether to show the drawn pattern as
        // correct or wrong.
        patternLock.setCallBack(
                new PatternLockView.CallBack() {
                    @Override
                    public int onFinish(PatternLockView.Password password) {

                        // The stored pattern is kept under the "pinLock" preference as the bare
                        // string of node ids with no separators.
                        String currentPass = PreferenceHelper.getValue(getActivity(), "pinLock");
                        // strip brackets and dashes so the drawn pattern compares with the stored one
                        String passwordString = password.string.
                                replace("[", "")
                                .replace("]", "")
                                .replace("-", "");

                        // An empty drawing only resets the prompt text; the comparison below still
                        // runs and treats it as a wrong pattern unless the stored value is also
                        // empty.
                        if (password.string.length() == 0) patternMessage.setText("Please Draw Password!");

                        // Example: a drawn value of "[1-2-5-8]" becomes "1258" and unlocks only if
                        // the stored pinLock is exactly "1258".
                        if (passwordString.equals(currentPass)) {
                            pinLayout.setVisibility(View.GONE);
                            mediaGrid.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.VISIBLE);
                            // Loading starts only after unlock, which keeps the hidden list out of
                            // the grid while the lock screen shows.
                            loadMedia();
                            // Swiping between pages was locked when the first node was touched, so
                            // it is released once the pattern is accepted.
                            MainActivity.viewPager.setSwipeLocked(false);
                            return PatternLockView.CODE_PASSWORD_CORRECT;

                        } else {
                            YoYo.with(Techniques.Shake)
                                    .duration(700)
                                    .repeat(1)
                                    .playOn(lockLayout);
                            // Only wrong patterns count toward the third-attempt threshold; a
                            // correct pattern does not reset the counter.
                            wrongAttempts++;
                            if (wrongAttempts == 3) {
                                wrongAttempts = 0;
                                forgotPassText.setVisibility(View.VISIBLE);
                            }
                            // Hides the content again, so a wrong pattern also covers anything
                            // that an earlier unlock had shown.
                            contentLayout.setVisibility(View.GONE);
                            patternMessage.setText("Wrong Draw Password!");
                            patternMessage.setTextColor(Color.RED);
                            // After 2 seconds ResetPatternRunnable restores the black prompt and
                            // unlocks swiping; the pager stays locked until then.
                            new Handler().postDelayed(new ResetPatternRunnable(), 2000);
                            return PatternLockView.CODE_PASSWORD_ERROR;

                        }

                    }
                }
        );
        // Touching any node locks the pager's swipe so that drawing a pattern across the screen
        // does not switch pages.
        patternLock.setOnNodeTouchListener(
                new PatternLockView.OnNodeTouchListener() {
                    @Override
                    public void onNodeTouched(int nodeId) {
                        Log.d("ContentValues", "node " + nodeId + " is touched!");
                        // The lock is released on a correct pattern, by the reset runnable after a
                        // wrong one, or by the next touch on the pin layout.
                        MainActivity.viewPager.setSwipeLocked(true);
                    }
                }
        );
        // Any touch on the surrounding pin layout releases the swipe lock that node touches set.
        pinLayout.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        MainActivity.viewPager.setSwipeLocked(false);
                        // Returning false leaves the touch unconsumed, so child views still
                        // receive it.
                        return false;
                    }
                }
        );
    }
    catch (NumberFormatException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Wires the forgot-password link, the back button and the answer check; it relies on initViews
   * having found these views first.
   */
  @SuppressLint({"WrongConstant"})
  private void setListeners() {
        forgotPassText.setOnClickListener(new ForgotPassClickListener());
        backButton.setOnClickListener(new BackClickListener());
        verifyAnswerButton.setOnClickListener(new SecurityAnswerListener());
  }

  /**
   * Every path that refreshes the grid (unlock, resume, visibility and activity result) goes
   * through here and starts a new LoadMediaTask.
   */
  private void loadMedia()
  {
    Log.i("Gallery", "PrivateFragment Loading");
    new LoadMediaTask().execute(new Void[0]);
  }

    /**
     * Reloads the hidden list from the database and rebuilds the adapter; the selection and click
     * listeners are nested inside it.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadMediaTask extends AsyncTask<Void, Void, Void> {
    /**
     * Runs off the main thread and replaces hiddenItems wholesale with the database result, so the
     * UI must not read the list until onPostExecute.
     */
    protected Void doInBackground(Void... voids)
    {
      try
      {
        GalleryDatabase database = new GalleryDatabase(PrivateFragment.this.getActivity());
        // The database is opened and closed within this call; no connection outlives the load.
        PrivateFragment.this.hiddenItems = database.loadHidden();
        database.close();
      }
      catch (Exception e)
      {
        // On failure the list keeps the empty state left by onPreExecute, and onPostExecute then
        // shows the empty-state layout.
        e.printStackTrace();
      }
      return null;
    }

    /**
     * Chooses between the grid and the empty-state layout from the loaded list; a null list counts
     * as empty.
     */
    @SuppressLint({"WrongConstant"})
    protected void onPostExecute(Void result)
    {
      super.onPostExecute(result);
      // Example: three loaded items build a new adapter over those three items and show the grid;
      // zero items show the no-media layout instead.
      if (PrivateFragment.this.hiddenItems != null && PrivateFragment.this.hiddenItems.size() > 0)
      {
          // A fresh adapter each load means its selection array is unset until an action mode
          // calls resetSelection.
          PrivateFragment.this.adapter = new PrivateAdapter(PrivateFragment.this.getActivity());
          PrivateFragment.this.mediaGrid.setAdapter(PrivateFragment.this.adapter);
          PrivateFragment.this.noMediaLayout.setVisibility(View.GONE);
          PrivateFragment.this.mediaGrid.setVisibility(View.VISIBLE);
          // Listeners are attached only here, so an empty vault never opens items or starts
          // selection.
          PrivateFragment.this.mediaGrid.setOnItemClickListener(new OpenItemListener());
          // The multi-choice listener replaces the null one set in initViews, enabling long-press
          // selection for the loaded items.
          PrivateFragment.this.mediaGrid.setMultiChoiceModeListener(new SelectionCallback());
          PrivateFragment.this.adapter.notifyDataSetChanged();
      }
      else
      {
        // Replacing a null result with an empty list keeps later size() calls in the adapter and
        // tasks from failing.
        PrivateFragment.this.hiddenItems = new ArrayList<>();
          PrivateFragment.this.hiddenItems.clear();
          PrivateFragment.this.noMediaLayout.setVisibility(View.VISIBLE);
          PrivateFragment.this.mediaGrid.setVisibility(View.GONE);
      }
    }

    /**
     * Runs on the main thread before the background read.
     */
    protected void onPreExecute()
    {
      super.onPreExecute();
        // Clearing and notifying first makes the adapter report zero items while the list is being
        // replaced in the background.
        PrivateFragment.this.hiddenItems.clear();
        if (PrivateFragment.this.adapter != null) {
          PrivateFragment.this.adapter.notifyDataSetChanged();
        }
    }

      /**
       * Bridges the grid's modal selection to the adapter's own selection array, which the move
       * and delete tasks read to decide which items to process.
       */
      class SelectionCallback implements AbsListView.MultiChoiceModeListener {
        SelectionCallback() {
        }

        /**
         * Handles select-all, delete and make-public; each returns true when it handles the item
         * so the action mode does not pass it on.
         */
        @SuppressLint("WrongConstant")
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();
            String title;
            switch (itemId) {
                case R.id.menu_select:
                    try {
                        // When allSelected is true this unchecks everything and flips it to false;
                        // the else branch checks everything and flips it back to true.
                        if (!PrivateFragment.this.allSelected) {
                            item.setIcon(R.mipmap.doubletickindicator);
                            PrivateFragment.this.allSelected = true;
                            for (int i = 0; i < PrivateFragment.this.adapter.selected.length; i++) {
                                PrivateFragment.this.adapter.selected[i] = false;
                                PrivateFragment.this.mediaGrid.setItemChecked(i, false);
                            }
                            title = "0 Selected";
                        } else {
                            item.setIcon(R.mipmap.icon_select_none);
                            PrivateFragment.this.allSelected = false;
                            for (int i = 0; i < PrivateFragment.this.adapter.selected.length; i++) {
                                PrivateFragment.this.adapter.selected[i] = true;
                                PrivateFragment.this.mediaGrid.setItemChecked(i, true);
                            }
                            // The title is taken from the grid's checked count rather than the
                            // array length, so it matches what the grid reports as checked.
                            title = PrivateFragment.this.mediaGrid.getCheckedItemCount() + " Selected";
                        }
                        mode.setTitle(title);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return true;
                    }
                // Delete asks for confirmation in a dialog; only the confirm button starts the
                // task.
                case R.id.menu_delete:
                    try {
                        // The warning text uses the checked count at the time the dialog opens.
                        final Dialog dialog = new Dialog(PrivateFragment.this.getActivity(), R.style.CustomDialog);
                        dialog.setContentView(R.layout.dialog_delete);
                        TextView cancel = (TextView) dialog.findViewById(R.id.txtDialogCancel);
                        TextView deleteForever = (TextView) dialog.findViewById(R.id.txtDialogConfirm);
                        ((TextView) dialog.findViewById(R.id.txtWarning)).setText("Are you sure to delete " + PrivateFragment.this.mediaGrid.getCheckedItemCount() + " files?");
                        cancel.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                DialogHelper.dismissDialog(dialog);
                            }
                        });
                        deleteForever.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                DialogHelper.dismissDialog(dialog);
                                // Setting viewMode to 1 marks that the list must be reloaded the
                                // next time the fragment resumes.
                                GalleryUtils.viewMode = 1;
                                new DeleteMediaTask().execute();
                            }
                        });
                        dialog.show();
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return true;
                    }
                // Moving to public starts at once, without a confirmation dialog.
                case R.id.menu_public:
                    GalleryUtils.viewMode = 1;
                    new MoveToPublicTask().execute();
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Runs when a long press opens selection; it sizes the adapter's arrays to the current
         * list, which every later selection call depends on.
         */
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            PrivateFragment.this.actionMode = mode;
            // Starting at true makes the first select-all tap clear the selection.
            PrivateFragment.this.allSelected = true;
            // Without this call selected and selectedPositions stay null and setItemSelected would
            // fail.
            PrivateFragment.this.adapter.resetSelection();
            mode.getMenuInflater().inflate(R.menu.menu_private, menu);
            return true;
        }

        /**
         * Clears both selection stores so the next action mode starts empty, and nulls actionMode
         * so getView hides all overlays.
         */
        public void onDestroyActionMode(ActionMode mode) {
            for (int i = 0; i < PrivateFragment.this.adapter.selected.length; i++)
                PrivateFragment.this.adapter.selected[i] = false;
            PrivateFragment.this.adapter.clearSelection();
            PrivateFragment.this.actionMode = null;
        }

        /**
         * Keeps the adapter's array in step with the grid's checked state, one position at a time,
         * and updates the count shown in the title.
         */
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            mode.setTitle(PrivateFragment.this.mediaGrid.getCheckedItemCount() + " Selected");
            PrivateFragment.this.adapter.setItemSelected(position, checked);
        }

        /**
         * Returns false because nothing in the menu needs updating after creation.
         */
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }
    }

    /**
     * Opens a tapped item in the private viewer, identified by its media id.
     */
    class OpenItemListener implements AdapterView.OnItemClickListener {
        OpenItemListener() {
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                Intent intent = new Intent(PrivateFragment.this.getActivity(), ShowPrivateImageActivity.class);
                // Position maps directly onto hiddenItems because the adapter's getCount and
                // getView read the same list.
                intent.putExtra(GalleryState.mediaIdKey, ((HiddenItem) PrivateFragment.this.hiddenItems.get(position)).getMediaId());
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Request code 100 is the value onActivityResult checks before reloading.
                PrivateFragment.this.startActivityForResult(intent, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
  }

  /**
   * Asks AlbumFragment, through its static listener, to refresh so the album view reflects files
   * moved or deleted here.
   */
  private void refreshGallery()
  {
    AlbumFragment.fragmentListener.refresh();
  }

    /**
     * Copies each selected hidden file back to its recorded original path and takes it out of the
     * vault when the copy succeeds.
     */
    @SuppressLint("StaticFieldLeak")
    private class MoveToPublicTask extends AsyncTask<Void, Void, String> {
    /**
     * Opened in onPreExecute and closed in onPostExecute, so it stays open for the whole
     * background loop.
     */
    GalleryDatabase database;
    Dialog progressDialog;

    /**
     * Items whose copy fails, or whose original path does not exist afterwards, stay both in the
     * list and in the database.
     */
    protected String doInBackground(Void... voids)
    {
        try
        {
          // iterate backwards so removals keep the remaining indices valid
          for (int i = -1 + PrivateFragment.this.adapter.selected.length; i >= 0; i--)
          {
            if (!PrivateFragment.this.adapter.selected[i]) {
              continue;
            }
            try
            {
              HiddenItem hiddenItem = hiddenItems.get(i);
              File hiddenFile = new File(hiddenItem.getMediaNewPath());
              File originalFile = new File(hiddenItem.getMediaPath());
              // The original path is checked after the copy, so the database row and the hidden
              // copy are removed only once the public file is present.
              if ((GalleryUtils.copyFile(hiddenFile.getAbsolutePath(), originalFile.getAbsolutePath())) && (originalFile.exists()))
              {
                // Order matters: the database row goes first, then the media scan makes the
                // restored file visible to other apps, then the hidden copy is deleted.
                this.database.removeHidden(hiddenItem.getMediaId());
                GalleryUtils.scanMediaFile(getActivity(), originalFile);
                GalleryUtils.deleteHiddenFile(getActivity(), hiddenItem);
                // Example: with selected indexes 1 and 3 out of 5, index 3 is removed first, so
                // index 1 still points to the same item.
                PrivateFragment.this.hiddenItems.remove(i);
              }
            }
            catch (SQLiteConstraintException e)
            {
              // A constraint error affects only this item; the loop continues with the next lower
              // index.
              e.printStackTrace();
            }
          }
        }
        catch (Exception e)
        {
          // Any other exception stops the loop, and the null result makes onPostExecute skip the
          // refresh and the toast.
          e.printStackTrace();
          return null;
        }
        return "success";
    }

    /**
     * Cleanup runs whatever the result: it closes the database, dismisses the progress dialog and
     * finishes the action mode.
     */
    @SuppressLint({"WrongConstant"})
    protected void onPostExecute(String result)
    {
      super.onPostExecute(result);
      // The database opened in onPreExecute is closed here.
      this.database.close();
      DialogHelper.dismissDialog(this.progressDialog);
      // Finishing the action mode triggers onDestroyActionMode, which clears the adapter's
      // selection.
      if (PrivateFragment.this.actionMode != null) {
        PrivateFragment.this.actionMode.finish();
      }
      // Only a completed loop refreshes the grid and the album and shows the toast.
      if ("success".equalsIgnoreCase(result)) {
        try
        {
          if (PrivateFragment.this.hiddenItems.size() <= 0)
          {
              PrivateFragment.this.noMediaLayout.setVisibility(View.VISIBLE);
          }
          else if (PrivateFragment.this.adapter != null)
          {
            PrivateFragment.this.adapter.notifyDataSetChanged();
          }
          PrivateFragment.this.refreshGallery();
          // Keeps the reload flag set so the next onResume reloads the list from the database.
          GalleryUtils.viewMode = 1;
          Toast.makeText(PrivateFragment.this.getActivity(), "Remove from private", Toast.LENGTH_SHORT).show();
          return;
        }
        catch (Exception e)
        {
          e.printStackTrace();
          return;
        }
      }
    }

    /**
     * Opens the database and shows a dialog that cannot be cancelled, which blocks input until
     * onPostExecute dismisses it.
     */
    protected void onPreExecute()
    {
      super.onPreExecute();
      // Opened on the main thread before the background work; doInBackground depends on this field
      // being set.
      this.database = new GalleryDatabase(PrivateFragment.this.getActivity());
      this.progressDialog = new Dialog(PrivateFragment.this.getActivity(), R.style.CustomDialogTheme);
      this.progressDialog.setContentView(R.layout.dialog_progress);
      this.progressDialog.setCancelable(false);
      this.progressDialog.show();
    }
  }

    /**
     * Deletes the hidden copy of each selected item and drops its database row; nothing is copied
     * back to public storage.
     */
    @SuppressLint("StaticFieldLeak")
    private class DeleteMediaTask extends AsyncTask<Void, Void, String> {
    GalleryDatabase database;
    Dialog progressDialog;

    /**
     * Walks the adapter's selection from the last index down, acting only on flagged positions.
     */
    protected String doInBackground(Void... voids)
    {
        try
        {
          // iterate backwards so removals keep the remaining indices valid
          for (int i = -1 + PrivateFragment.this.adapter.selected.length; i >= 0; i--)
          {
            if (!PrivateFragment.this.adapter.selected[i]) {
              continue;
            }
            try
            {
              HiddenItem hiddenItem = (HiddenItem)hiddenItems.get(i);
              // The database row and the list entry are removed only when the file delete reports
              // success; otherwise the item stays in the vault.
              if (GalleryUtils.deleteHiddenFile(getActivity(), hiddenItem))
              {
                this.database.removeHidden(hiddenItem.getMediaId());
                // Removing by index is valid here because higher indexes were handled first and
                // lower ones are not shifted.
                hiddenItems.remove(i);
              }
            }
            catch (SQLiteConstraintException e)
            {
              // A constraint error is logged and skipped so the remaining selected items are still
              // processed.
              e.printStackTrace();
            }
          }
        }
        catch (Exception e)
        {
          // An unexpected error ends the loop and returns null, so onPostExecute skips the refresh
          // and the toast.
          e.printStackTrace();
          return null;
        }
        return "success";
    }

    /**
     * Same cleanup and refresh sequence as MoveToPublicTask, with a delete message instead.
     */
    @SuppressLint({"WrongConstant"})
    protected void onPostExecute(String result)
    {
      super.onPostExecute(result);
      this.database.close();
      DialogHelper.dismissDialog(this.progressDialog);
      if (PrivateFragment.this.actionMode != null) {
        PrivateFragment.this.actionMode.finish();
      }
      // An empty list after deletion shows the no-media layout; otherwise the adapter is notified
      // of the shorter list.
      if ("success".equalsIgnoreCase(result)) {
        try
        {
          if (PrivateFragment.this.hiddenItems.size() <= 0)
          {
              PrivateFragment.this.noMediaLayout.setVisibility(View.VISIBLE);
          }
          else if (PrivateFragment.this.adapter != null)
          {
            PrivateFragment.this.adapter.notifyDataSetChanged();
          }
          PrivateFragment.this.refreshGallery();
          Toast.makeText(PrivateFragment.this.getActivity(), "Delete successful", Toast.LENGTH_SHORT).show();
          GalleryUtils.viewMode = 1;
          return;
        }
        catch (Exception e)
        {
          e.printStackTrace();
          return;
        }
      }
    }

    /**
     * Sets up the database and a dialog that cannot be cancelled before the background loop runs.
     */
    protected void onPreExecute()
    {
      super.onPreExecute();
      this.database = new GalleryDatabase(PrivateFragment.this.getActivity());
      this.progressDialog = new Dialog(PrivateFragment.this.getActivity(), R.style.CustomDialog);
      this.progressDialog.setContentView(R.layout.dialog_progress);
      this.progressDialog.setCancelable(false);
      this.progressDialog.show();
    }
  }

  /**
   * Leaving the fragment closes any open selection so its action mode does not outlive the screen.
   */
  @Override
  public void onPause()
  {
    super.onPause();
    if (this.actionMode != null) {
      this.actionMode.finish();
    }
  }

  /**
   * Reloads only when viewMode is 1, the flag set before move, delete and viewer operations; it is
   * cleared first so the reload happens once.
   */
  @Override
  public void onResume()
  {
    // Example: after a delete sets viewMode to 1, the next resume reloads once and sets it to 0,
    // so later resumes skip the reload.
    if (GalleryUtils.viewMode == 1)
    {
      GalleryUtils.viewMode = 0;
      loadMedia();
    }
    super.onResume();
  }

  /**
   * Builds the view with the lock screen showing and the grid hidden; the grid appears only after
   * a correct pattern or a password reset.
   */
  @Override
  @SuppressLint({"WrongConstant"})
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_private, container, false);
    initViews(view);
    setListeners();
    // These calls run after initViews, overriding any visibility that initViews set, so the lock
    // is always what shows first.
    this.pinLayout.setVisibility(View.VISIBLE);
    this.mediaGrid.setVisibility(View.GONE);
    return view;
  }

  /**
   * Returning from the private viewer reloads gallery data and the hidden list only when the
   * reload flag is set.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Checks both the request code used when opening an item and the reload flag before reloading.
    if ((requestCode == 100) && (GalleryUtils.viewMode == 1))
    {
      GalleryUtils.loadMediaItems(getActivity());
      loadMedia();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

    /**
     * Tracks whether the fragment is the visible page, closing selection when it is hidden and
     * reloading when it is shown.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if ((visible) && (!this.wasVisible)) {
            this.wasVisible = true;
        }
        // Closing the action mode when the page is hidden stops a selection from carrying over to
        // another page.
        if (!visible) {
            if (this.actionMode != null) {
                this.actionMode.finish();
                this.actionMode = null;
            }
        }
        // Every time the page is shown it reloads, even when it was already visible before.
        if (visible)
            loadMedia();
    }

    /**
     * Checks the typed answer against the stored "securityAns" preference and, on a match, lets
     * the user draw a new pattern.
     */
    @SuppressLint("StaticFieldLeak")
    class SecurityAnswerListener implements View.OnClickListener
    {
        SecurityAnswerListener()
        {
        }

        @SuppressLint({"WrongConstant", "SetTextI18n"})
        public void onClick(View view)
        {
            // The comparison is exact and case-sensitive on the raw text, with no trimming.
            if (PrivateFragment.this.answerInput.getText().toString().equals(PreferenceHelper.getValue(PrivateFragment.this.getActivity(), "securityAns")))
            {
                PrivateFragment.this.forgotPassLayout.setVisibility(View.GONE);
                PrivateFragment.this.lockLayout.setVisibility(View.VISIBLE);
                PrivateFragment.this.forgotPassText.setVisibility(View.VISIBLE);
                // Clears any pattern still drawn so the user can draw the new one from scratch.
                PrivateFragment.this.patternLock.reset();
                PrivateFragment.this.patternMessage.setText("Set New Password!");
                PrivateFragment.this.patternMessage.setTextColor(Color.GREEN);
                YoYo.with(Techniques.Shake)
                        .duration(1000L)
                        .repeat(1)
                        .playOn(PrivateFragment.this.patternMessage);
                // Replaces the verifying callback from initViews; from now on, a finished pattern
                // in this view is stored as the new password instead of being checked.
                PrivateFragment.this.patternLock.setCallBack(
                        new PatternLockView.CallBack() {
                            @Override
                            public int onFinish(PatternLockView.Password password) {
                                String setNewPass = password.string.
                                        replace("[", "").
                                        replace("]", "")
                                        .replace("-", "");

                                // The new value is stored with the same brackets and dashes
                                // stripped, so it compares in the same form as the check in
                                // initViews.
                                PreferenceHelper.setValue(getActivity(), "pinLock", setNewPass);
                                Toast.makeText(getActivity(), "Password changed successfully", Toast.LENGTH_SHORT).show();
                                MainActivity.viewPager.setSwipeLocked(false);

                                pinLayout.setVisibility(View.GONE);
                                mediaGrid.setVisibility(View.VISIBLE);
                                contentLayout.setVisibility(View.VISIBLE);
                                loadMedia();

                                return PatternLockView.CODE_PASSWORD_CORRECT;
                            }
                        }
                );

            } else {

                // A wrong answer shakes the panel and clears the field; unlike wrong patterns, no
                // attempt count is kept.
                YoYo.with(Techniques.Shake)
                        .duration(700)
                        .repeat(1)
                        .playOn(PrivateFragment.this.forgotPassLayout);
                PrivateFragment.this.answerInput.setText("");
                Toast.makeText(getActivity(), "Wrong Answser! ", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Returns from the forgot-password panel to the pattern lock, the reverse of
     * ForgotPassClickListener.
     */
    class BackClickListener implements View.OnClickListener {
        @SuppressLint("WrongConstant")
        public void onClick(View view) {
            PrivateFragment.this.forgotPassLayout.setVisibility(View.GONE);
            PrivateFragment.this.lockLayout.setVisibility(View.VISIBLE);
            PrivateFragment.this.forgotPassText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swaps the pattern lock for the security question panel and hides the link itself.
     */
    class ForgotPassClickListener implements View.OnClickListener {
        @SuppressLint("WrongConstant")
        public void onClick(View view) {
            PrivateFragment.this.forgotPassLayout.setVisibility(View.VISIBLE);
            PrivateFragment.this.lockLayout.setVisibility(View.GONE);
            PrivateFragment.this.forgotPassText.setVisibility(View.GONE);
        }
    }

    /**
     * Grid adapter over hiddenItems that also holds the selection state the move and delete tasks
     * read.
     */
    private class PrivateAdapter extends BaseAdapter {
        Context context;
        /**
         * Indexed by list position and sized when an action mode starts; it is null until
         * resetSelection runs.
         */
        public boolean[] selected;
        /**
         * Holds the checked positions alongside the boolean array; only this adapter reads it.
         */
        private SparseBooleanArray selectedPositions;

        public PrivateAdapter(Context context) {
            this.context = context;
        }

        /**
         * Needs resetSelection to have run first, since it clears the sparse array without a null
         * check.
         */
        public void clearSelection() {
            this.selectedPositions.clear();
            notifyDataSetChanged();
        }

        /**
         * Updates both stores and redraws, so the overlay in getView follows the checked state.
         */
        public void setItemSelected(int position, boolean checked) {
            this.selected[position] = checked;
            if (checked)
                this.selectedPositions.put(position, checked);
            else
                this.selectedPositions.delete(position);
            notifyDataSetChanged();
        }

        /**
         * Sizes the array to the list at this moment; a list that later grows would index past it.
         */
        public void resetSelection() {
            this.selected = new boolean[PrivateFragment.this.hiddenItems.size()];
            this.selectedPositions = new SparseBooleanArray();
        }

        /**
         * Counts the shared list directly, so clearing or replacing hiddenItems changes what the
         * grid shows after the next notify.
         */
        public int getCount() {
            try {
                int i = PrivateFragment.this.hiddenItems.size();
                return i;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        /**
         * Returns the position itself, boxed, rather than the HiddenItem at that position.
         */
        public Object getItem(int position) {
            try {
                int i = position;
                return i;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled rows through ViewHolder and draws the thumbnail, the video badge and the
         * selection overlay.
         */
        @SuppressLint({"WrongConstant"})
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                ViewHolder holder;
                View itemView;
                // A new row is inflated only when there is no recycled view; its holder is stored
                // as the tag for later reuse.
                if (convertView == null) {
                    itemView = LayoutInflater.from(this.context).inflate(R.layout.adapter_private, null);
                    holder = new PrivateFragment.PrivateAdapter.ViewHolder();
                    holder.thumbnail = ((ImageView) itemView.findViewById(R.id.imgView));
                    holder.videoIcon = ((ImageView) itemView.findViewById(R.id.imgVideo));
                    holder.selectionOverlay = ((RelativeLayout) itemView.findViewById(R.id.llSelected));
                    itemView.setTag(holder);
                } else {
                    holder = (PrivateFragment.PrivateAdapter.ViewHolder) convertView.getTag();
                    itemView = convertView;
                }
                if (PrivateFragment.this.hiddenItems.size() > 0) {
                    // Overlays show only while an action mode is open and the position is flagged
                    // in the selected array.
                    if (PrivateFragment.this.actionMode == null) {
                        holder.selectionOverlay.setVisibility(View.GONE);
                    } else if (this.selected[position]) {
                        holder.selectionOverlay.setVisibility(View.VISIBLE);
                    } else {
                        holder.selectionOverlay.setVisibility(View.GONE);
                    }
                    // Media type 3 shows the video badge; both branches load the thumbnail from
                    // the hidden copy's path in the same way.
                    if (((HiddenItem) PrivateFragment.this.hiddenItems.get(position)).getMediaType() == 3) {
                        holder.videoIcon.setVisibility(View.VISIBLE);
                        DrawableTypeRequest<String> request = Glide.with(this.context).load(((HiddenItem) PrivateFragment.this.hiddenItems.get(position)).getMediaNewPath());
                        request.placeholder(R.drawable.img_no_media);
                        // Decodes thumbnails at 300 by 300 pixels, with a placeholder shown while
                        // loading.
                        request.override(300, 300);
                        request.into(holder.thumbnail);
                    } else {
                        holder.videoIcon.setVisibility(View.GONE);
                        DrawableTypeRequest<String> request = Glide.with(this.context).load(((HiddenItem) PrivateFragment.this.hiddenItems.get(position)).getMediaNewPath());
                        request.placeholder(R.drawable.img_no_media);
                        request.override(300, 300);
                        request.into(holder.thumbnail);
                    }
                }
                // If anything above throws, the recycled view is returned unchanged, which is null
                // when there was nothing to recycle.
                return itemView;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Caches the three child views of a row so recycled rows skip findViewById.
         */
        public class ViewHolder {
            ImageView videoIcon;
            ImageView thumbnail;
            RelativeLayout selectionOverlay;

            public ViewHolder() {
            }
        }
    }

    /**
     * Posted 2 seconds after a wrong pattern to put the prompt back into its default state.
     */
    class ResetPatternRunnable implements Runnable {
        ResetPatternRunnable() {
        }

        /**
         * Restores the black prompt text and releases the pager swipe lock that the node touches
         * set.
         */
        public void run() {
            MainActivity.viewPager.setSwipeLocked(false);
            PrivateFragment.this.patternMessage.setTextColor(Color.BLACK);
            PrivateFragment.this.patternMessage.setText("Please Draw Password!");
        }
    }
}
