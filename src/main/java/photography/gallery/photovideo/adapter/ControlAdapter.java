/*
 * Binds a list of LabelledKey entries to RecyclerView rows, each showing the key as an icon and
 * the label as text; the list reference is kept as passed, so later changes to it need a notify
 * call to appear.
 */
package photography.gallery.photovideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import photography.gallery.photovideo.R;
import photography.gallery.photovideo.model.LabelledKey;

public class ControlAdapter extends RecyclerView.Adapter<ControlAdapter.ControlHolder> {

    private ArrayList<LabelledKey> items;

    private Context context;

    public ControlAdapter(Context context, ArrayList<LabelledKey> items) {

        this.context = context;
        this.items = items;

    }

    /**
     * Returns 0 if reading the list throws, such as when it was passed as null.
     */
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

    @Override
    public void onBindViewHolder(ControlHolder holder, int position) {
        // getKey must be a drawable resource id, since it goes straight to setImageResource.
        holder.icon.setImageResource(items.get(position).getKey());
        holder.title.setText(items.get(position).getLabel());
    }

    @Override
    public ControlHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ControlHolder holder = null;
        try {

            // If inflation throws, the error is logged and null is returned.
            holder = new ControlHolder(LayoutInflater.from(context).inflate(R.layout.adapter_control, parent, false));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return holder;
    }

    /**
     * Holds the icon and title views found once per inflated row, so binding does no lookups.
     */
    public class ControlHolder extends RecyclerView.ViewHolder {

        ImageView icon;

        TextView title;

        public ControlHolder(View view) {
            super(view);

            icon = view.findViewById(R.id.imgControl);
            title = view.findViewById(R.id.txtName);
        }
    }
}
