/*
 * Callback the adapter uses to report which user's profile was tapped.
 */
package com.velvelin.android.fragment.search;

public interface search_interface {
    void user_profile(String user_search_id);
}
