/*
 * Keeps the latest Firebase instance ID token in a field each time the library reports a token
 * refresh.
 */
package com.velvelin.android.Service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
  String token ;
  @Override
  public void onTokenRefresh() {
    token = FirebaseInstanceId.getInstance().getToken();
  }

}
