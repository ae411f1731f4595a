/*
 * Helpers for screenshot images. They render a ScrollView's content into a bitmap, shrink a bitmap
 * by re-encoding it as JPEG at lower qualities, and write a bitmap as PNG to a fixed file under
 * the root that FileSystem reports. The three methods share no state. Each takes a Bitmap, so a
 * captured image can be compressed and then saved.
 */
package com.f.xbnlkjdxcbs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 快照功能类
 */
public class ScreenShot {

    /**
     * 根据指定的视图进行截图
     */
    public static Bitmap getBitmapByView(ScrollView scrollView) {
        int h = 0;
        Bitmap bitmap = null;

        // The ScrollView's first child must be a LinearLayout, or the cast throws. Setting it
        // white keeps areas its children don't paint from coming out black in the alpha-free
        // RGB_565 bitmap.
        LinearLayout linearLayout = (LinearLayout) scrollView.getChildAt(0);
        linearLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        // The bitmap height is the sum of the children's laid-out heights. Children not yet laid
        // out add 0.
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            h += linearLayout.getChildAt(i).getHeight();
        }
        // 创建对应大小的bitmap
        bitmap = Bitmap.createBitmap(scrollView.getWidth(), h+16, Bitmap.Config.RGB_565);

        final Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);

        return bitmap;
    }

    /**
     * 利用质量压缩,如果手机自动截图质量过大，通过少量的压缩质量降低图片大小
     */
    public static Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        // Example: if the first encoding is 300 KB, the loop re-encodes at 100, 90, 80 and so on
        // until the size drops to 100 KB or less. After quality 0, options reaches -10 and the
        // loop stops whatever the size.
        int options = 100;
        // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) {
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10

        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        // Decoding gives back a bitmap of the same pixel size. Only the JPEG artefacts of the
        // chosen quality remain, so memory use is not reduced.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片

        return bitmap;
    }


    /**
     * 保存图片
     */
    public static String savePic(Bitmap bmp) {
        // Every call writes the same file, expScreen.png, so each save replaces the last one.
        String path = FileSystem.sharedInstance().getSDCardRoot() + "screenShot";
        File dirFile = new File(path);
        // mkdir creates only the last folder, not missing parents.
        if (!dirFile.isDirectory()) {
            try {
                dirFile.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        String saveurl = dirFile + File.separator + "expScreen.png";
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(saveurl);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is returned even when opening or writing the file failed.
        return saveurl;
    }
}
