/*
 * Describes one letter piece by its index, name, asset paths, size and rectangle. It loads the
 * piece's cover image and mask from assets under images/pif/pif/. The cover is decoded as is,
 * while the mask is reduced to its alpha channel.
 */
package com.evrenex.letters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

public class LetterPiece
{

    
    public static enum PieceSource {ASSET, RES;}

    public String name;
    public String maskPath;
    public String imagePath;
    public String thumbPath;
    public Rect rect;
    public PointF size;
    public int index;

    public LetterPiece(int index, String name, String thumbPath, PieceSource source, String imagePath, PointF size, Rect rect, String maskPath){
        this.index = index;
        this.name = name;
        this.thumbPath = thumbPath;
        this.maskPath = maskPath;
        this.imagePath = imagePath;
        this.rect = rect;
        this.size = size;
    }

    /**
     * Returns null when the asset cannot be opened or decoded.
     */
    public Bitmap loadImage(Context context){
    	 InputStream is = null;
    	 try {
    	 	is = context.getAssets().open("images/pif/pif/"+imagePath);
    	 } catch (IOException e) {
    	 	e.printStackTrace();
    	 	return null;
    	 }
    	 try {
    	 	Bitmap bmp =  BitmapFactory.decodeStream(is);
    	 	is.close();
    	 	return bmp;
    	 } catch (IOException e) {
    	 	e.printStackTrace();
    	 	return null;
    	 } catch (Throwable t) {
    	 	// decoding errors are ignored; the stream is still closed below
    	 }
    	 try {
    	 	is.close();
    	 } catch (IOException e1) {
    	 	e1.printStackTrace();
    	 }
    	return null;
     }
     
     /**
      * Returns null on an IOException from opening or closing the asset.
      */
     public Bitmap loadMask(Context context){
      	 
      	 InputStream is = null;
      	 try {
      	 	is = context.getAssets().open("images/pif/pif/"+maskPath);
      	 	BitmapFactory.Options options = new BitmapFactory.Options();
      	 	// Decoding as ARGB_8888 keeps the alpha channel, which extractAlpha then copies into a
      	 	// new alpha-only bitmap.
      	 	options.inPreferredConfig = Bitmap.Config.ARGB_8888;
      	 	Bitmap bmp =  BitmapFactory.decodeStream(is,null,options);
      	 	Bitmap alpha = bmp.extractAlpha();
      	 	is.close();
      	 	// The full-colour decode is freed once its alpha copy exists; only the alpha bitmap is
      	 	// returned.
      	 	bmp.recycle();
      	 	return alpha;
      	 } catch (IOException e) {
      	 	e.printStackTrace();
      	 }
      	 
      	return null;
      	 
       }
    

}
