/*
 * Wraps a Bitmap decoded from a file path. open returns null only for a missing file; a file that
 * exists but can't be decoded still yields a helper, whose isEmpty returns true.
 */
package cn.selnetro.wristband.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 从文件解码图片
 */
public class BitmapHelper {

    private Bitmap mBitmap;

    private BitmapHelper(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    /**
     * 文件不存在时返回null
     */
    public static BitmapHelper open(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        // Decodes at full size with no sampling, so a large image takes its whole pixel count in
        // memory.
        return new BitmapHelper(BitmapFactory.decodeFile(file.getAbsolutePath()));
    }

    public boolean isEmpty() {
        return mBitmap == null;
    }

    public Bitmap get() {
        return mBitmap;
    }
}
