/*
 * The image picker screen. startSelectorActivity packs the mode, the OptionBean and any
 * pre-selected paths into the Intent. onCreate loads image paths from MediaStore, newest first,
 * into mImages, then builds the bar and the grid. The adapter and the click handler both map grid
 * positions through pathAt, which shifts every index by one when the camera cell is shown.
 * mSelected is the state shared by the thumbnail frames, the Done label and the returned result.
 * Clicks change it, then call updateDone and notifyDataSetChanged to keep the view in step. A
 * photo flows through openCamera, CameraActivity and onActivityResult.
 */
package com.ralnorel.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnorel.bean.OptionBean;
import com.ralnorel.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's images in a grid. A tap selects or unselects an image, up to maxNumOfSelect
 * in mode 1; in mode 0 the first tap returns it. With showCamera the first cell takes a photo
 * through CameraActivity. Done returns RESULT_OK with the paths in "select_result"; back returns
 * RESULT_CANCELED.
 */
public class MultiImageSelectorActivity extends Activity {
    public static final String EXTRA_RESULT = "select_result";
    private static final int REQUEST_CAMERA = 1;
    private static final int THUMBNAIL_SIZE = 200;

    private OptionBean mOption;
    private int mMode;
    private final ArrayList<String> mSelected = new ArrayList<>();
    private final List<String> mImages = new ArrayList<>();
    private File mCameraFile;
    private Button mDone;
    private BaseAdapter mAdapter;

    public static void startSelectorActivity(Activity activity, int mode, OptionBean option,
                                             ArrayList<String> selected, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("option", option);
        intent.putStringArrayListExtra("selected", selected);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode 1, multi-select, is used when the extra is absent.
        mMode = getIntent().getIntExtra("mode", 1);
        // startSelectorActivity always supplies this. The code below reads the options without a
        // null check.
        mOption = (OptionBean) getIntent().getSerializableExtra("option");
        ArrayList<String> selected = getIntent().getStringArrayListExtra("selected");
        if (selected != null) {
            // Pre-selected paths are kept even if they are not in the media list, and they count
            // toward maxNumOfSelect.
            mSelected.addAll(selected);
        }
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mImages.add(cursor.getString(0));
            }
            cursor.close();
        }

        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(mOption.listNavigationBarBackgroundColor);
        TextView title = new TextView(this);
        title.setText("图片");
        title.setTextColor(mOption.listNavigationBarTitleColor);
        // Zero width with weight 1 lets the title take all the spare width, which pushes the Done
        // button to the right end.
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mDone = new Button(this);
        mDone.setTextColor(mOption.listNavigationBarButtonColor);
        GradientDrawable border = new GradientDrawable();
        border.setStroke(2, mOption.listNavigationBarButtonBorderColor);
        mDone.setBackground(border);
        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        bar.addView(mDone);
        // Must come after mDone is created. With two paths selected and a maximum of 9, the label
        // reads 完成(2/9).
        updateDone();

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // The camera cell adds one to the count when showCamera is set.
                return mImages.size() + (mOption.showCamera ? 1 : 0);
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView cell = new ImageView(MultiImageSelectorActivity.this);
                cell.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, THUMBNAIL_SIZE));
                cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String path = pathAt(position);
                if (path == null) {
                    cell.setImageResource(android.R.drawable.ic_menu_camera);
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    // The first decode read only the bounds. For a 4000x3000 image, 3000/200 gives
                    // 15, which the decoder rounds down to the power of two 8, producing a 500x375
                    // thumbnail. Images smaller than 200 pixels, or unreadable ones with an
                    // outWidth of -1, get 0 here and are clamped to 1.
                    options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / THUMBNAIL_SIZE);
                    options.inJustDecodeBounds = false;
                    cell.setImageBitmap(BitmapFactory.decodeFile(path, options));
                    if (mSelected.contains(path)) {
                        // The padding lets the indicator-coloured background show as a frame
                        // around the selected thumbnail.
                        cell.setPadding(8, 8, 8, 8);
                        cell.setBackgroundColor(mOption.listNavigationBarIndicatorColor);
                    }
                }
                return cell;
            }
        };
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCellClick(position);
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(grid);
        setContentView(root);
    }

    /**
     * The image path of a grid cell, or null for the camera cell.
     */
    private String pathAt(int position) {
        if (mOption.showCamera) {
            // With the camera cell at position 0, grid position n shows mImages[n-1].
            return position == 0 ? null : mImages.get(position - 1);
        }
        return mImages.get(position);
    }

    private void onCellClick(int position) {
        String path = pathAt(position);
        if (path == null) {
            openCamera();
        } else if (mMode == 0) {
            // Single mode discards any pre-selected paths and returns the tapped one alone.
            mSelected.clear();
            mSelected.add(path);
            finishWithResult();
        } else {
            if (mSelected.contains(path)) {
                mSelected.remove(path);
            } else if (mSelected.size() < mOption.maxNumOfSelect) {
                mSelected.add(path);
            }
            updateDone();
            // Redraws the grid so the selection frames match mSelected.
            mAdapter.notifyDataSetChanged();
        }
    }

    private void openCamera() {
        try {
            // The empty file is created before the camera runs. If creation fails, the camera is
            // not opened.
            mCameraFile = FileUtils.createTmpFile(this);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Intent camera = new Intent(this, CameraActivity.class);
        camera.putExtra("tempFile", mCameraFile);
        startActivityForResult(camera, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {
                // The photo is appended without checking maxNumOfSelect or the mode, and the
                // picker returns at once.
                mSelected.add(mCameraFile.getAbsolutePath());
                finishWithResult();
            } else {
                // A cancelled capture removes the empty placeholder file that was made in
                // openCamera.
                mCameraFile.delete();
            }
        }
    }

    private void updateDone() {
        mDone.setText("完成(" + mSelected.size() + "/" + mOption.maxNumOfSelect + ")");
    }

    private void finishWithResult() {
        // Always RESULT_OK, even when Done is tapped with nothing selected, in which case the list
        // is empty.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, mSelected));
        finish();
    }
}
