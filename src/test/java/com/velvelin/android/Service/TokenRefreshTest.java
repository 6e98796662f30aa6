package com.velvelin.android.Service;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.iid.FirebaseInstanceId;
import com.velvelin.android.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class TokenRefreshTest extends AppTest {

    @Test
    public void tokenRefreshEventReachesTheServiceWhichTakesTheToken() {
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage("com.velvelin.android");
        List<ResolveInfo> services = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(event, 0);
        assertEquals(MyFirebaseInstanceIDService.class.getName(), services.get(0).serviceInfo.name);

        MyFirebaseInstanceIDService service = Robolectric.buildService(MyFirebaseInstanceIDService.class, event)
                .create().startCommand(0, 1).get();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), service.token);
    }
}
