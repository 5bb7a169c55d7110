package NorvaTro;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {
    // The JPEG bytes of bmp: WeChat refuses a thumbnail over 64 KB, which a PNG soon passes.
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
