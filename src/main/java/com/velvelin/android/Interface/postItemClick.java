/*
 * Callback through which a listener is told the position of a tapped post.
 */
package com.velvelin.android.Interface;

public interface postItemClick {
    void postItemClick(int position);
}
