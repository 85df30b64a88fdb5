/*
 * Fills a grid with one ImageView per file in the given list, in list order. onCreateViewHolder
 * inflates item_downloaded, whose root must itself be an ImageView because ViewHolder casts it.
 * onBindViewHolder then chooses the cell's picture from the file's path.
 */
package app.ptolemy.likeevideodownloader.Adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ptolemy.likeevideodownloader.R;

import java.io.File;
import java.util.ArrayList;

/**
 * One cell per downloaded file, showing the image itself or a frame of the video.
 */
public class DownloadedAdapter extends RecyclerView.Adapter<DownloadedAdapter.ViewHolder> {

    private Context context;
    /**
     * The caller's list is kept by reference, so later changes to it are what getItemCount and
     * onBindViewHolder read.
     */
    private ArrayList<File> list;

    public DownloadedAdapter(Context context, ArrayList<File> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_downloaded, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String path = list.get(position).getAbsolutePath();
        // Only a lowercase .mp4 ending counts as video. Any other file is decoded as an image. A
        // file that yields no bitmap, such as an empty video, leaves the cell blank.
        if (path.endsWith(".mp4"))
            holder.imgItem.setImageBitmap(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND));
        else
            holder.imgItem.setImageBitmap(BitmapFactory.decodeFile(path));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgItem;

        ViewHolder(View itemView) {
            super(itemView);
            imgItem = (ImageView) itemView;
        }
    }
}
