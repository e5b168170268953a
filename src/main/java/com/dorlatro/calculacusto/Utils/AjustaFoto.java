/*
 * Decodes an image from a content Uri, on older Android versions rotates it by its EXIF
 * orientation, and shrinks it by an integer factor so one side lands near a target size;
 * diminuiFoto applies the same shrink to a bitmap already in memory. The mode argument picks the
 * side: 0 divides by the longer side, any other value by the shorter. Because the factor comes
 * from integer division, the result stays at or above the target rather than exactly on it.
 * Decoding and EXIF errors are printed or ignored rather than thrown.
 */
package com.dorlatro.calculacusto.Utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class AjustaFoto {

    public static Bitmap ajustaFoto(Uri selectedImage, ContentResolver resolver, String caminho, int desiredWidth, int modo) {
        Bitmap bitmap = null;
        int orientation;
        int height = 0;
        int width = 0;
        Matrix matrix = new Matrix();
        try {
            // Below API 28 MediaStore decodes the Uri; from 28 ImageDecoder does, and a decode
            // failure there leaves bitmap null.
            if (Build.VERSION.SDK_INT < 28) {
                bitmap = MediaStore.Images.Media.getBitmap(resolver, selectedImage);
            } else {
                try {
                    ImageDecoder.Source source = ImageDecoder.createSource(resolver, selectedImage);
                    bitmap = ImageDecoder.decodeBitmap(source);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bitmap != null) {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            }
            orientation = ExifInterface.ORIENTATION_UNDEFINED;
            // EXIF orientation is read from the file path only below API 24; on newer versions it
            // stays undefined and the switch leaves the matrix at 0 degrees.
            if (Build.VERSION.SDK_INT < 24) {
                orientation = new ExifInterface(caminho).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
            }
            Log.i("Orientação", "***********************************");
            Log.i("Orientação", "Orientação: " + orientation);
            Log.i("Orientação", "***********************************");
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
                default:
                    matrix.postRotate(0);
            }
        } catch (FileNotFoundException e) {
            e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            Bitmap orientedBitmap = bitmap;
            // The matrix is applied only in the same API range that read the orientation, and
            // width and height are read again because a 90 or 270 degree turn swaps them.
            if (Build.VERSION.SDK_INT < 24) {
                orientedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                width = orientedBitmap.getWidth();
                height = orientedBitmap.getHeight();
            }
            try {
                Integer fator = 1;
                // Example: 3000x2000 with desiredWidth 800 gives factor 3000/800 = 3 in mode 0
                // (1000x666) and 2000/800 = 2 in other modes (1500x1000).
                if (modo == 0) {
                    if (width >= height) {
                        fator = width / desiredWidth;
                    } else {
                        fator = height / desiredWidth;
                    }
                } else {
                    if (width <= height) {
                        fator = width / desiredWidth;
                    } else {
                        fator = height / desiredWidth;
                    }
                }
                // When the chosen side is smaller than desiredWidth the factor is 0 and this
                // division throws; the catch falls back to the bitmap's own size, so it is scaled
                // 1:1.
                width = width / fator;
                height = height / fator;
            } catch (Exception erro) {
                erro.printStackTrace();
                if (orientedBitmap != null) {
                    width = orientedBitmap.getWidth();
                    height = orientedBitmap.getHeight();
                }
            }
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(orientedBitmap, width, height, true);
            return scaledBitmap;
        } catch (OutOfMemoryError e) {
            // Running out of memory while rotating or scaling returns the decoded bitmap as it is.
            return bitmap;
        }
    }

    public static Bitmap diminuiFoto(Bitmap bitmap, Integer desiredWidth, int modo) {
        try {
            Integer fator = 1;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Bitmaps within desiredWidth on both sides come back untouched; in mode 0 this guard
            // also keeps the factor at 1 or more, since the longer side exceeds desiredWidth.
            if (width > desiredWidth || height > desiredWidth) {
                if (modo == 0) {
                    if (width >= height) {
                        fator = width / desiredWidth;
                    } else {
                        fator = height / desiredWidth;
                    }
                } else {
                    if (width <= height) {
                        fator = width / desiredWidth;
                    } else {
                        fator = height / desiredWidth;
                    }
                }
                try {
                    // In other modes the shorter side can still be below desiredWidth, giving
                    // factor 0; the exception is ignored and the bitmap is rescaled to its current
                    // size.
                    width = width / fator;
                    height = height / fator;
                } catch (ArithmeticException e) {
                }
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
        } catch (Exception e) {
        }
        return bitmap;
    }
}
