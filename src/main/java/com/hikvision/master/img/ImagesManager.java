/*
 * Singleton index of local capture pictures and recordings. Items are grouped by date string in a
 * TreeMap ordered newest date first, and each day's list stays sorted newest file first.
 * loadLocalImages rebuilds the index from both directories through addImage, which also accepts
 * single new items and ignores duplicate file paths. Lookups return copies of lists or single
 * items, and the flat index used by getImage(int) follows the same order as the grouped lists.
 * Every public method synchronizes on the instance, so scans, inserts, lookups and deletes never
 * interleave.
 */
package com.hikvision.master.img;

import com.hikvision.master.img.bean.Image;
import com.hikvision.master.util.LocalFileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 本地图片、录像管理：扫描抓图和录像目录，按日期分组（新日期在前，组内新文件在前）
 */
public class ImagesManager {

    private static ImagesManager mInstance = null;

    /**
     * 日期(yyyy-MM-dd) -> 该日期的图片
     */
    private final TreeMap<String, List<Image>> mImageMap =
            new TreeMap<String, List<Image>>(Collections.<String>reverseOrder());

    private static final Comparator<Image> NEWEST_FIRST = new Comparator<Image>() {
        @Override
        public int compare(Image lhs, Image rhs) {
            // A later lastModified sorts first. On a tie, names compare in reverse, so b.jpg comes
            // before a.jpg.
            if (lhs.getLastModified() != rhs.getLastModified()) {
                return lhs.getLastModified() > rhs.getLastModified() ? -1 : 1;
            }
            return rhs.getName().compareTo(lhs.getName());
        }
    };

    private ImagesManager() {
    }

    public static synchronized ImagesManager getInstance() {
        if (null == mInstance) {
            mInstance = new ImagesManager();
        }
        return mInstance;
    }

    /**
     * 重新扫描抓图目录和录像目录
     */
    public synchronized void loadLocalImages() {
        // Clearing first makes files removed from disk disappear. Every Image is recreated, so
        // earlier selection flags are lost.
        mImageMap.clear();
        loadDir(LocalFileUtil.CAPTURE_DIR, Image.ImageType.PICTURE);
        loadDir(LocalFileUtil.RECORD_DIR, Image.ImageType.VIDEO);
    }

    private void loadDir(String dirName, Image.ImageType type) {
        File dir = LocalFileUtil.getDir(dirName);
        File[] files = dir == null ? null : dir.listFiles();
        // listFiles returns null for a missing or unreadable directory. In either case nothing is
        // added.
        if (files == null) {
            return;
        }
        File thumbnailsDir = LocalFileUtil.getDir(LocalFileUtil.THUMBNAILS_DIR);
        // Only the Locale is fixed, so the date key uses the device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (File file : files) {
            if (!file.isFile()) {
                continue;
            }
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            // 缩略图与原文件同名，扩展名为jpg
            File thumbnail = new File(thumbnailsDir, (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
            // Without a separate thumbnail, a picture uses its own file, while a video gets null.
            // ImageLoader then returns null for that video, so its cell shows no bitmap.
            String thumbnailPath = thumbnail.exists() ? thumbnail.getPath()
                    : (type == Image.ImageType.PICTURE ? file.getPath() : null);
            long lastModified = file.lastModified();
            addImage(new Image(type, name, file.getPath(), thumbnailPath,
                    dateFormat.format(new Date(lastModified)), lastModified));
        }
    }

    /**
     * 加入一张新图片（如播放录像时的抓图）
     */
    public synchronized void addImage(Image image) {
        // The day list is created on first use, so every key in the map has a non-empty list.
        List<Image> list = mImageMap.get(image.getDate());
        if (list == null) {
            list = new ArrayList<Image>();
            mImageMap.put(image.getDate(), list);
        }
        // An item whose file path is already listed is ignored, so adding the same capture again
        // has no effect.
        for (Image old : list) {
            if (old.getFilePath().equals(image.getFilePath())) {
                return;
            }
        }
        list.add(image);
        // Sorting again after each insert keeps NEWEST_FIRST order, which getImage(int) and the
        // adapters' display order depend on.
        Collections.sort(list, NEWEST_FIRST);
    }

    public synchronized List<String> getDateList() {
        // A copy of the keys, already newest first.
        return new ArrayList<String>(mImageMap.keySet());
    }

    /**
     * @return 该日期图片的副本，没有时为空表
     */
    public synchronized List<Image> getImageListForDate(String date) {
        List<Image> list = mImageMap.get(date);
        // Only the list is copied. The Image objects are shared, so setSelected on them is seen by
        // deleteSelectedImages.
        return list == null ? new ArrayList<Image>() : new ArrayList<Image>(list);
    }

    /**
     * Matches by name within one day only and returns the live Image.
     */
    public synchronized Image getImage(String date, String name) {
        List<Image> list = mImageMap.get(date);
        if (list != null) {
            for (Image image : list) {
                if (image.getName().equals(name)) {
                    return image;
                }
            }
        }
        return null;
    }

    /**
     * 按日期顺序排列的全部图片总数
     */
    public synchronized int getImageCount() {
        int count = 0;
        for (List<Image> list : mImageMap.values()) {
            count += list.size();
        }
        return count;
    }

    /**
     * 按日期顺序的全局序号取图片，与图片列表中的显示顺序一致
     */
    public synchronized Image getImage(int index) {
        // Walks the days newest first, subtracting each day's size. Example: with days of 3 and 2
        // images, index 4 skips the first day (4 − 3 = 1) and returns item 1 of the second day,
        // while index 5 returns null.
        if (index < 0) {
            return null;
        }
        for (List<Image> list : mImageMap.values()) {
            if (index < list.size()) {
                return list.get(index);
            }
            index -= list.size();
        }
        return null;
    }

    /**
     * 删除选中的图片文件及其缩略图
     */
    public synchronized void deleteSelectedImages() {
        Iterator<Map.Entry<String, List<Image>>> groupIter = mImageMap.entrySet().iterator();
        while (groupIter.hasNext()) {
            List<Image> list = groupIter.next().getValue();
            Iterator<Image> iter = list.iterator();
            while (iter.hasNext()) {
                Image image = iter.next();
                if (!image.isSelected()) {
                    continue;
                }
                // Deletes the file and its thumbnail, clears the flag, then drops the entry. For a
                // picture without a separate thumbnail, both paths name the same file, so the
                // second delete finds nothing left.
                new File(image.getFilePath()).delete();
                if (image.getThumbnailPath() != null) {
                    new File(image.getThumbnailPath()).delete();
                }
                image.setSelected(false);
                // Removal goes through the iterators, so the list and the map change during the
                // walk without a ConcurrentModificationException.
                iter.remove();
            }
            // An emptied day is dropped, so getDateList never lists a date without images.
            if (list.isEmpty()) {
                groupIter.remove();
            }
        }
    }
}
