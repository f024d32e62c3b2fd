/*
 * Stand-in for com.bigkoo:alertview (not served by any registry): the listener of an AlertView's
 * buttons. o is the AlertView; position is the button's index (destructive buttons first, then the
 * others) or AlertView.CANCELPOSITION (-1) for the cancel button.
 */
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
