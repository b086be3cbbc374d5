/*
 * Shows albums in a grid, loading media and album data through GalleryUtils on background tasks
 * and then attaching or updating an AlbumAdapter. onCreateView starts the first load. Later loads
 * come from refresh(), and from onResume or from the page becoming visible when shared
 * GalleryUtils flags are set to 1. The loaded field decides whether a finished load builds the
 * adapter or only notifies it.
 */
package photography.gallery.photovideo.album;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import photography.gallery.photovideo.R;
import photography.gallery.photovideo.activity.AlbumItemActivity;
import photography.gallery.photovideo.activity.MainActivity;
import photography.gallery.photovideo.adapter.AlbumAdapter;
import photography.gallery.photovideo.utils.DialogHelper;
import photography.gallery.photovideo.utils.GalleryUtils;

public class AlbumFragment extends Fragment implements AlbumItemActivity.Refreshable {

    /**
     * When set, activity results received by this fragment are passed on to this instance.
     */
    public static AlbumFragment currentFragment;
    /**
     * Reassigned in onCreateView, so it points at the fragment whose view was created most
     * recently.
     */
    public static AlbumItemActivity.Refreshable fragmentListener;
    private GridView gridView;
    private AlbumAdapter albumAdapter;
    /**
     * Stays false until the first AlbumLoadTask finishes; after that, that task only notifies the
     * existing adapter.
     */
    private boolean loaded = false;

    @Override
    public void refresh() {
        // AlbumLoadTask rereads data only when mediaPreloaded is 0, so this may just redisplay the
        // data already held.
        new AlbumLoadTask().execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        AlbumFragment fragment = currentFragment;
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_album, viewGroup, false);
        this.gridView = inflate.findViewById(R.id.gvAlbumName);
        // Registers this fragment before the load starts, so it can be reached as the refresh
        // target.
        fragmentListener = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.gridView.setNestedScrollingEnabled(true);
        }
        // gridView must already be assigned here, because onPostExecute uses it through
        // setupAdapter.
        new AlbumLoadTask().execute(new Void[0]);
        return inflate;
    }

    @SuppressLint("StaticFieldLeak")
    private class AlbumLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Created only in onPreExecute when showLoadProgress is true; otherwise it stays null.
         */
        Dialog progressDialog;

        @Override
        protected Void doInBackground(Void... voids) {
            // Media and albums are read only when mediaPreloaded is still zero. Otherwise the data
            // already held is shown.
            if (GalleryUtils.mediaPreloaded == 0) {
                GalleryUtils.loadMediaItems(AlbumFragment.this.getActivity());
                GalleryUtils.loadAlbums(AlbumFragment.this.getActivity());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Clearing the flag means only the first load that sees it shows and dismisses a
            // dialog; later loads run without one.
            if (GalleryUtils.showLoadProgress) {
                GalleryUtils.showLoadProgress = false;
                DialogHelper.dismissDialog(progressDialog);
            }
            // The first finished load creates the adapter; any later one reuses it and calls
            // notifyDataSetChanged.
            if (!AlbumFragment.this.loaded) {
                AlbumFragment.this.setupAdapter();
                AlbumFragment.this.loaded = true;
            } else if (AlbumFragment.this.albumAdapter != null) {
                AlbumFragment.this.albumAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (GalleryUtils.showLoadProgress) {
                progressDialog = new Dialog(AlbumFragment.this.getActivity(), R.style.CustomDialogTheme);
                progressDialog.setContentView(R.layout.dialog_progress);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    }

    private void setupAdapter() {
        Log.i("Gallery", "AlbumFragment Loading");
        // Each call builds a new adapter that replaces whatever the grid held before.
        this.albumAdapter = new AlbumAdapter(getActivity());
        this.gridView.setAdapter(this.albumAdapter);
    }

    @SuppressLint("StaticFieldLeak")
    private class AlbumRefreshTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strs) {
            // Unlike AlbumLoadTask, this always rereads media and albums, ignoring mediaPreloaded,
            // and then installs a fresh adapter instead of notifying the old one.
            GalleryUtils.loadMediaItems(AlbumFragment.this.getActivity());
            GalleryUtils.loadAlbums(AlbumFragment.this.getActivity());
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... voidArr) {
        }

        @Override
        protected void onPostExecute(String str) {
            AlbumFragment.this.setupAdapter();
        }

        @Override
        protected void onPreExecute() {
        }
    }

    @Override
    public void onResume() {
        MainActivity.viewPager.setSwipeLocked(false);
        // The flag is reset to 0 before the task starts, so a single value of 1 triggers exactly
        // one reload.
        if (GalleryUtils.viewMode == 1) {
            GalleryUtils.viewMode = 0;
            new AlbumRefreshTask().execute("");
        }
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // If both albumsNeedRefresh and viewMode are 1, two separate AlbumRefreshTask runs are
            // started.
            if (GalleryUtils.albumsNeedRefresh == 1) {
                GalleryUtils.albumsNeedRefresh = 0;
                new AlbumRefreshTask().execute("");
            }
            MainActivity.viewPager.setSwipeLocked(false);
            if (GalleryUtils.viewMode == 1) {
                GalleryUtils.viewMode = 0;
                new AlbumRefreshTask().execute("");
            }
        }
    }
}
