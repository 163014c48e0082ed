/*
 * Photo picker with an album list, a grid of the current album's photos and, in multi mode, a
 * strip of chosen photos. The intent's pick mode decides what a choice does. MODE_PIP opens
 * PipActivity with the photo's file URI. MODE_MULTI adds the photo to the strip up to maxCount, or
 * replaces the strip when an index was passed. Albums and photos come from AlbumLoader callbacks,
 * and gallery picks arrive through onActivityResult. One adapter class serves all three lists by
 * view type. Static fields carry the album selection into later pickers in the same process.
 */
package com.evrenex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrenex.effects.AlbumLoader;
import com.evrenex.fireletters.R;
import com.evrenex.imageloader.ImageLoader;
import com.evrenex.utility.AppUtils;
import com.evrenex.utility.BitmapLoader;
import com.evrenex.video.VideoItem;
import com.evrenex.widget.HorizontalListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerActivity extends AdBaseActivity {

    /**
     * Static, so the highlighted album row and the opened album carry over to later instances in
     * the same process.
     */
    private static int selectedAlbum;
    private static long selectedAlbumId;
    /**
     * Thumbnail side in pixels. It is static so the static view holders can read it, and onCreate
     * sets it before any view is bound.
     */
    private static int thumbSize;
    private TextView countText;
    private GridView photoGrid;
    private PickerAdapter albumAdapter;
    private ListView albumList;
    /**
     * Cap on the selection strip in multi mode. It becomes 1 when an index to replace is given.
     */
    private int maxCount = 10;
    private PickerAdapter photoAdapter;
    /**
     * Taken from EXTRA_PICK_MODE, defaulting to 0 when the extra is absent.
     */
    private int pickMode = 0;
    /**
     * -1 means a choice is added to the strip. 0 or more means a choice replaces the strip's
     * contents.
     */
    private int replaceIndex = -1;
    private HorizontalListView selectedStrip;
    private PickerAdapter selectedAdapter;
    private TextView maxText;

    private void loadAlbum(final long folderId) {
        // Stored statically so setupListeners in a later picker can reopen this album.
        selectedAlbumId = folderId;
        // The callback reuses the grid adapter when one exists. An empty or null result clears the
        // grid, so the previous album's photos do not stay on screen.
        AlbumLoader.loadPhotos(this, folderId,
                new AlbumLoader.AlbumLoadCallback() {
                    @Override
                    public void onLoaded(List<VideoItem> photos) {
                        if (photos != null && !photos.isEmpty()) {
                            if (photoAdapter == null) {
                                // Type 1 is the photo grid layout.
                                photoAdapter = new PickerAdapter(ImagePickerActivity.this, photos, 1);
                            } else {
                                photoAdapter.setItems(photos);
                            }
                            photoGrid.setAdapter(photoAdapter);
                        } else if (photoAdapter != null) {
                            photoAdapter.setItems(new ArrayList<VideoItem>());
                        }
                    }
                });
    }

    private void onPhotoChosen(VideoItem photo) {
        // Outside multi mode only MODE_PIP acts, opening PipActivity with a file URI under request
        // code 124. Other modes ignore the choice.
        if (pickMode != AppUtils.MODE_MULTI) {
            Uri uri = Uri.fromFile(new File(photo.getPath()));
            if (pickMode == AppUtils.MODE_PIP) {
                startActivityForResult(new Intent(this, PipActivity.class)
                        .setData(uri), 124);
            }
        } else if (replaceIndex >= 0) {
            // Replace mode clears the strip and adds this photo, so the strip holds exactly one
            // item. The stored index itself is not read here.
            selectedAdapter.replaceWith(photo);
            updateCount();
        } else if (selectedAdapter.getCount() < maxCount) {
            selectedAdapter.addItem(photo);
            updateCount();
        }
    }


    private void bindViews() {
        albumList = findViewById(R.id.lv_ip_album);
        photoGrid = findViewById(R.id.gv_ip_photo);
        countText = findViewById(R.id.tv_ip_count);
        maxText = findViewById(R.id.tv_ip_max);
        selectedStrip = findViewById(R.id.hlv_ip);
        // Type 2 is the strip layout with a delete button. It starts empty.
        selectedAdapter = new PickerAdapter(this, new ArrayList<VideoItem>(), 2);
        selectedStrip.setAdapter(selectedAdapter);
        // The album column is thumbSize plus 10 px wide. That is why onCreate computes thumbSize
        // before calling this.
        albumList.setLayoutParams(new RelativeLayout.LayoutParams(thumbSize + 10,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        AppUtils.setButtonIcon(findViewById(R.id.ib_ip_back), R.drawable.ic_cross);
        AppUtils.setButtonIcon(findViewById(R.id.ib_ip_clear), R.drawable.ic_clear_all);
    }


    private void setupListeners() {
        // The counter starts at zero and the label shows maxCount, so maxCount must be settled
        // before this runs.
        countText.setText(String.valueOf(0));
        maxText.setText(getString(R.string.max_to_d_photos, maxCount));

        AlbumLoader.loadAlbums(this,
                new AlbumLoader.AlbumLoadCallback() {
                    @Override
                    public void onLoaded(List<VideoItem> albums) {
                        // Nothing changes when no albums are found.
                        if (albums != null && !albums.isEmpty()) {
                            albumAdapter = new PickerAdapter(ImagePickerActivity.this, albums, 0);
                            albumList.setAdapter(albumAdapter);

                            // 0 means no album was opened before. Otherwise the earlier album is
                            // reopened if it is still listed, and selectedAlbum keeps its old row
                            // index.
                            if (selectedAlbumId != 0) {
                                for (VideoItem album : albums) {
                                    if (album.getId() == selectedAlbumId) {
                                        loadAlbum(selectedAlbumId);
                                        return;
                                    }
                                }
                            }

                            // Falls back to the first album and highlights its row.
                            selectedAlbum = 0;
                            loadAlbum(albums.get(0).getId());
                        }
                    }
                });

        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                             @Override
                                             public void onItemClick(AdapterView<?> container,
                                                                     View view, int position, long id) {
                                                 // The static row index is set before
                                                 // notifyDataSetChanged, so getView repaints the
                                                 // highlight on the new row.
                                                 selectedAlbum = position;
                                                 loadAlbum(albumAdapter.getItemId(position));
                                                 albumAdapter.notifyDataSetChanged();
                                             }
                                         }
        );

        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> container, View view,
                                    int position, long id) {
                // The photo is looked up in the grid adapter's current list, which loadAlbum keeps
                // up to date.
                onPhotoChosen(photoAdapter.getItemAt(position));
            }
        });
    }

    private void updateCount() {
        countText.setText(String.valueOf(selectedAdapter.getCount()));
    }

    @Override
    protected Activity getHostActivity() {
        return this;
    }

    public void openGallery() {
        try {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK);
            galleryIntent.setType("image/*");
            startActivityForResult(galleryIntent, 100);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the gallery result, code 100, is handled. Its URI is resolved to a file so the
        // photo goes through onPhotoChosen like a grid pick.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            Uri selectedImage = data.getData();
            if (selectedImage != null) {
                // A pick whose URI cannot be resolved to a file is dropped.
                File imgFile = BitmapLoader.getInstance().resolveFile(this, selectedImage);
                if (imgFile != null) {
                    VideoItem photo = new VideoItem();
                    photo.setPath(imgFile.getAbsolutePath());
                    onPhotoChosen(photo);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the closing animation: the screen below fades in and this one slides out.
        overridePendingTransition(android.R.anim.fade_in, R.anim.start_bottom_out);
        super.onBackPressed();
    }

    public void onClick(View view) {
        if (view.getId() == R.id.ib_ip_back) {
            onBackPressed();
        } else if (view.getId() == R.id.ib_ip_gallery) {
            openGallery();
        } else if (view.getId() == R.id.ib_ip_clear) {
            // Clear all empties the strip and resets the counter.
            selectedAdapter.setItems(new ArrayList<VideoItem>());
            updateCount();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.start_bottom_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_imagepicker);
        loadAd(this);
        pickMode = getIntent().getIntExtra(AppUtils.EXTRA_PICK_MODE, 0);
        // Four thumbnails and a little margin fit across the screen. A 1080 px wide screen gives
        // (int)(1080 / 4.1f) = 263.
        thumbSize = (int) (AppUtils.screenWidth / 4.1f);
        bindViews();

        // The selection area is hidden outside multi mode. Only multi mode reads the replace
        // index.
        if (pickMode != AppUtils.MODE_MULTI) {
            findViewById(R.id.show_im).setVisibility(View.GONE);
        } else if (getIntent().hasExtra(AppUtils.EXTRA_INDEX)) {
            replaceIndex = getIntent().getIntExtra(AppUtils.EXTRA_INDEX, -1);
        }
        // A replace request caps the selection at one photo.
        if (replaceIndex >= 0) {
            maxCount = 1;
        }
        setupListeners();
    }

    @Override
    public View onCreateView(View parent, String name, Context context,
                             AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * One adapter class for three lists, chosen by viewType: 0 is the album list, 1 the photo grid
     * and 2 the selection strip. It keeps a reference to the list it was given and changes that
     * list in place. Each mutating method ends with notifyDataSetChanged, directly or through
     * addItem.
     */
    private static class PickerAdapter extends BaseAdapter {
        /**
         * Used to refresh the counter after a strip item is deleted.
         */
        ImagePickerActivity owner;
        private List<VideoItem> items;
        private LayoutInflater inflater;
        private int viewType;

        PickerAdapter(ImagePickerActivity activity,
                      List<VideoItem> items, int viewType) {
            owner = activity;
            this.items = items;
            this.viewType = viewType;
            inflater = activity.getLayoutInflater();
        }

        public VideoItem getItemAt(int i) {
            return items.get(i);
        }

        /**
         * Leaves exactly one item. The notify happens inside addItem.
         */
        public void replaceWith(VideoItem photo) {
            items.clear();
            addItem(photo);
        }

        /**
         * Copies into the existing list instead of swapping it, so the adapter keeps its own list
         * instance.
         */
        public void setItems(List<VideoItem> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        public void addItem(VideoItem photo) {
            items.add(photo);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        @Override
        public long getItemId(int i) {
            // For albums, this is the album id that loadAlbum receives.
            return items.get(i).getId();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PhotoViewHolder holder;
            // Each inflated row gets a holder once, kept in the view tag. Rows are reused only
            // within the same adapter, and each adapter has one viewType, so the holder matches
            // the row.
            if (convertView == null) {
                if (viewType == 0) {
                    convertView = inflater.inflate(R.layout.adapter_item_album, parent, false);
                    holder = new AlbumViewHolder(convertView);
                } else if (viewType == 2) {
                    convertView = inflater.inflate(R.layout.adapter_item_scroll, parent, false);
                    holder = new DeleteViewHolder(convertView);
                } else {
                    convertView = inflater.inflate(R.layout.adapter_item_photo, parent, false);
                    holder = new PhotoViewHolder(convertView);
                }
                convertView.setTag(holder);
            } else {
                // The base holder type covers all three kinds. The subtype casts below depend on
                // the row coming from this same adapter.
                holder = (PhotoViewHolder) convertView.getTag();
            }

            if (viewType == 0) {
                // The row at the static selectedAlbum position gets an opaque background. Other
                // rows use the same colour with zero alpha, which makes them transparent.
                convertView.setBackgroundColor(Color.parseColor(
                        (selectedAlbum == position) ? "#283037" : "#00283037"));
                ((AlbumViewHolder) holder).titleView.setText(items.get(position).getTitle());
            } else if (viewType == 2) {
                ((DeleteViewHolder) holder).deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is set again on every bind, so it removes the position this
                        // row was last bound to. The counter is then refreshed through the owning
                        // activity.
                        items.remove(position);
                        notifyDataSetChanged();
                        owner.updateCount();
                    }
                });
            }

            // Every view type shows its item's path as the thumbnail. For an album row, that is
            // the path its album item carries.
            ImageLoader.getInstance().display(items.get(position).getPath(), holder.thumbView);
            return convertView;
        }


        private static class AlbumViewHolder extends PhotoViewHolder {
            final TextView titleView;

            AlbumViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_row_album);
            }
        }

        private static class DeleteViewHolder extends PhotoViewHolder {
            final ImageButton deleteButton;

            DeleteViewHolder(View itemView) {
                super(itemView);
                // The strip thumbnail sits in a FrameLayout. These params replace the LinearLayout
                // params set by the base constructor.
                thumbView.setLayoutParams(new FrameLayout.LayoutParams(thumbSize, thumbSize));
                deleteButton = itemView.findViewById(R.id.im_row_delete);
                AppUtils.setButtonIcon(deleteButton, R.drawable.ic_clear);
            }
        }

        private static class PhotoViewHolder {
            final View thumbView;

            PhotoViewHolder(View itemView) {
                this.thumbView = itemView.findViewById(R.id.im_row_album);
                // Square thumbnail of thumbSize with LinearLayout params. The strip holder
                // replaces these with FrameLayout params.
                thumbView.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
            }
        }
    }
}
