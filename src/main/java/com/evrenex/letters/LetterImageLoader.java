/*
 * Reads letter bitmaps from the app's assets: a static thumbnail lookup by index, and a full image
 * for the letter given at construction. Each method returns null when the asset cannot be opened
 * or decoded.
 */
package com.evrenex.letters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class LetterImageLoader {

	private String letter;
	
	public LetterImageLoader(String letter) {
		this.letter = letter;
	}
	
	public static Bitmap loadThumb(int index,Context context) {
		Bitmap bmp = null;
		InputStream is = null;
		try {
			is = context.getAssets().open("images/pif/letter/thumb_"+(26 - index)+".jpg");
		} catch (IOException e) {
			e.printStackTrace();
			return bmp;
		}
		try {
			bmp =  BitmapFactory.decodeStream(is);
			is.close();
			return bmp;
		} catch (IOException e) {
			e.printStackTrace();
			return bmp;
		} catch (Throwable t) {
			// decoding errors are ignored; the stream is still closed below
		}
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}
	
	 public Bitmap loadLetterImage(Context context){
   	 Bitmap bmp = null;
   	 InputStream is = null;
   	 try {
   	 	is = context.getAssets().open("images/pif/letter/"+letter.toLowerCase(Locale.ENGLISH)+".jpg");
   	 } catch (IOException e) {
   	 	e.printStackTrace();
   	 	return bmp;
   	 }
   	 try {
   	 	bmp =  BitmapFactory.decodeStream(is);
   	 	is.close();
   	 	return bmp;
   	 } catch (IOException e) {
   	 	e.printStackTrace();
   	 	return bmp;
   	 } catch (Throwable t) {
   	 	// decoding errors are ignored; the stream is still closed below
   	 }
   	 try {
   	 	is.close();
   	 } catch (IOException e) {
   	 	e.printStackTrace();
   	 }
   	 return bmp;
    }
	 
	
}
