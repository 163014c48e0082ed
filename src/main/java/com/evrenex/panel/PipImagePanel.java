/*
 * Lists letter-piece thumbnails from PieceCatalog and puts the chosen piece on a PipView as its
 * frame. The selected index is static, so it outlives each panel that show creates. show releases
 * the previous panel first.
 */
package com.evrenex.panel;

import android.app.Activity;
import android.content.Context;

import com.evrenex.letters.LetterPiece;
import com.evrenex.letters.PieceCatalog;
import com.evrenex.views.PipView;

import java.util.ArrayList;
import java.util.List;

public class PipImagePanel extends ThumbnailPanel<String> {
    /**
     * -1 means nothing has been chosen yet; loadItems turns it into 0.
     */
    private static int selectedIndex = -1;
    private PipView pipView;
    private List<LetterPiece> pifList = new ArrayList<>();

    private static PipImagePanel instance;

    public PipImagePanel(Context context) {
        super(context);
    }


    static PipImagePanel show(Activity activity, PipView pipView) {

        if(instance!=null)
            instance.release();

        instance = new PipImagePanel(activity);
        instance.loadItems(activity, pipView);
        return instance;
    }


    @Override
    boolean isSelectable() {
        return true;
    }

    @Override
    void selectItem(int index) {

        // A tap on the index already stored does nothing. The index must lie within the catalog
        // list.
        if (index != selectedIndex) {
            selectedIndex = index;
            applyPiece(pifList.get(selectedIndex));
        }
    }

    protected void applyPiece(LetterPiece piece) {
        pipView.setFrame(piece);
    }

    protected void loadItems(Activity activity, PipView pipView) {
        pifList = PieceCatalog.getPieces();
        List<String> thumbs = new ArrayList<>();
        this.pipView = pipView;
        for (LetterPiece piece : pifList) {
            // For example, a thumbPath of x.png becomes images/pif/pif/x.png.
            thumbs.add("images/pif/pif" + "/" + piece.thumbPath);
        }

        super.setupItems(activity, thumbs);

        if(selectedIndex == -1){
            selectedIndex = 0;
        }
        selectItem(selectedIndex);
    }
}
