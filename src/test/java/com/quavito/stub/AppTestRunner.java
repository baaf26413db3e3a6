/*
 * Runs the tests under Robolectric with one LoanServer for the whole JVM. Its URL goes into the
 * system property oneloan.server as soon as this runner class loads, ahead of any test.
 */
package com.quavito.stub;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the stand-in server: started once, before any app class reads its address, and
 * kept out of the sandbox so that the app's tests and the server share one instance.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public static final LoanServer SERVER = LoanServer.start();

    static {
        System.setProperty("oneloan.server", SERVER.getUrl());
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // doNotAcquirePackage makes the sandbox's class loader hand every com.quavito.stub class
        // to the parent loader instead of loading its own copy.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.quavito.stub").build();
    }
}
