/*
 * Runs the same timed full-screen slideshow as the favourites screen, but over
 * GalleryState.hiddenList, loading each item from getMediaNewPath and always using
 * DefaultPageTransformer. onCreate opens the pager at the intent's position and posts a Handler
 * runnable that advances one page per slideTimeDelay seconds. onBackPressed, reached from the last
 * run, any touch or the back key, clears all pending runs through the shared handler field and
 * finishes.
 */
package photography.gallery.photovideo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import com.github.chrisbanes.photoview.PhotoView;

import photography.gallery.photovideo.R;
import photography.gallery.photovideo.utils.DefaultPageTransformer;
import photography.gallery.photovideo.utils.GalleryState;
import photography.gallery.photovideo.utils.PreferenceHelper;
import photography.gallery.photovideo.widget.CustomViewPager;

public class SlideShowPrivateActivity extends AppCompatActivity {

    private CustomViewPager viewPager;
    private Activity hostActivity = this;
    private int currentPosition = 0;
    private Handler handler;
    private Runnable slideRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_slide_show);
        // getExtras() returns null without extras, so such a launch throws here; a missing
        // position key falls back to 0.
        this.currentPosition = getIntent().getExtras().getInt(GalleryState.positionKey, 0);
        this.viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        this.viewPager.setAdapter(new PrivateSlideAdapter());
        this.viewPager.setCurrentItem(this.currentPosition);
        // The transition is fixed here and ignores the "slideanimation" preference.
        this.viewPager.setPageTransformer(true, new DefaultPageTransformer());
        this.handler = new Handler();
        // Preference seconds times 1000: "2" yields 2000 ms, and a non-numeric value throws
        // NumberFormatException in onCreate.
        final int slideDelay = Integer.parseInt(PreferenceHelper.getValue(this.hostActivity, "slideTimeDelay")) * 1000;
        // Advances one slide per delay and closes the slideshow once past the last item.
        this.handler.postDelayed(new Runnable() {
            // The first step fires after 1000 ms, and later steps after slideDelay, so the opening
            // slide shows for one second.
            @Override
            public void run() {
                SlideShowPrivateActivity.this.slideRunnable = this;
                // The bound is < size, so the run after the last index closes; with 3 items the
                // timer moves to 2, and the next run closes the slideshow.
                if (SlideShowPrivateActivity.this.currentPosition + 1 < GalleryState.hiddenList.size()) {
                    ViewPager pager = SlideShowPrivateActivity.this.viewPager;
                    SlideShowPrivateActivity slideShowActivity = SlideShowPrivateActivity.this;
                    int nextPosition = slideShowActivity.currentPosition + 1;
                    slideShowActivity.currentPosition = nextPosition;
                    // Smooth scroll, so DefaultPageTransformer animates each step.
                    pager.setCurrentItem(nextPosition, true);
                    // handler is nulled by onBackPressed, which first removes every pending run,
                    // the first one included, so this line never sees null.
                    SlideShowPrivateActivity.this.handler.postDelayed(SlideShowPrivateActivity.this.slideRunnable, slideDelay);
                    return;
                }
                SlideShowPrivateActivity.this.onBackPressed();
            }
        }, 1000);
        this.viewPager.setOnTouchListener(new PrivateExitOnTouchListener());
    }

    @Override
    public void onBackPressed() {
        // The null check lets a second call, from a touch after the final run, skip the removal.
        if (this.handler != null) {
            // A null token removes every pending callback and message, the next slide step
            // included.
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        super.onBackPressed();
        System.gc();
    }

    @Override
    protected void onDestroy() {
        // A screen ended without back, by rotation or by the system, stops its timer too.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        super.onDestroy();
    }

    /**
     * Count and positions follow hiddenList, and each page's key object is its view.
     */
    public class PrivateSlideAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return GalleryState.hiddenList.size();
        }

        @Override
        public int getItemPosition(Object obj) {
            // Index of the key in the list, or -2, which is PagerAdapter.POSITION_NONE, so the
            // page is rebuilt on notifyDataSetChanged.
            if (GalleryState.hiddenList.contains(obj)) {
                return GalleryState.hiddenList.indexOf(obj);
            }
            return -2;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int i) {
            PhotoView photoView = new PhotoView(viewGroup.getContext());
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Loads getMediaNewPath, not getMediaPath, at an 800 by 800 target size.
            DrawableTypeRequest<String> request = Glide.with(viewGroup.getContext()).load(GalleryState.hiddenList.get(i).getMediaNewPath());
            request.override(800, 800);
            request.into(photoView);
            viewGroup.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            // The key is the view, so removing it from the container frees the page.
            viewGroup.removeView((View) obj);
        }
    }

    class PrivateExitOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            motionEvent.getAction();
            // Any touch event ends the slideshow; returning false leaves the event unconsumed.
            SlideShowPrivateActivity.this.onBackPressed();
            return false;
        }
    }
}
