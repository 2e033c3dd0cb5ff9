/*
 * Saves captured screen images to storage as full-size JPEG files and small JPEG thumbnails,
 * either from an in-memory Bitmap or from a JpegData buffer. Each of the four create methods first
 * checks that the SD card is usable and has more than MIN_FREE_SPACE_SIZE bytes free, showing a
 * toast and returning false otherwise. It then obtains the target file through createNewFile and
 * writes to it through a FileOutputStream. On a write failure the partial file is deleted and
 * false is returned; on success the path is stored in fields the getters return, so they reflect
 * the last successful call, and getInstance hands out one shared instance.
 */
package com.hikvision.master.component.capture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.hikvision.master.MasterApplication;
import com.hikvision.master.R;
import com.hikvision.master.component.JpegData;
import com.hikvision.master.util.Toaster;
import com.hikvision.master.util.UtilSDCard;
import com.videogo.exception.InnerException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 
 * This class is used to achieve Capture the function of business 负责截屏组件的业务逻辑方案
 *
 */
public class CaptureBusiness implements ICaptureBusiness {
    /**
     * 最小磁盘剩余空间byte(256M)
     */
    public static final long MIN_FREE_SPACE_SIZE = 256 * 1024 * 1024;
    /**
     * 图片质量
     */
    private static final int PICTURE_QUALITY = 100;
    /**
     * 缩略图宽度
     */
    private static final int THUMBNAIL_PICTURE_WIDTH = 88;
    /**
     * 缩略图高度
     */
    private static final int THUMBNAIL_PICTURE_HEIGHT = 72;
    /**
     * 截屏文件路径
     */
    private String mFilePath;
    /**
     * 截屏缩略图文件路径
     */
    private String mThumbnailsFilePath;

    /**
     * Holds the bitmap passed to the last successful createPicture(Bitmap, String); the JpegData
     * overload does not change it, so afterwards it may belong to an earlier capture.
     */
    private Bitmap mBitmap;

    /**
     * 单例
     */
    private static CaptureBusiness mSingleton = null;

    /**
     * Private so callers obtain the shared instance through getInstance.
     */
    private CaptureBusiness() {
    }

    /**
     * 获取唯一实例
     * 
     * @return 返回实例
     */
    public synchronized static CaptureBusiness getInstance() {
        // Created lazily on the first call; the synchronized modifier keeps two threads from each
        // constructing an instance.
        if (null == mSingleton) {
            mSingleton = new CaptureBusiness();
        }
        return mSingleton;
    }

