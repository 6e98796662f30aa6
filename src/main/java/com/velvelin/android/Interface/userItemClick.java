/*
 * Callback that passes both the tapped user's id and the row position.
 */
package com.velvelin.android.Interface;

public interface userItemClick {
    void userItemClick(int userid ,int position);
}
