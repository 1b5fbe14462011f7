package com.lanteren.xs.android.core.services.formentry;

import org.raltalor.collect.android.logic.IFormController;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The forms being filled in, by the URI they were opened with, with the file each instance goes
 * to. One lives per study (Koin's study scope).
 */
public class FormEntryServiceController {

    public static final class RunningForm {
        public final IFormController formController;
        public final String instancePath;

        RunningForm(IFormController formController, String instancePath) {
            this.formController = formController;
            this.instancePath = instancePath;
        }
    }

    private final Map<String, RunningForm> forms = new LinkedHashMap<>();

    public synchronized void add(String uri, IFormController formController, String instancePath) {
        forms.put(uri, new RunningForm(formController, instancePath));
    }

    public synchronized RunningForm get(String uri) {
        return forms.get(uri);
    }

    public synchronized RunningForm remove(String uri) {
        return forms.remove(uri);
    }

    public synchronized boolean isEmpty() {
        return forms.isEmpty();
    }
}
