/*
 * Used by every test class here through @RunWith, so each test method starts with the app not yet
 * created.
 */
package com.renvevia.kingscleanmaster;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test in a process of its own, as a phone starts the app anew: the app's static
 * singletons (databases, managers and their contexts) do not carry over from one test to the
 * next. A configuration of its own per test gives each test a fresh Robolectric sandbox.
 */
public class PhoneRunner extends RobolectricTestRunner {

    public PhoneRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The class name given here is never loaded; it only makes each method's configuration
        // differ from every other's, so a sandbox cannot be reused from one test to the next.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("process." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }
}
