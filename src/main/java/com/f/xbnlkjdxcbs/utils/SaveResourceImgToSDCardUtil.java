/*
 * Copies images into a per-package folder, either from a raw resource or from an in-memory Bitmap,
 * and returns the file's path, or null when writing fails. Both save methods first call
 * getImagePath. That method uses external storage when it is mounted read-write and the app's
 * internal files folder otherwise, adds shareimage and the package name, and creates the folder if
 * it is missing. One shared instance holds the Context that the save methods use for resources and
 * the package name, so getInstance must be called before either save method.
 */
package com.f.xbnlkjdxcbs.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SaveResourceImgToSDCardUtil {
    public static final String FS = File.separator;
    /**
     * Set once, by the first getInstance call, and used by both save methods.
     */
    private Context context;
    private static SaveResourceImgToSDCardUtil saveResourceImgToSDCardUtil;
    private static final String SHAREIMAGE = "shareimage";

    private SaveResourceImgToSDCardUtil(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates the single instance. A Context passed on any later call is ignored, so the
     * instance keeps the first one.
     */
    public static SaveResourceImgToSDCardUtil getInstance(Context context) {
        if (saveResourceImgToSDCardUtil == null) {
            saveResourceImgToSDCardUtil=new SaveResourceImgToSDCardUtil(context);
        }
        return saveResourceImgToSDCardUtil;
    }

    /*
         * 保存资源里的图片到sd卡
         */
    public String saveBitmap( int resId, String filename) {
        String path = getImagePath(context);
        File file = new File(path + "/" + filename);

        // An existing file with this name is returned as is, without checking that it came from
        // resId, so each file name must stay tied to one resource.
        if(file.exists()){
            return path + "/" + filename;
        } else {
            Log.e("tag", "执行到这里！！！！");
            InputStream is = null;
            FileOutputStream fos = null;
            // Becomes true only after the last chunk is written, so an exception anywhere in the
            // copy leaves it false and leads to the cleanup below.
            boolean copied = false;
            try {
                is = context.getResources().openRawResource(resId);
                fos = new FileOutputStream(file);
                // Copies in 256-byte chunks until read returns -1 at the end of the resource.
                byte[] buffer = new byte[256];
                int len = 0;
                while ((len = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
                copied = true;
            } catch (FileNotFoundException e) {
                // Errors are printed; on failure the partial file is removed and null is returned.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Both streams are closed before the check below, so a failed copy's file is no
                // longer held open when it is deleted. A failing close is only printed and does
                // not change copied.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (!copied) {
                file.delete();
                return null;
            }
            return path + "/" + filename;
        }
    }


    /**
     * Always overwrites the file. PNG is lossless, so the quality value 80 has no effect on the
     * output. Returns null, leaving no partial file, when the image cannot be written.
     */
    public String saveBitmap(Bitmap b, String filename) {
        String path = getImagePath(context);
        File file = new File(path + "/" + filename);

        boolean saved = false;
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            try {
                // compress reports an encoding failure by returning false. That result, as well as
                // any exception, decides whether the file is kept.
                saved = b.compress(Bitmap.CompressFormat.PNG, 80, bos);
                bos.flush();
            } finally {
                // Closing in the inner finally releases the file even when compress or flush
                // throws.
                bos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            saved = false;
            e.printStackTrace();
        }
        if (!saved) {
            file.delete();
            return null;
        }
        return path + "/" + filename;
    }



    /**
     * 获取文件存储位置
     * 格式shareimage/packageName
     */
    public static String getImagePath(Context context) {
        // Example: with a base location B and package p, the result is B/shareimage/p/ with a
        // trailing separator, so callers append only the file name. It is null when the folder
        // can't be created.
        String str = getBaseLocalLocation(context);
        String  packageName =  context.getPackageName();
        return createFileDir(str + FS + SHAREIMAGE + FS +  packageName + FS);
    }
    /**
     * 文件夹不存在时创建文件夹
     * @param fullPath
     *            文件夹路径
     * @return 文件夹路径，创建失败时返回null
     */
    public static String createFileDir(String fullPath) {

        // isDirExist is checked first because mkdirs returns false for a folder that already
        // exists. A plain file at this path fails both checks and gives null.
        if (isDirExist(fullPath) || makeDirs(fullPath)) {
            return fullPath;
        }
        return null;
    }

    /**
     * 根据路径创建文件夹
     *
     * @param filePath
     *            文件夹的路径
     */
    public static boolean makeDirs(String filePath) {
        File folder = new File(filePath);
        // mkdirs also creates any missing parent folders, and returns false if any of them can't
        // be made.
        return folder.mkdirs();
    }

    /**
     * 判断文件是否存在,并且是一个文件夹
     */
    public static boolean isDirExist(String path) {
        File folder = new File(path);
        return folder.exists() && folder.isDirectory();
    }
    /**
     * SD卡可用时返回SD卡路径，否则返回应用内部文件目录
     */
    public static String getBaseLocalLocation(Context cx) {

        // A read-only mount counts as unavailable here, so images then go to internal storage.
        return getExternalStorageState() ? getSDCardPath() : cx
                .getFilesDir().getAbsolutePath();
    }
    /**
     * 获得SD卡文件路径
     */
    public static String getSDCardPath() {

        return Environment.getExternalStorageDirectory().toString();
    }

    /**
     * 判断external storage是否可用
     */
    public static boolean getExternalStorageState() {

        String state = Environment.getExternalStorageState();
        // Only the mounted read-write state returns true. Read-only and every other state return
        // false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {     //可读写
            return true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {    //只可读
            return false;
        } else {
            return false;
        }
    }

}
