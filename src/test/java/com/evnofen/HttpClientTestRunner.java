/*
 * Gives tests a Robolectric runner whose instrumenting class loader leaves every class under
 * org.apache.http alone, so those classes load from the test class path instead.
 */
package com.evnofen;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs the tests with Apache HttpClient taken whole from the class path: the android-all jar holds an old copy of a
 * few of its classes (the SSL socket factory among them) that breaks its https requests.
 */
public class HttpClientTestRunner extends RobolectricTestRunner {
    public HttpClientTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Builds on the default configuration for this method, so every other setting stays as the
        // parent runner set it and only the package exclusion is added.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.").build();
    }
}
