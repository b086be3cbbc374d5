/*
 * Lists albums by the name of the folder that holds each album's path, in the order of the list
 * passed in.
 */
package photography.gallery.photovideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import photography.gallery.photovideo.R;
import photography.gallery.photovideo.model.Album;

public class FolderListAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<Album> folders = new ArrayList<>();

    public FolderListAdapter(Context context, ArrayList<Album> folders) {

        this.context = context;
        this.folders = folders;
    }


    @Override
    public int getCount() {
        int value = 0;
        try {

            return folders.size();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    @Override
    public Object getItem(int position) {
        Object object = null;
        try {

            // Returns the position, not the Album.
            return position;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {

            View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_folder, parent, false);

            TextView txt = itemView.findViewById(R.id.txtFolderName);

            // getParentFile().getName() takes the second-to-last segment, so
            // "/storage/emulated/0/DCIM/Camera/IMG_1.jpg" shows "Camera"; any failure is logged
            // and convertView is returned instead of a new row.
            txt.setText(new File(folders.get(position).getPath()).getParentFile().getName());

            return itemView;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
