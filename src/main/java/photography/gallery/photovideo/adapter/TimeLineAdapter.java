/*
 * Shows favorites as a date-sectioned grid. Sections and their sizes come from
 * GalleryState.dateSectionList, while images come from the flat GalleryState.favoriteList. That
 * list must follow the same order as the sections, so a section index plus an in-section index
 * maps to one entry. Tapping an image passes that flat index to the TimeLineFragment instance that
 * is active at the time.
 */
package photography.gallery.photovideo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.afollestad.sectionedrecyclerview.SectionedViewHolder;

import photography.gallery.photovideo.R;
import photography.gallery.photovideo.album.TimeLineFragment;
import photography.gallery.photovideo.utils.GalleryState;

public class TimeLineAdapter extends SectionedRecyclerViewAdapter<TimeLineAdapter.TimeLineHolder> {

    private Context context;

    /**
     * Public, and reassigned on every tap from TimeLineFragment.activeInstance.
     */
    public OnHeaderClickListener listener;

    public TimeLineAdapter(Context context) {

        this.context = context;

    }

    @Override
    public int getSectionCount() {
        int value = 0;
        try {

            // Returns 0 sections if reading the list throws.
            return GalleryState.dateSectionList.size();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    @Override
    public int getItemCount(int position) {
        int value = position;
        try {

            value = GalleryState.dateSectionList.get(position).getItemCount();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }


    @Override
    public TimeLineHolder onCreateViewHolder(ViewGroup parent, int headerItemType) {
        TimeLineHolder holder = null;
        try {

            // -2 is the header view type and gets the header layout, and every other type gets the
            // item layout; each holder finds only its own layout's views, and the rest stay null.
            int layoutResId = headerItemType == -2 ? R.layout.adapter_time_line_header :
                    R.layout.adapter_time_line;
            holder = new TimeLineHolder(LayoutInflater.from(parent.getContext())
                    .inflate(layoutResId, parent, false));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return holder;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(TimeLineHolder holder, int headerPosition, int itemPositionInHeader,
                  int absolutePosition) {
        // The absolute position counts the section headers too, so the flat index is rebuilt
        // from the sizes of the earlier sections.
        int itemsBefore = 0;
        for (int section = 0; section < headerPosition; section++) {
            itemsBefore += GalleryState.dateSectionList.get(section).getItemCount();
        }
        // For sections sized 4 and 3, the item at in-section index 1 of section 1 gives 4 + 1 = 5.
        final int itemPosition = itemsBefore + itemPositionInHeader;

        try {

            DrawableTypeRequest<String> glide;
            ImageView imgView;

            // Media type 3 shows the video badge; both branches load the media path at 100 by 100
            // pixels with the no-media placeholder.
            if (GalleryState.favoriteList.get(itemPosition).getMediaType() == 3) {
                holder.videoIcon.setVisibility(View.VISIBLE);
                glide = Glide.with(context).load(GalleryState.favoriteList.get(itemPosition).getMediaPath());
                glide.placeholder(R.drawable.img_no_media);
                glide.override(100, 100);
                imgView = holder.image;
            } else {
                holder.videoIcon.setVisibility(View.GONE);
                glide = Glide.with(context).load(GalleryState.favoriteList.get(itemPosition).getMediaPath());
                glide.placeholder(R.drawable.img_no_media);
                glide.override(100, 100);
                imgView = holder.image;
            }
            glide.into(imgView);

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is fetched when the tap happens, so it reaches whichever
                    // fragment is active then.
                    listener = TimeLineFragment.activeInstance;
                    listener.onHeaderClick(itemPosition);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindHeaderViewHolder(TimeLineHolder holder, int headerPosition, boolean expanded) {

        // The section's timestamp text is shown as stored.
        holder.header.setText(GalleryState.dateSectionList.get(headerPosition).getTimestamp());
    }

    @Override
    public void onBindFooterViewHolder(TimeLineHolder holder, int section) {
    }


    /**
     * One holder class serves both headers and items, with only the views of its own layout filled
     * in.
     */
    public class TimeLineHolder extends SectionedViewHolder {

        ImageView image;

        TextView header;

        ImageView videoIcon;

        public TimeLineHolder(View view) {
            super(view);

            this.header = view.findViewById(R.id.txtHeader);
            this.image = view.findViewById(R.id.imageView);
            videoIcon = view.findViewById(R.id.imgVideo);
        }
    }

    public interface OnHeaderClickListener {

        public void onHeaderClick(int position);
    }
}
