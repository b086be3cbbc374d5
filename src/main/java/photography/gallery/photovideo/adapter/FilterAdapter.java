/*
 * Shows filter choices as RecyclerView cells with an icon and a name, outlines the selected one,
 * and reports taps to the hosting context through OnFilterSelectedListener. The selection lives in
 * selectedIndex. A tap or setSelected changes it and redraws every cell so that only the matching
 * cell shows its border. Only a tap calls the listener.
 */
package photography.gallery.photovideo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import photography.gallery.photovideo.R;
import photography.gallery.photovideo.model.BucketInfo;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {

    private ArrayList<BucketInfo> items;

    private Context context;

    /**
     * Kept as a string and parsed on each bind; "0" starts with the first cell outlined.
     */
    private String selectedIndex = "0";

    private OnFilterSelectedListener listener;

    public FilterAdapter(Context context, ArrayList<BucketInfo> items) {

        this.context = context;
        this.items = items;

        // The context must implement OnFilterSelectedListener, or this cast throws when the
        // adapter is built.
        listener = (OnFilterSelectedListener) context;
    }

    @Override
    public int getItemCount() {
        int value = 0;
        try {

            return items.size();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(FilterHolder holder, @SuppressLint("RecyclerView") final int position) {

        // The bucket id doubles as the drawable resource id for the icon.
        holder.icon.setImageResource(items.get(position).getBucketId());
        holder.label.setText(items.get(position).getBucketName());
        // Other cells use INVISIBLE rather than GONE, so the border keeps its space and every cell
        // keeps the same size.
        holder.borderLayout.setVisibility(position == Integer.parseInt(selectedIndex) ?
                View.VISIBLE : View.INVISIBLE);

        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    selectedIndex = String.valueOf(position);

                    // Redraws every cell so the previously selected one loses its border.
                    notifyDataSetChanged();

                    listener.onFilterSelected(position);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FilterHolder holder = null;
        try {

            holder = new FilterHolder(LayoutInflater.from(context).inflate(R.layout.adapter_filter, parent, false));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return holder;
    }

    /**
     * Moves the outline to position and redraws, without calling the listener.
     */
    public void setSelected(int position) {
        try {

            selectedIndex = String.valueOf(position);

            notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class FilterHolder extends RecyclerView.ViewHolder {

        RelativeLayout borderLayout;

        ImageView icon;

        TextView label;

        public FilterHolder(View view) {
            super(view);

            borderLayout = view.findViewById(R.id.border);
            icon = view.findViewById(R.id.imgFilter);
            label = view.findViewById(R.id.txtName);
        }
    }

    public interface OnFilterSelectedListener {

        public void onFilterSelected(int position);
    }
}
