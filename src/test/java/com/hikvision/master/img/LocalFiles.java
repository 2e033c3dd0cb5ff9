/*
 * Writes the files the app's gallery would find on the card: snapshots, recordings and their
 * thumbnails, at the paths LocalFileUtil returns. roomyStorage must run first so the card counts
 * as mounted and as having space. picture and video write a main file and a thumbnail, then
 * backdate the main file with time, so the tests control the date shown for each file.
 */
package com.hikvision.master.img;

import android.os.Environment;

import com.hikvision.master.util.LocalFileUtil;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Files the app itself would have written: snapshots, recordings and their thumbnails in the
 * folders LocalFileUtil names.
 */
final class LocalFiles {

    private LocalFiles() {
    }

    /** A mounted storage card with room to spare (Robolectric reports neither unless told). */
    static void roomyStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1 << 19 free blocks of 4 KB is 2 GiB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    static long time(String yyyyMMddHHmm) {
        try {
            // Parses "yyyy-MM-dd HH:mm" in the default time zone, with seconds set to zero; a bad
            // string becomes an IllegalArgumentException.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(yyyyMMddHHmm).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A snapshot and its thumbnail, as CaptureBusiness writes them. */
    static File picture(String name, String when) throws IOException {
        File file = new File(LocalFileUtil.getCaptureFileFullPath(name, true));
        jpeg(file, 320, 240);
        jpeg(new File(LocalFileUtil.getThumbnailsFileFullPath(name, true)), 88, 72);
        // The date is set after writing, since writing would reset the modification time; only the
        // main file is backdated, not the thumbnail.
        file.setLastModified(time(when));
        return file;
    }

    /** A recording and its thumbnail, as LiveViewBusiness writes them. */
    static File video(String name, String when, int seconds) throws IOException {
        File file = new File(LocalFileUtil.getRecordFileFullPath(name, true));
        recording(file, seconds);
        jpeg(new File(LocalFileUtil.getThumbnailsFileFullPath(name, true)), 88, 72);
        file.setLastModified(time(when));
        return file;
    }

    /**
     * The record stream the live player hands to its recording callback: "EZRF", frames per second,
     * width, height, then per frame its length and JPEG bytes.
     */
    static void recording(File file, int seconds) throws IOException {
        // At 2 frames per second, 3 seconds give 6 frames, all the same 64x48 JPEG.
        int fps = 2;
        byte[] frame = jpegBytes(64, 48);
        // DataOutputStream writes each int as 4 big-endian bytes.
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            // writeBytes writes the low byte of each char, so the tag takes exactly 4 bytes.
            out.writeBytes("EZRF");
            out.writeInt(fps);
            out.writeInt(64);
            out.writeInt(48);
            for (int i = 0; i < seconds * fps; i++) {
                out.writeInt(frame.length);
                out.write(frame);
            }
        } finally {
            out.close();
        }
    }

    static void jpeg(File file, int width, int height) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(jpegBytes(width, height));
        } finally {
            out.close();
        }
    }

    private static byte[] jpegBytes(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            // A single colored row keeps the image from being uniform; every other pixel stays
            // black.
            image.setRGB(x, height / 2, 0xFF8800);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The image is RGB with no alpha channel, which ImageIO's JPEG writer can encode.
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
