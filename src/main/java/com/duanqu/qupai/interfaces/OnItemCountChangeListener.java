/*
 * Callback that hands a changed item count to a listener.
 */
package com.duanqu.qupai.interfaces;

public interface OnItemCountChangeListener {

    void onItemCountChange(int count);
}
