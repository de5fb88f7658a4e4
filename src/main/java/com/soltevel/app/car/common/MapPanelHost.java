/*
 * Callbacks a host implements to show a loading state, with or without text, and to hide it, plus
 * placement and alignment enums.
 */
package com.soltevel.app.car.common;

public interface MapPanelHost {

    public static enum PlaceHolderType {
        PlaceHolderTypeInsertToDecor, 
        PlaceHolderTypeInsertToView,
        PlaceHolderTypeNoNeedInsert
    }

    public static enum Alignment {
        AlignmentTop, AlignmentBottom, AlignmentCenter
    }
    
    public void showLoading();
    
    public void hide();

    public void showLoadingText(String text);
}
