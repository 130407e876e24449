/*
 * Finds near-duplicate photos with an average hash. getSystemPhotoList reads every image row from
 * the external MediaStore, newest first, and keeps only files that decode. getImageSign shrinks
 * each image to 8x8 grey, marks each pixel as at or above the mean or below it, and packs the 64
 * bits into 16 hex characters. getDuplicatePhotoGroup then groups images whose signatures differ
 * in at most 5 characters.
 */
package com.elmeza.max.cleaner.tools.photocleaner;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import java.util.LinkedList;

// 图像管理类
public class ImgManager {

    private Context mContext;

    public ImgManager(Context context) {
        mContext = context;
    }

    // 获取重复图像分组
    public LinkedList<LinkedList<ImageRecord>> getDuplicatePhotoGroup() {
        // Every record is signed before grouping starts, and signing decodes each listed image in
        // full.
        LinkedList<ImageRecord> photoList = getSystemPhotoList();

        // 获取所有图像的hash值
        for (ImageRecord record : photoList) {
            record.sign = getImageSign(record.data);
        }

        // 进行横向比较hash
        LinkedList<LinkedList<ImageRecord>> duplicateList = new LinkedList<LinkedList<ImageRecord>>();
        // Greedy grouping: the first remaining image is the base, and every later image within 5
        // differing hex characters of it joins the group and leaves the list. Membership is judged
        // against the base only, so two members may differ by more than 5. Example: base A, B 3
        // from A and C 9 from A give the group [B, A], and C is tried later as a base of its own.
        while (photoList.size() > 0) {
            LinkedList<ImageRecord> imgList = new LinkedList<ImageRecord>();
            ImageRecord base = photoList.get(0);
            for (int i = 1; i < photoList.size(); i++) {
                ImageRecord record = photoList.get(i);
                if (diff(base.sign, record.sign) <= 5) {
                    imgList.add(record);
                    photoList.remove(i);
                    // Step back so the element shifted into slot i is checked as well.
                    i--;
                }
            }

            // 如果有重复图片则加入到对应的分组中
            if (imgList.size() > 0) {
                imgList.add(base);
                duplicateList.add(imgList);
            }
            photoList.remove(0);
        }

        return duplicateList;
    }

