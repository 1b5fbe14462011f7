/*
 * A bound form screen uses the binder to register its running form in the service's
 * FormEntryServiceController, keyed by URI; getController gives callers holding the service that
 * same controller. A start command only ever removes forms. With a URL extra and save set to false
 * it drops that form, and once no forms are left the service stops.
 */
package com.lanteren.xs.android.core.services.formentry;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.raltalor.collect.android.logic.IFormController;

/**
 * Keeps the running forms while their screen is bound or recreated. A start with
 * FORM_ENTRY_SERVICE_URL drops that form when FORM_ENTRY_SERVICE_SAVE is false; the service
 * stops itself when it keeps no form.
 */
public class FormEntryService extends Service {

    public static final String FORM_ENTRY_SERVICE_SAVE = "FORM_ENTRY_SERVICE_SAVE";
    public static final String FORM_ENTRY_SERVICE_URL = "FORM_ENTRY_SERVICE_URL";

    private final FormEntryServiceController controller = new FormEntryServiceController();

    private final class FormEntryBinder extends Binder implements IFormEntryBinder {
        @Override
        public void addNewFormController(IFormController formController, String instancePath, String uri) {
            controller.add(uri, formController, instancePath);
        }
    }

    private final FormEntryBinder binder = new FormEntryBinder();

    public FormEntryServiceController getController() {
        return controller;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // SAVE defaults to true, so an intent without it removes nothing; for example, URL=x with
        // SAVE=false drops x.
        if (intent != null && intent.hasExtra(FORM_ENTRY_SERVICE_URL)
                && !intent.getBooleanExtra(FORM_ENTRY_SERVICE_SAVE, true)) {
            controller.remove(intent.getStringExtra(FORM_ENTRY_SERVICE_URL));
            if (controller.isEmpty()) {
                // stopSelf(startId) stops the service only if no later start has arrived since, so
                // a newer command is not cut short.
                stopSelf(startId);
            }
        }
        // The forms live only in memory, so the service is not asked to come back after its
        // process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
