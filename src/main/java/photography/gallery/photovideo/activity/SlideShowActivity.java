/*
 * Runs a full-screen, timed slideshow over GalleryState.favoriteList, starting at the position
 * passed in the launch intent. onCreate builds a pager whose SlideAdapter creates one zoomable
 * PhotoView per list item. It then picks a page transition from the "slideanimation" preference
 * and posts a Handler runnable that steps the pager forward. The runnable and onBackPressed share
 * the handler field. The runnable re-posts itself while items remain, and onBackPressed, reached
 * from the last run, any touch or the back key, clears all pending runs before finishing.
 * Positions index straight into the shared list.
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

import com.ToxicBakery.viewpager.transforms.AccordionTransformer;
import com.ToxicBakery.viewpager.transforms.BackgroundToForegroundTransformer;
import com.ToxicBakery.viewpager.transforms.CubeInTransformer;
import com.ToxicBakery.viewpager.transforms.RotateUpTransformer;
import com.ToxicBakery.viewpager.transforms.ScaleInOutTransformer;
import com.ToxicBakery.viewpager.transforms.CubeOutTransformer;
import com.ToxicBakery.viewpager.transforms.DepthPageTransformer;
import com.ToxicBakery.viewpager.transforms.FlipHorizontalTransformer;
import com.ToxicBakery.viewpager.transforms.FlipVerticalTransformer;
import com.ToxicBakery.viewpager.transforms.ForegroundToBackgroundTransformer;
import com.ToxicBakery.viewpager.transforms.RotateDownTransformer;
import com.ToxicBakery.viewpager.transforms.StackTransformer;
import com.ToxicBakery.viewpager.transforms.TabletTransformer;
import com.ToxicBakery.viewpager.transforms.ZoomInTransformer;
import com.ToxicBakery.viewpager.transforms.ZoomOutSlideTransformer;
import com.ToxicBakery.viewpager.transforms.ZoomOutTransformer;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import photography.gallery.photovideo.R;
import photography.gallery.photovideo.utils.DefaultPageTransformer;
import photography.gallery.photovideo.utils.GalleryState;
import photography.gallery.photovideo.utils.PreferenceHelper;
import photography.gallery.photovideo.widget.CustomViewPager;

public class SlideShowActivity extends AppCompatActivity {

    /**
     * Cast from R.id.viewpager, so the layout must declare that view as a CustomViewPager or
     * onCreate throws ClassCastException.
     */
    private CustomViewPager viewPager;
    private Activity hostActivity = this;
    /**
     * Index of the slide on screen; it starts from the intent extra and only the timer advances
     * it.
     */
    private int currentPosition = 0;
    private Handler handler;
    /**
     * Null until the timer's first run stores the runnable here.
     */
    private Runnable slideRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_slide_show);
        // getExtras() returns null when the intent carries no extras, so a launch without any
        // extra throws here; a missing position key falls back to 0.
        this.currentPosition = getIntent().getExtras().getInt(GalleryState.positionKey, 0);
        this.viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        this.viewPager.setAdapter(new SlideAdapter());
        // Set after the adapter, since the pager clamps the index to the adapter's count and
        // ignores it with no adapter.
        this.viewPager.setCurrentItem(this.currentPosition);
        applySlideAnimation();
        this.handler = new Handler();
        // Preference seconds turned into milliseconds: "2" gives 2000. A value Integer.parseInt
        // cannot read throws NumberFormatException during onCreate.
        final int slideDelay = Integer.parseInt(PreferenceHelper.getValue(this.hostActivity, "slideTimeDelay")) * 1000;
        // Advances one slide per delay and closes the slideshow once past the last item.
        this.handler.postDelayed(new Runnable() {
            // The first step waits a fixed 1000 ms, not slideDelay. With a delay of 2000 and 3
            // items from index 0, steps land at 1 s and 3 s and the close at 5 s.
            @Override
            public void run() {
                // The runnable records itself on its first run so it can re-post itself;
                // onBackPressed removes every pending run, this first one included.
                SlideShowActivity.this.slideRunnable = this;
                // With n items, the last valid index is n - 1. For example, with 3 items the timer
                // steps to index 2, and the run after that closes the activity, so the last slide
                // shows for one delay.
                if (SlideShowActivity.this.currentPosition + 1 < GalleryState.favoriteList.size()) {
                    ViewPager pager = SlideShowActivity.this.viewPager;
                    SlideShowActivity slideShowActivity = SlideShowActivity.this;
                    int nextPosition = slideShowActivity.currentPosition + 1;
                    slideShowActivity.currentPosition = nextPosition;
                    // Smooth scroll, so the chosen transformer animates each timed step.
                    pager.setCurrentItem(nextPosition, true);
                    // Re-posting the stored instance keeps one runnable in play, and each run
                    // schedules at most one next run.
                    SlideShowActivity.this.handler.postDelayed(SlideShowActivity.this.slideRunnable, slideDelay);
                    return;
                }
                // Reached once the position is the last index; this goes through the same
                // cleanup as a user back press.
                SlideShowActivity.this.onBackPressed();
            }
        }, 1000);
        this.viewPager.setOnTouchListener(new ExitOnTouchListener());
    }

    // Picks the page transformer matching the stored "slideanimation" preference index.
    private void applySlideAnimation() {
        ViewPager pager;
        ViewPager.PageTransformer transformer;
        // Each branch reads the preference again. Values "0" to "16" pick a transformer, and any
        // other value returns early, leaving the pager with no transformer set.
        if (PreferenceHelper.getValue(this, "slideanimation").equals("0")) {
            pager = this.viewPager;
            transformer = new DefaultPageTransformer();
        } else if (PreferenceHelper.getValue(this, "slideanimation").equals("1")) {
            pager = this.viewPager;
            transformer = new AccordionTransformer();
        } else if (PreferenceHelper.getValue(this, "slideanimation").equals("2")) {
            pager = this.viewPager;
            transformer = new BackgroundToForegroundTransformer();
        } else if (PreferenceHelper.getValue(this, "slideanimation").equals("3")) {
            pager = this.viewPager;
            transformer = new CubeInTransformer();
        } else if (PreferenceHelper.getValue(this, "slideanimation").equals("4")) {
            pager = this.viewPager;
            transformer = new CubeOutTransformer();
        } else if (PreferenceHelper.getValue(this, "slideanimation").equals("5")) {
            pager = this.viewPager;
            transformer = new DepthPageTransformer();
        } else if (PreferenceHelper.getValue(this, "slideanimation").equals("6")) {
            pager = this.viewPager;
            transformer = new FlipHorizontalTransformer();
        } else if (PreferenceHelper.getValue(this, "slideanimation").equals("7")) {
            pager = this.viewPager;
            transformer = new FlipVerticalTransformer();
        } else if (PreferenceHelper.getValue(this, "slideanimation").equals("8")) {
            pager = this.viewPager;
            transformer = new ForegroundToBackgroundTransformer();
        } else if (PreferenceHelper.getValue(this, "slideanimation").equals("9")) {
            pager = this.viewPager;
            transformer = new RotateDownTransformer();
        } else if (PreferenceHelper.getValue(this, "slideanimation").equals("10")) {
            pager = this.viewPager;
            transformer = new RotateUpTransformer();
        } else if (PreferenceHelper.getValue(this, "slideanimation").equals("11")) {
            pager = this.viewPager;
            transformer = new ScaleInOutTransformer();
        } else if (PreferenceHelper.getValue(this, "slideanimation").equals("12")) {
            pager = this.viewPager;
            transformer = new StackTransformer();
        } else if (PreferenceHelper.getValue(this, "slideanimation").equals("13")) {
            pager = this.viewPager;
            transformer = new TabletTransformer();
        } else if (PreferenceHelper.getValue(this, "slideanimation").equals("14")) {
            pager = this.viewPager;
            transformer = new ZoomInTransformer();
        } else if (PreferenceHelper.getValue(this, "slideanimation").equals("15")) {
            pager = this.viewPager;
            transformer = new ZoomOutSlideTransformer();
        } else if (!PreferenceHelper.getValue(this, "slideanimation").equals("16")) {
            return;
        } else {
            pager = this.viewPager;
            transformer = new ZoomOutTransformer();
        }
        // true makes the pager draw its child pages in reverse order while the transformer runs.
        pager.setPageTransformer(true, transformer);
    }

    @Override
    public void onBackPressed() {
        // The null check lets this run twice, as when a touch and the timer's final run both reach
        // it, while removing callbacks only once.
        if (this.handler != null) {
            // A null token removes every callback and message on this handler, the pending slide
            // step included.
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        // The default back behaviour finishes the activity.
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
     * Page count and positions follow favoriteList one to one, and each page's key object is its
     * own view.
     */
    public class SlideAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return GalleryState.favoriteList.size();
        }

        @Override
        public int getItemPosition(Object obj) {
            // Gives the key's index in the list, or -2, which PagerAdapter defines as
            // POSITION_NONE, so the pager drops and rebuilds that page on notifyDataSetChanged.
            if (GalleryState.favoriteList.contains(obj)) {
                return GalleryState.favoriteList.indexOf(obj);
            }
            return -2;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Holds because instantiateItem returns the view itself as the page key.
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int i) {
            PhotoView photoView = new PhotoView(viewGroup.getContext());
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Glide loads the item's media path, and override(800, 800) sets the decode target
            // size instead of the view's measured size.
            DrawableTypeRequest<String> request = Glide.with(viewGroup.getContext()).load(GalleryState.favoriteList.get(i).getMediaPath());
            request.override(800, 800);
            request.into(photoView);
            // The adapter must add the page to the container itself; the returned view is only the
            // key.
            viewGroup.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            // The key is the view, so removing it from the container tears the page down.
            viewGroup.removeView((View) obj);
        }
    }

    /**
     * Closes the slideshow on the first touch event of any kind, and returning false leaves the
     * event unconsumed for the pager.
     */
    class ExitOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            motionEvent.getAction();
            SlideShowActivity.this.onBackPressed();
            return false;
        }
    }
}
