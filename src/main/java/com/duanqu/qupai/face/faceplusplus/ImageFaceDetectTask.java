/*
 * Runs native face detection on a single Bitmap. detect converts the bitmap to a
 * one-byte-per-pixel grayscale buffer and hands it to native code with its width and height. An
 * output location is given through setOutputUrl.
 */
package com.duanqu.qupai.face.faceplusplus;

import android.graphics.Bitmap;

import com.duanqu.qupai.face.FaceSet;
import com.duanqu.qupai.jni.ANativeObject;

public class ImageFaceDetectTask extends ANativeObject {

    private static final String TAG = "ImageFaceDetectTask" ;

    public ImageFaceDetectTask() {
        nativeInitialize() ;
    }

    public void setOutputUrl(String filePath){
        nativeSetOutputURL(filePath);
    }

    public void detect(Bitmap bp){
        byte[]gray = getGrayscale(bp);
        int w = bp.getWidth();
        int h = bp.getHeight() ;
        nativeDetect(gray , w , h);
    }
    @Deprecated
    public FaceSet getFaceSet(){
        return nativeGetFaceSet() ;
    }

    public void dispose(){
        nativeDispose();
    }


    /**
     * Row-major with one byte per pixel and alpha ignored, using integer weights of 299, 587 and
     * 114 per thousand. Pure red gives 255·299/1000 = 76, and white gives 255, which is stored as
     * the signed byte -1.
     */
    private static byte[] getGrayscale(Bitmap src){
        byte[] ret = new byte[src.getWidth() * src.getHeight()] ;
        for(int j =0 ; j < src.getHeight() ; j++){
            for(int i =0 ; i < src.getWidth() ; i++){
                int pixel_value = src.getPixel(i , j);
                int R = (pixel_value & 0x00ff0000) >> 16;
                int G = (pixel_value & 0x0000ff00) >> 8;
                int B = pixel_value & 0x000000ff ;
                int gray = (R * 299 + G * 587 + B * 114) / 1000;
                ret[src.getWidth() * j+ i] = (byte) gray ;
            }
        }
        return ret ;
    }

    private native void nativeInitialize() ;
    private native void nativeDispose();

    private native void nativeSetOutputURL(String filePath);
    private native void nativeDetect(byte[] gray,int w,int h);
    private native FaceSet nativeGetFaceSet();
}
