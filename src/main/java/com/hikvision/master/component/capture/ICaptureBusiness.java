package com.hikvision.master.component.capture;

import android.graphics.Bitmap;

import com.hikvision.master.component.JpegData;

/**
 * 
 * This class is used to define the capture web business logic meaning.
 * 负责截屏组件的业务逻辑方案定义类
 * 
 * 
 */
interface ICaptureBusiness {
    /**
     * 生成截图缩略图
     * 
     * @param screenBitmap
     *            Bitmap 需要压缩成图片的bitmap
     * @param filePath
     *            String 地址路径
     * @return 返回生成结果
     */
    boolean createThumbnailsPicture(Bitmap screenBitmap, String filePath);

    /**
     * 生成截图
     * 
     * @param screenBitmap
     *            Bitmap 需要压缩成图片的bitmap
     * @param filePath
     *            String 地址路径
     * @return 返回生成结果
     */
    boolean createPicture(Bitmap screenBitmap, String filePath);

	/**
	 * In CaptureBusiness, the JPEG is decoded downsampled and re-encoded as an 88x72 thumbnail.
	 */
	boolean createThumbnailsPicture(JpegData screenJpegData, String filePath);

	/**
	 * In CaptureBusiness, the JPEG bytes are written as given, with no re-encoding.
	 */
	boolean createPicture(JpegData screenJpegData, String filePath);

    
}
