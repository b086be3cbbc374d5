/*
 * Shows the media timeline in a four-column staggered grid and sends each header tap either back
 * to a calling app as a picked file or on to a full-screen viewer. Loading is done by two
 * AsyncTasks. Each reloads media when needed, rebuilds date sections and copies
 * GalleryState.mediaList into favoriteList, then creates the adapter on its first completion or
 * notifies it afterwards. Static flags in GalleryUtils decide when reloads happen: a viewMode of 1
 * seen on resume, on return from request 100 or on becoming visible triggers a reload, and
 * viewMode is put back to 0.
 */
package photography.gallery.photovideo.album;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.io.File;
import java.util.ArrayList;

import photography.gallery.photovideo.R;
import photography.gallery.photovideo.SwipeListener;
import photography.gallery.photovideo.activity.MainActivity;
import photography.gallery.photovideo.activity.ShowImageActivity;
import photography.gallery.photovideo.adapter.TimeLineAdapter;
import photography.gallery.photovideo.model.MediaItem;
import photography.gallery.photovideo.utils.DialogHelper;
import photography.gallery.photovideo.utils.GalleryState;
import photography.gallery.photovideo.utils.GalleryUtils;

public class TimeLineFragment extends Fragment implements TimeLineAdapter.OnHeaderClickListener {

    /**
     * Assigned to this fragment in onCreateView, so it refers to the fragment whose view was
     * created most recently.
     */
    public static TimeLineAdapter.OnHeaderClickListener activeInstance;
    private TimeLineAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Starts false and turns true once a task's onPostExecute has created the adapter, or earlier
     * in setUserVisibleHint when selectionMode is on. While it is false, the tasks may load media
     * and onPostExecute builds a new adapter instead of notifying.
     */
    private boolean dataLoaded = false;

    /**
     * Replaces any current adapter with a fresh one and binds it to the grid, so recyclerView must
     * already be found in onCreateView.
     */
    private void initAdapter() {
        adapter = new TimeLineAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        // Every resume unlocks swiping of the main pager, whatever the data state.
        MainActivity.viewPager.setSwipeLocked(false);

        // viewMode 1 requests a reload. It is reset to 0 first so the next resume does not reload
        // again; media is then loaded on the calling thread before the task rebuilds sections and
        // the list.
        if (GalleryUtils.viewMode == 1) {
            GalleryUtils.viewMode = 0;
            GalleryUtils.loadMediaItems(getActivity());
            new FetchAllTask().execute();
        }
        super.onResume();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        try {
            rootView = inflater.inflate(R.layout.fragment_time_line, container, false);
            activeInstance = this;
            recyclerView = rootView.findViewById(R.id.rvTimeLine);
            // Four columns stacked vertically.
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));

            // The adapter is created right away so the grid has one from the start. If data was
            // loaded earlier (the view is being recreated), a full fetch refreshes the sections
            // and notifies this new adapter.
            initAdapter();
            if (adapter != null && dataLoaded) {
                new FetchAllTask().execute();
            }

