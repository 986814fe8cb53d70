/*
 * Declares a service that supports no binding: onBind returns null, so clients cannot bind to it,
 * and it defines no other behavior.
 */
package com.brisania.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * Brisania Deprecated Service
 */
@Deprecated
public class BrisaniaUploadService extends Service {

    public BrisaniaUploadService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
