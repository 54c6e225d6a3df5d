package com.fenbebex.boost.clean.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's service that the cleaning SDK's context is handed at start (PELMELIXContext.init); it
 * keeps nothing of its own.
 */
public class CleanSecureService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