    // 获得全部图片
    public LinkedList<ImageRecord> getSystemPhotoList() {
        LinkedList<ImageRecord> result = new LinkedList<ImageRecord>();
        Cursor cursor = null;

        try {
            Uri uri = Media.EXTERNAL_CONTENT_URI;
            String[] projection = new String[] {Media.BUCKET_DISPLAY_NAME, Media._ID, Media.DISPLAY_NAME, Media.DATA, Media.DATE_TAKEN, Media.SIZE};
            // Newest first, so each group's base is the most recent photo still in the list.
            String orderBy = String.format("%s desc", Media.DATE_TAKEN);
            ContentResolver cr = mContext.getContentResolver();
            cursor = cr.query(uri, projection, null, null, orderBy);

            // A null cursor is caught by the catch below.
            if (cursor.moveToFirst()) {
                do {
                    ImageRecord record = new ImageRecord();
                    record.bucket = cursor.getString(cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME));
                    record.displayName = cursor.getString(cursor.getColumnIndex(Media.DISPLAY_NAME));
                    record.data = cursor.getString(cursor.getColumnIndex(Media.DATA));
                    record.date = cursor.getLong(cursor.getColumnIndex(Media.DATE_TAKEN));
                    record.size = cursor.getLong(cursor.getColumnIndex(Media.SIZE));

                    // Rows whose file no longer decodes are skipped, so each returned record can
                    // be signed.
                    if (isImageExist(record.data)) {
                        result.add(record);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }


    // 判断图像是否存在并正确
    private boolean isImageExist(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is read, so width and height are filled without allocating pixels;
            // they stay non-positive when decoding fails.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int width = options.outWidth;
            int height = options.outHeight;

            if (width > 0 && height > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    // 图片内容相似度比较
    public float compare(Bitmap img1, Bitmap img2) {
        resizeAndGreyImg(img1);

        return 0.0f;
    }

    // 获取图片的hash值
    public String getImageSign(String path) {
        // 1. 排除损坏或不存在的图像
        if (!isImageExist(path)) {
            return null;
        }

        // 2. 读取图像
        Bitmap img = BitmapFactory.decodeFile(path);

        // 3. 缩小尺寸&4. 单色化图片
        img = resizeAndGreyImg(img);

        // 5. 计算图片内象素平均值
        int imgAvg = getAvg(img);

        // 6. 根据灰度图的象素值和平均值生成二进制位
        String imgBinary = getBinary(img, imgAvg);

        // 7. 合成16进制字符串
        return binaryString2hexString(imgBinary);
    }

    // 3&4. 缩小并单色化图片
    public Bitmap resizeAndGreyImg(Bitmap img) {
        //3. 缩小图片
        img = ThumbnailUtils.extractThumbnail(img, 8, 8);
        int w = img.getWidth();
        int h = img.getHeight();
        int[] data = new int[w * h];
        img.getPixels(data, 0, w, 0, 0, w, h);

        //4. 单色化图片
        int alpha = 0xFF << 24;
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                int grey = data[w * i + j];

                int red = ((grey & 0x00FF0000) >> 16);
                int green = ((grey & 0x0000FF00) >> 8);
                int blue = (grey & 0x000000FF);

                // Weighted luminance: pure red 255 gives 76, pure green 255 gives 150 and pure
                // blue 255 gives 28.
                grey = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
                // The grey level is written to all three channels with full alpha.
                grey = alpha | (grey << 16) | (grey << 8) | grey;
                data[w * i + j] = grey;
            }
        }
        img = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        img.setPixels(data, 0, w, 0, 0, w, h);

        return img;
    }

    // 5. 计算图片内象素平均值
    public int getAvg(Bitmap img) {
        int w = img.getWidth();
        int h = img.getHeight();
        int[] pixels = new int[w * h];
        img.getPixels(pixels, 0, w, 0, 0, w, h);

        // Sums whole ARGB ints, which are negative with full alpha. For 64 pixels each at least
        // -16777216, the sum stays at or above -1073741824, within int range.
        int avg = 0;
        for (int pixel : pixels) {
            avg += pixel;
        }
        avg = avg / pixels.length;

        return avg;
    }

    // 6. 根据平均值生成二进制位
    public static String getBinary(Bitmap img, int avg) {
        StringBuilder imgBinary = new StringBuilder();

        int w = img.getWidth();
        int h = img.getHeight();
        int[] pixels = new int[w * h];
        img.getPixels(pixels, 0, w, 0, 0, w, h);

        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                int k = w * i + j;
                // Compares the same ARGB ints that getAvg averaged; with equal alpha and equal
                // grey channels, a brighter pixel has a larger value.
                if (pixels[k] >= avg) {
                    pixels[k] = 1;
                } else {
                    pixels[k] = 0;
                }
                imgBinary.append(pixels[k]);
            }
        }

        return imgBinary.toString();
    }

    // 7. 合成16进制字符串
    public static String binaryString2hexString(String bString) {
        // Needs whole bytes; the 64-bit string from an 8x8 image gives 16 hex characters, and any
        // other length yields null.
        if (bString == null || bString.equals("") || bString.length() % 8 != 0) {
            return null;
        }
        StringBuilder tmp = new StringBuilder();
        int iTmp = 0;
        for (int i = 0; i < bString.length(); i += 4) {
            iTmp = 0;
            for (int j = 0; j < 4; j++) {
                // Each 4-bit group is read most significant bit first: "1011" gives 8+0+2+1 = 11,
                // written as "b".
                iTmp += Integer.parseInt(bString.substring(i + j, i + j + 1)) << (4 - j - 1);
            }
            tmp.append(Integer.toHexString(iTmp));
        }

        return tmp.toString();
    }

    // 8. 比较图像签名
    static int diff(String signA, String signB) {
        int difference = 0;
        char[] a = signA.toCharArray();
        char[] b = signB.toCharArray();
        // Counts differing hex characters, not bits, position by position over the length of
        // signA.
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                difference++;
            }
        }

        return difference;
    }


    // 图像记录
    public class ImageRecord {
        public String bucket;
        public String displayName;
        public String data;
        public long date;
        public long size;
        public String sign;

        @Override
        public String toString() {
            String text = "[bucket:" + this.bucket + "]\n"
                    + "[displayName:" + this.displayName + "]\n"
                    + "[data:" + this.data + "]\n"
                    + "[date:" + this.date + "]\n"
                    + "[sign:" + this.sign + "]\n";
            return text;
        }
    }
}
