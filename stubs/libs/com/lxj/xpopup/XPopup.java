/* Stand-in for XPopup (com.lxj.xpopup): only the members this app calls. */
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.impl.InputConfirmPopupView;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

/**
 * Entry point for building popups.
 */
public class XPopup {

    public static class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /** A dialog with a text field; OK hands the entered text to the listener. */
        public InputConfirmPopupView asInputConfirm(CharSequence title, CharSequence content,
                                                    OnInputConfirmListener listener) {
            return new InputConfirmPopupView(context, title, content, listener);
        }
    }
}
