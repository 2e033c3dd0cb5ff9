/*
 * Shows one local picture, or one video's thumbnail, at a time from the shared ImagesManager list,
 * addressed by a flat zero-based index. onCreate wires the three buttons, loads images if the
 * manager is still empty, reads the starting index from the intent and calls showImage. showImage
 * clamps the index, then updates the title, bitmap, play button and prev/next enablement. Prev and
 * next only shift the index and redraw. Play hands the current video to LocalPlayActivity and
 * closes this screen.
 */
package com.hikvision.master.img.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.hikvision.master.R;
import com.hikvision.master.base.BaseActivity;
import com.hikvision.master.img.ImageLoader;
import com.hikvision.master.img.ImagesManager;
import com.hikvision.master.img.bean.Image;

/**
 * 图片查看界面：按全局序号（各日期组依次排列）显示一张图片或录像，可前后切换；录像交给LocalPlayActivity播放
 */
public class ImagesViewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra holding the zero-based starting index; when it is missing the viewer starts at
     * 0.
     */
    public static final String CURRENT_IMAGE_INDEX_KEY = "current_image_index";

    private ImagesManager mImagesManager;
    /**
     * May step one past either end after a prev/next click; showImage pulls it back into range
     * before any lookup.
     */
    private int mCurrentIndex = 0;

    private ImageView mImageView;
    private View mPlayButton;
    private Button mPrevButton;
    private Button mNextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.images_view_activity);
        initHeadView();

        mImageView = (ImageView) findViewById(R.id.images_view_imageview);
        mPlayButton = findViewById(R.id.images_view_play_btn);
        mPrevButton = (Button) findViewById(R.id.images_view_prev_btn);
        mNextButton = (Button) findViewById(R.id.images_view_next_btn);
        mPlayButton.setOnClickListener(this);
        mPrevButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);

        mImagesManager = ImagesManager.getInstance();
        // 直接打开（如从录像播放返回）时图片尚未加载
        if (mImagesManager.getImageCount() == 0) {
            mImagesManager.loadLocalImages();
        }
        // No range check here, because showImage clamps whatever arrives.
        mCurrentIndex = getIntent().getIntExtra(CURRENT_IMAGE_INDEX_KEY, 0);
        showImage();
    }

    private void showImage() {
        int count = mImagesManager.getImageCount();
        // With nothing to show, the screen closes instead of indexing an empty list.
        if (count == 0) {
            finish();
            return;
        }
        // Clamps to [0, count-1]: with 5 images, 7 becomes 4 and -1 becomes 0.
        mCurrentIndex = Math.max(0, Math.min(mCurrentIndex, count - 1));
        Image image = mImagesManager.getImage(mCurrentIndex);

        // The title is 1-based, so index 0 of 12 shows as 1/12.
        setTitleText(String.format("%d/%d", mCurrentIndex + 1, count));
        DisplayMetrics dm = getResources().getDisplayMetrics();
        boolean isVideo = image.getType() == Image.ImageType.VIDEO;
        // A video can't be drawn directly, so its thumbnail is shown and the play button is
        // offered instead.
        String path = isVideo ? image.getThumbnailPath() : image.getFilePath();
        // Passes the screen's pixel size as the target size for decoding.
        mImageView.setImageBitmap(ImageLoader.getInstance().loadBitmap(path, dm.widthPixels, dm.heightPixels));
        mPlayButton.setVisibility(isVideo ? View.VISIBLE : View.GONE);

        // Disabling the buttons at the ends stops prev/next from moving past the list.
        mPrevButton.setEnabled(mCurrentIndex > 0);
        mNextButton.setEnabled(mCurrentIndex < count - 1);
    }

    /**
     * 播放录像，序号从1开始
     */
    private void playVideo() {
        Image image = mImagesManager.getImage(mCurrentIndex);
        // Guards against a stale click on a picture, or a null entry for the index.
        if (image == null || image.getType() != Image.ImageType.VIDEO) {
            return;
        }
        Intent intent = new Intent(this, LocalPlayActivity.class);
        // LocalPlayActivity expects a 1-based position, so index 0 is sent as 1, together with the
        // total count.
        intent.putExtra(LocalPlayActivity.CURRENT_INDEX_KEY, mCurrentIndex + 1);
        intent.putExtra(LocalPlayActivity.ALL_COUNT_KEY, mImagesManager.getImageCount());
        intent.putExtra(LocalPlayActivity.FILE_PATH_KEY, image.getFilePath());
        startActivity(intent);
        // 播放界面返回时重新打开本界面
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.images_view_prev_btn:
                // No bound check is needed: the button is disabled on the first image, and
                // showImage clamps anyway.
                mCurrentIndex--;
                showImage();
                break;
            case R.id.images_view_next_btn:
                mCurrentIndex++;
                showImage();
                break;
            case R.id.images_view_play_btn:
                playVideo();
                break;
            default:
                break;
        }
    }
}