    @Override
    public boolean createThumbnailsPicture(Bitmap screenBitmap, String filePath) {
        // sd卡不可用
        if (!UtilSDCard.isSDCardUsable()) {
            Toaster.showLong(MasterApplication.getIns().getApplicationContext(),
                    R.string.sd_disable);
            return false;
        }

        // sd能用，但是空间不足
        if (UtilSDCard.getSDCardRemainSize() <= MIN_FREE_SPACE_SIZE) {
            // The check uses <=, so exactly 268,435,456 bytes (256 × 1024 × 1024) free still
            // counts as insufficient.
            Toaster.showLong(MasterApplication.getIns().getApplicationContext(),
                    R.string.sd_insufficientspace);
            return false;
        }

        // An existing file at filePath is reused; opening the FileOutputStream below truncates it
        // before writing.
        File thumbnailsPic = createNewFile(filePath);
        if (thumbnailsPic == null) {
            return false;
        }

        if (screenBitmap == null) {
            return false;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(thumbnailsPic);
            // The thumbnail size is derived from the bitmap's own width and height; a false result
            // is turned into an exception so the catch block deletes the file just like any write
            // error.
            boolean rslt = decodeThumbnail(screenBitmap,screenBitmap.getWidth(),screenBitmap.getHeight(),fos);
            fos.flush();
            if(!rslt)
                throw new InnerException("decode thumbnail picture fail");
            
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the incomplete file so a failed capture leaves no half-written image at
            // filePath.
            thumbnailsPic.delete();
            return false;
        } finally {
            if (null != fos) {
                try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
        }
        // 保存路径
        mThumbnailsFilePath = filePath;
        return true;
    }

    @Override
    public boolean createPicture(Bitmap screenBitmap, String filePath) {

        // sd卡不可用
        if (!UtilSDCard.isSDCardUsable()) {
            Toaster.showLong(MasterApplication.getIns().getApplicationContext(),
                    R.string.sd_disable);
            return false;
        }

        // sd能用，但是空间不足
        if (UtilSDCard.getSDCardRemainSize() <= MIN_FREE_SPACE_SIZE) {
            Toaster.showLong(MasterApplication.getIns().getApplicationContext(),
                    R.string.sd_insufficientspace);
            return false;
        }

        File picFile = createNewFile(filePath);
        if (picFile == null) {
            return false;
        }

        if (screenBitmap == null) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(picFile);
            // Quality 100 is the highest JPEG quality Bitmap.compress accepts; the file holds the
            // full-resolution image.
            screenBitmap.compress(Bitmap.CompressFormat.JPEG, PICTURE_QUALITY, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            picFile.delete();
            return false;
        } finally {
            if (null != fos) {
                try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
        }
        mFilePath = filePath;
        // Kept so getBitmap can return the image that was saved.
        mBitmap = screenBitmap;
        return true;
    }

	@Override
	public boolean createThumbnailsPicture(JpegData screenJpegData,
			String filePath) {
		 Bitmap bitmap = null;
		 // sd卡不可用
	        if (!UtilSDCard.isSDCardUsable()) {
	            Toaster.showLong(MasterApplication.getIns().getApplicationContext(),
	                    R.string.sd_disable);
	            return false;
	        }

	        // sd能用，但是空间不足
	        if (UtilSDCard.getSDCardRemainSize() <= MIN_FREE_SPACE_SIZE) {
	            Toaster.showLong(MasterApplication.getIns().getApplicationContext(),
	                    R.string.sd_insufficientspace);
	            return false;
	        }

	        File thumbnailsPic = createNewFile(filePath);
	        if (thumbnailsPic == null) {
	            return false;
	        }
		
	        // If decoding fails this is null, and the compress call below then throws a
	        // NullPointerException, which the catch block handles by deleting the file and
	        // returning false.
	        bitmap = getThumbailBitmap(screenJpegData.jpegBuffer, screenJpegData.jpegSize, screenJpegData.picWidth, screenJpegData.picHeight);

	        FileOutputStream fos = null;
	        try {
	            fos = new FileOutputStream(thumbnailsPic);
	            bitmap.compress(Bitmap.CompressFormat.JPEG, PICTURE_QUALITY, fos);
	            fos.flush();
	        } catch (Exception e) {
	            e.printStackTrace();
	            thumbnailsPic.delete();
	            return false;
	        } finally {
	        	if (null != fos) {
	                try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
	            }
	        }
	        // 保存路径
	        mThumbnailsFilePath = filePath;
	        return true;
	}

	@Override
	public boolean createPicture(JpegData screenJpegData, String filePath) {
		// sd卡不可用
        if (!UtilSDCard.isSDCardUsable()) {
            Toaster.showLong(MasterApplication.getIns().getApplicationContext(),
                    R.string.sd_disable);
            return false;
        }

        // sd能用，但是空间不足
        if (UtilSDCard.getSDCardRemainSize() <= MIN_FREE_SPACE_SIZE) {
            Toaster.showLong(MasterApplication.getIns().getApplicationContext(),
                    R.string.sd_insufficientspace);
            return false;
        }

        File picFile = createNewFile(filePath);
        if (picFile == null) {
            return false;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(picFile);
            // The JPEG bytes are written as they are, without decoding or re-encoding; only the
            // first jpegSize bytes of jpegBuffer are used, and a jpegSize larger than the buffer
            // makes write throw, ending in the same delete-and-false path.
            fos.write(screenJpegData.jpegBuffer, 0, screenJpegData.jpegSize);
            fos.flush();
            
        } catch (Exception e) {
            e.printStackTrace();
            picFile.delete();
            return false;
        } finally {
            if (null != fos) {
                try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
        }
        // 保存路径
        mFilePath = filePath;
        return true;
	}
    /**
     * 创建文件夹中的文件
     * 
     * @param filePath
     *            String 文件名
     **/
    private File createNewFile(String filePath) {
        File file = new File(filePath);
        // 创建新文件
        if (!file.exists()) {
            try {
                // On an IOException the method returns null, which each caller treats as failure.
                file.createNewFile();
            } catch (IOException e) {
                file = null;
                e.printStackTrace();
            }
        }
        return file;
    }
    /**
	 * jpg转bitmap 
	 * 
	 * @param bitmapByteArray
	 *            //待转换的jpg数据
	 * @param bitmapDataLength
	 *            //待转换的jpg数据长度
	 * @return bitmap
	 */
	private Bitmap getThumbailBitmap(byte[] bitmapByteArray, int bitmapDataLength,int picWidth, int picHeight) {
		BitmapFactory.Options tempOptions = new BitmapFactory.Options();
		// 6336 equals 88 × 72, the thumbnail's pixel count, so this approximates the linear ratio
		// between source and thumbnail: for 1280×720, 921600 / 6336 = 145 by integer division,
		// sqrt gives about 12.04, minus 0.5 is 11.54, cast to 11. A source no larger than the
		// thumbnail gives 0.
		tempOptions.inSampleSize = (int) Math.abs((Math.sqrt(picWidth * picHeight / 6336) - 0.5) );
		Bitmap decoded = BitmapFactory
				.decodeByteArray(bitmapByteArray, 0, bitmapDataLength, tempOptions);
		if (decoded == null) {
			return null;
		}
		// The decoded image is stretched to exactly 88×72 whatever its aspect ratio; the true flag
		// requests filtering while scaling.
		Bitmap bmp= Bitmap.createScaledBitmap( decoded,
				THUMBNAIL_PICTURE_WIDTH,
	        	THUMBNAIL_PICTURE_HEIGHT,
		        true);
		return bmp == null? null:bmp;
	}

    /**
     * 获取截屏文件路径
     * 
     * @return 返回截屏文件路径
     */
    public String getFilePath() {
        // Path of the last successful full picture from either createPicture overload; null until
        // one succeeds.
        return mFilePath;
    }

    /**
     * 获取截屏缩略图文件路径
     * 
     * @return 返回截屏缩略图文件路径
     */
    public String getThumbnailsFilePath() {
        // Path of the last successful thumbnail from either createThumbnailsPicture overload; null
        // until one succeeds.
        return mThumbnailsFilePath;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
    /**
     * Draws srcBitmap scaled down into a new ARGB_8888 bitmap and writes it to fos as JPEG;
     * returns false only for a null bitmap or stream or a negative size.
     */
    private static boolean decodeThumbnail(Bitmap srcBitmap, int width,int  height,
            FileOutputStream fos){
        if(srcBitmap == null || width < 0 || height < 0 || fos == null)
            return false;
        
        int MIN_WIDTH=120;
        int MIN_HEIGHT=90;
        int width_tmp = width;
        int height_tmp = height;
        int scale =  0;
//      compute sampleSize
        while(true){
            // Halves both sides until width is at most 120 and height at most 90: 1280×720 goes
            // 640×360, 320×180, 160×90, 80×45, stopping at 80×45 with scale 8. Integer halving
            // keeps the aspect ratio only approximately.
            if( (width_tmp)<= MIN_WIDTH && (height_tmp)<= MIN_HEIGHT)
                break;
            width_tmp/=2;
            height_tmp/=2;
            scale += 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = scale;

        // Very thin sources can halve a side to 0, e.g. 1000×1 ends at 62×0, and createBitmap then
        // throws IllegalArgumentException, which the caller's catch turns into a deleted file and
        // false.
        Bitmap resp = Bitmap.createBitmap(width_tmp, height_tmp, Bitmap.Config.ARGB_8888);
        Canvas cv =new Canvas(resp);
        
        Rect src = new Rect(0,0,srcBitmap.getWidth(), srcBitmap.getHeight());
        Rect dst = new Rect(0,0,resp.getWidth(), resp.getHeight());

        // The whole source rectangle is mapped onto the whole destination, so the entire image is
        // scaled rather than cropped.
        cv.drawBitmap(srcBitmap, src, dst, null);
        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();
        
        resp.compress(Bitmap.CompressFormat.JPEG, PICTURE_QUALITY, fos);
        
      return true;  
        }

}
