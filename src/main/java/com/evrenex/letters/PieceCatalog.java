/*
 * Builds, on first call, one shared list of 26 LetterPiece entries, one for each letter A to Z.
 * Each entry gets its asset paths, a 612x612 size and its rectangle. Later calls return that same
 * list without rebuilding it.
 */
package com.evrenex.letters;

import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PieceCatalog {
	
	private static final List<LetterPiece> pieces = new ArrayList<>();
	private static String[] letters = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
	private static List<Rect> rects = new ArrayList<>();
	
	public static List<LetterPiece> getPieces(){
		// The list is filled only once, and every caller gets the same mutable instance.
		if(pieces.size() > 0){
			return pieces;
		}
		// Rectangles are added in letter order: the first belongs to A, the last to Z.
		rects.add(new Rect(264, 228, 527, 470));
		rects.add(new Rect(299, 157, 553, 403));
		rects.add(new Rect(82, 192, 338, 439));
		rects.add(new Rect(84, 203, 346, 443));
		rects.add(new Rect(70, 204, 332, 447));
		rects.add(new Rect(74, 207, 337, 450));
		rects.add(new Rect(69, 196, 332, 438));
		rects.add(new Rect(80, 230, 338, 477));
		rects.add(new Rect(224, 277, 483, 524));
		rects.add(new Rect(217, 246, 480, 488));
		rects.add(new Rect(293, 188, 550, 435));
		rects.add(new Rect(240, 160, 498, 408));
		rects.add(new Rect(64, 210, 327, 451));
		rects.add(new Rect(128, 169, 379, 412));
		rects.add(new Rect(130, 290, 367, 526));
		rects.add(new Rect(94, 160, 349, 408));
		rects.add(new Rect(74, 163, 331, 412));
		rects.add(new Rect(301, 186, 552, 430));
		rects.add(new Rect(241, 250, 497, 497));
		rects.add(new Rect(203, 253, 459, 500));
		rects.add(new Rect(119, 269, 375, 516));
		rects.add(new Rect(129, 179, 385, 426));
		rects.add(new Rect(80, 131, 336, 378));
		rects.add(new Rect(232, 234, 494, 478));
		rects.add(new Rect(232, 234, 494, 478));
		rects.add(new Rect(258, 191, 510, 436));
		int i = 0;
		while(i < letters.length){
			try{
				String prefix = letters[i].toLowerCase(Locale.ENGLISH);
				// Paths use the lowercased letter, e.g. B gives b/thumbnail.jpg, b/cover.png and
				// b/mask.png. rects.get(i) pairs the letter with its rectangle.
				pieces.add(new LetterPiece(i, letters[i], prefix + "/thumbnail.jpg", LetterPiece.PieceSource.ASSET, prefix + "/cover.png", new PointF(612f, 612f), rects.get(i), prefix + "/mask.png"));
				i ++;
			}catch(Exception ex){}
		}
		return pieces;
	}
	 
}
