package com.selvalio.common.guice;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the Guice modules of an application and creates its injector from them.
 */
public class GuiceAppConfiguration {

    private final List<Module> modules = new ArrayList<Module>();

    public void addModule(Module module) {
        modules.add(module);
    }

    public Injector configure() {
        return Guice.createInjector(modules);
    }
}