            // A left swipe on the grid moves the pager to page 1.
            recyclerView.setOnTouchListener(new SwipeListener(getActivity()) {
                @Override
                public void swipeLeft() {
                    MainActivity.viewPager.setCurrentItem(1);
                }
            });
        } catch (Exception e) {
            // Any failure while building the view is logged and null is returned, so the fragment
            // shows no view.
            e.printStackTrace();
            return null;
        }
        return rootView;
    }

    @Override
    public void onHeaderClick(int position) {
        Intent intent;
        if (GalleryUtils.selectionMode) {
            Uri uri;
            // With pickImages set, only non-videos (mediaType other than 3) may be picked.
            // Otherwise only videos may be picked. position indexes favoriteList, so it must match
            // that list's order.
            if (GalleryUtils.pickImages) {
                if (GalleryState.favoriteList.get(position).getMediaType() == 3) {
                    Toast.makeText(getActivity(), "Please Select Image!", Toast.LENGTH_SHORT).show();

                } else {
                    // The tapped image is returned as a URI from the app's FileProvider authority;
                    // if getUriForFile throws, a plain file URI is used instead.
                    File file = new File(GalleryState.favoriteList.get(position).getMediaPath());
                    try {
                        uri = FileProvider.getUriForFile(getActivity(), "photography.gallery.photovideo.provider", file);
                    } catch (Exception e) {
                        e.printStackTrace();
                        uri = Uri.fromFile(file);
                    }
                    // selectionMode is cleared before the result is sent, so the flag does not
                    // stay set for later taps.
                    GalleryUtils.selectionMode = false;
                    intent = new Intent();
                    // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URI.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setData(uri);
                    // The result is set, the activity finishes and the process is killed, so
                    // nothing more of this app runs after a pick, and every static flag in
                    // GalleryUtils is lost with it.
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                    Process.killProcess(Process.myPid());
                }
            } else if (GalleryState.favoriteList.get(position).getMediaType() == 3) {
                // Same return path as for images, used when videos are being picked and the tapped
                // item has mediaType 3.
                File file = new File(GalleryState.favoriteList.get(position).getMediaPath());
                try {
                    uri = FileProvider.getUriForFile(getActivity(), "photography.gallery.photovideo.provider", file);
                } catch (Exception e) {
                    e.printStackTrace();
                    uri = Uri.fromFile(file);
                }
                GalleryUtils.selectionMode = false;
                intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setData(uri);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                Process.killProcess(Process.myPid());
            } else {
                Toast.makeText(getActivity(), "Please Select Video!", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Outside selection mode, the viewer opens at the tapped position with request code
            // 100, which onActivityResult checks on return.
            intent = new Intent(getActivity(), ShowImageActivity.class);
            intent.putExtra(GalleryState.positionKey, position);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only if viewMode is 1 on return. albumsNeedRefresh is set to 1 along with it.
        if (requestCode == 100 && GalleryUtils.viewMode == 1) {
            GalleryUtils.viewMode = 0;
            GalleryUtils.albumsNeedRefresh = 1;
            // loadMediaItems runs on the main thread here; the task then rebuilds sections and
            // favoriteList in the background.
            GalleryUtils.loadMediaItems(getActivity());
            new FetchAllTask().execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only defers to Fragment; all setup happens in onCreateView.
        super.onCreate(savedInstanceState);
    }

    /**
     * Called by the pager when this page's visibility changes. On becoming visible it reloads
     * media if viewMode is 1, then runs a section fetch each time. With selectionMode on,
     * dataLoaded is set first, so the task skips media loading and notifies the existing adapter
     * instead of creating one.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        MainActivity.viewPager.setSwipeLocked(false);

        if (isVisibleToUser) {
            if (GalleryUtils.viewMode == 1) {
                GalleryUtils.viewMode = 0;
                GalleryUtils.loadMediaItems(getActivity());
            }

            if (GalleryUtils.selectionMode) {
                dataLoaded = true;
            }
            // The empty-string argument is not read by doInBackground.
            new FetchSectionTask().execute("");
        }
    }
    
    /**
     * Loads media, builds date sections and mirrors mediaList into favoriteList, then creates or
     * refreshes the adapter. While showLoadProgress is set it also shows a blocking progress
     * dialog.
     */
    @SuppressLint("StaticFieldLeak")
    private class FetchAllTask extends AsyncTask<Void, Void, Void> {

        /**
         * Created only in onPreExecute when showLoadProgress is set; otherwise it stays null and
         * is not dismissed.
         */
        Dialog progressDialog;

        /**
         * Runs off the main thread. Exceptions are logged and swallowed, so onPostExecute still
         * runs and refreshes the grid with whatever state was left.
         */
        @Override
        protected Void doInBackground(Void... voidArr) {
            try {
                if (!dataLoaded) {
                    Log.i("Gallery", "fetchAllData");
                    // Media is loaded here only on the first load and when mediaPreloaded is 0.
                    // onPostExecute always resets mediaPreloaded to 0.
                    if (GalleryUtils.mediaPreloaded == 0) {
                        GalleryUtils.loadMediaItems(getActivity());
                    }
                }
                GalleryUtils.buildDateSections(getActivity());
                // favoriteList is rebuilt as an ordered copy of mediaList, and header clicks index
                // into this copy. The copy is built aside and then put in place whole, so a tap
                // meanwhile reads the old list and never a half-built one.
                ArrayList<MediaItem> items = new ArrayList<>();
                for (MediaItem pictureModel : GalleryState.mediaList) {
                    items.add(pictureModel);
                }
                GalleryState.favoriteList = items;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            GalleryUtils.mediaPreloaded = 0;
            // showLoadProgress is cleared here, so the blocking dialog appears only for the run
            // that found the flag set in onPreExecute.
            if (GalleryUtils.showLoadProgress) {
                GalleryUtils.showLoadProgress = false;
                DialogHelper.dismissDialog(progressDialog);
            }
            // The first completion creates the adapter and later ones call notifyDataSetChanged() on the existing
            // one.
            if (!dataLoaded) {
                initAdapter();
                dataLoaded = true;
            } else if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (GalleryUtils.showLoadProgress) {
                progressDialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
                progressDialog.setContentView(R.layout.dialog_progress);
                // The dialog cannot be cancelled, so the user waits for the load to finish.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    }

    /**
     * Does the same load, section rebuild and favoriteList swap as FetchAllTask, but never shows a
     * progress dialog; it is started when the page becomes visible. Its "Executed" result is not
     * used by onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    private class FetchSectionTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... voids) {
            try {
                if (!dataLoaded) {
                    Log.i("Gallery", "fetchAllData");
                    if (GalleryUtils.mediaPreloaded == 0) {
                        GalleryUtils.loadMediaItems(getActivity());
                    }
                }
                Log.i("Gallery", "fetchSection");
                GalleryUtils.buildDateSections(getActivity());
                // Built aside and assigned whole, as in FetchAllTask, so header taps never see a
                // half-filled list.
                ArrayList<MediaItem> items = new ArrayList<>();
                for (MediaItem pictureModel : GalleryState.mediaList) {
                    items.add(pictureModel);
                }
                GalleryState.favoriteList = items;
            } catch (final Exception e) {
                e.printStackTrace();
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Resetting mediaPreloaded means a later run that still has dataLoaded false will load
            // media itself.
            GalleryUtils.mediaPreloaded = 0;
            // The first completion creates the adapter; later ones notify the existing one.
            if (!dataLoaded) {
                initAdapter();
                dataLoaded = true;
            } else if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
