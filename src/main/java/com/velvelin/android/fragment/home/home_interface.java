/*
 * Callback the feed's adapter uses to open a poster's page.
 */
package com.velvelin.android.fragment.home;

 public interface home_interface {
     public void user(String my_user_id,String user_id);
}
