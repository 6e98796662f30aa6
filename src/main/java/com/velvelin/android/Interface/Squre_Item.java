/*
 * Callback through which a listener is told the position of a tapped square item.
 */
package com.velvelin.android.Interface;

public interface Squre_Item{
    void Squre_Item_Click(int position);
}
