/*
 * Works with the app's image folder, Tiaotiaotong/image under the SD path from U4SDCard.
 * createHttpFile copies a URL's bytes there, isExistSDCardImg checks for a file name, and
 * saveImageToLocal writes a Bitmap as JPEG. Errors are logged or printed and not passed on, so
 * callers cannot tell a failed write from a successful one.
 */
package com.ixmeria.tiaotiaotongdriver.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

public class U4File {
    private static final String TAG = U4File.class.getSimpleName();

    public static void createHttpFile(String filename, String httpurl, String fileType) {
        BufferedInputStream inputstream = null;
        BufferedOutputStream outputstream = null;
        try {
            URL url = new URL(httpurl);
            inputstream = new BufferedInputStream(url.openStream());
            File dirFile = null;
            // Only fileType "2" selects the image directory.
            if("2".equals(fileType)){
                dirFile = new File(U4SDCard.getSDPath() + "/Tiaotiaotong/image");
            }
            File file = new File(dirFile + "/" + filename);
            outputstream = new BufferedOutputStream(new FileOutputStream(file));
            // Copies in 2048-byte chunks, writing only the count each read returns; a 5000-byte
            // body goes out as 2048, 2048 and 904 bytes.
            byte[] buffer = new byte[2048];
            int length = inputstream.read(buffer);
            while (length != -1) {
                outputstream.write(buffer, 0, length);
                length = inputstream.read(buffer);
            }
        } catch (Exception e) {
            Log.e(TAG, "createHttpFile???" + e.getMessage());
        } finally {
            try {
                if (inputstream != null) {
                    inputstream.close();
                }
                if (outputstream != null) {
                    outputstream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "??????" + e.getMessage());
            }
        }
    }

    /**
     * 判断图片目录中是否存在该文件
     *
     * @param fileName 文件名称
     * @return 是否存在
     */
    public static boolean isExistSDCardImg(String fileName) {
        // Matches exact file names in the image directory only. A directory that cannot be listed
        // holds none.
        boolean isCatch = false;
        File file = new File(U4SDCard.getSDPath() + "/Tiaotiaotong/image");
        if (file.exists()) {
            File[] temp = file.listFiles();
            for (int i = 0; temp != null && i < temp.length; i++) {
                File temps = temp[i];
                if (temps.getName().equals(fileName)) {
                    isCatch = true;
                    break;
                }
            }
        } else {
            // A missing directory is created as a side effect, and the method still returns false.
            file.mkdirs();
        }
        return isCatch;
    }

    public static void saveImageToLocal(String imgFileName, Bitmap bmp) {
        File dirFile = new File(U4SDCard.getSDPath() + "/Tiaotiaotong/image");
        File file = new File(dirFile + "/" + imgFileName);
        // The directory must exist first, because createNewFile throws IOException when the parent
        // is missing.
        if (!dirFile.exists()) dirFile.mkdirs();
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // Saves as JPEG at quality 50 of 100 whatever the file name's extension, so any
                // transparency is not kept.
                bmp.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                fos.flush();
            } finally {
                // Closing in finally releases the file even when compress or flush throws.
                fos.close();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }
}
