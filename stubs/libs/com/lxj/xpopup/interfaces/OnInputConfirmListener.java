/* Stand-in for XPopup (com.lxj.xpopup): only the members this app calls. */
package com.lxj.xpopup.interfaces;

/**
 * Receives the text entered in an input popup when the user confirms.
 */
public interface OnInputConfirmListener {

    void onConfirm(String text);
}
