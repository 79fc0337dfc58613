/*
 * Shows up to five picked photos from content URIs, led by an add button while there are fewer
 * than five. The add button calls AdapterCallbackAdd, and each photo's cancel icon reports its
 * index in mList through AdapterCallbackRemove. The adapter never changes mList itself; adding and
 * removing are left to whoever implements the callbacks.
 */
package com.draleno.recelery.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draleno.recelery.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.FileNotFoundException;
import java.util.List;

public class MarketPlacePhotoAdapter extends RecyclerView.Adapter {
    Context context;
    List<Uri> mList;
    AdapterCallbackAdd adapterCallbackAdd;
    AdapterCallbackRemove adapterCallbackRemove;

    public MarketPlacePhotoAdapter(Context context, List<Uri> mList, AdapterCallbackAdd adapterCallbackAdd, AdapterCallbackRemove adapterCallbackRemove) {
        this.context = context;
        this.mList = mList;
        this.adapterCallbackAdd = adapterCallbackAdd;
        this.adapterCallbackRemove = adapterCallbackRemove;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 inflates the add button; any other type inflates a photo slot.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_add_image, parent, false);
            return new AddViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_marketplace, parent, false);
            return new ImgViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 0) {
            ((AddViewHolder) holder).bind(adapterCallbackAdd);
        } else {
            // With fewer than 5 photos the first slot is the "add" button
            if (mList.size() < 5) {
                // Moves past the add slot; e.g. with 3 photos, position 2 shows mList index 1.
                position = position - 1;
            }
            ((ImgViewHolder) holder).bind(position, adapterCallbackRemove);
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the add button below five photos; e.g. 3 photos give 4 items and 5
        // photos give 5.
        return mList.size() < 5 ? mList.size() + 1 : mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Below five photos the position is the type, so only position 0 gets type 0 and every
        // later slot gets its own nonzero type; at five or more the type is the size, never 0, so
        // every slot is a photo.
        return mList.size() >= 5 ? mList.size() : position;
    }

    class AddViewHolder extends RecyclerView.ViewHolder {
        CircleImageView imageViewAdd;

        public AddViewHolder(@NonNull View itemView) {
            super(itemView);
            imageViewAdd = itemView.findViewById(R.id.imageView);
        }

        void bind(AdapterCallbackAdd adapterCallbackAdd) {
            imageViewAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adapterCallbackAdd.onItemClickedAdd();
                }
            });
        }
    }

    class ImgViewHolder extends RecyclerView.ViewHolder {
        CircleImageView imageView;
        ImageView ivCancel;

        public ImgViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageViewPic);
            ivCancel = itemView.findViewById(R.id.iv_cancel);

        }

        void bind(int position, AdapterCallbackRemove adapterCallbackRemove) {
            try {
                // The full image is decoded on the main thread at bind time; on a missing file the
                // error is only logged and the view keeps whatever bitmap it had.
                Bitmap bitmap = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(mList.get(position)));
                imageView.setImageBitmap(bitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            ivCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the index already shifted past the add slot, fixed when this row was
                    // bound.
                    adapterCallbackRemove.onItemClickedRemove(position);
                }
            });
        }
    }

    /**
     * Called when the add button is tapped.
     */
    public interface AdapterCallbackAdd {
        void onItemClickedAdd();
    }

    /**
     * Receives the mList index of the photo whose cancel icon was tapped.
     */
    public interface AdapterCallbackRemove {
        void onItemClickedRemove(int position);
    }
}
