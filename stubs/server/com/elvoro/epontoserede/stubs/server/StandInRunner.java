// Robolectric runner for the runs against the stand-in server: android-all holds a partial copy of
// org.apache.http (its SSLSocketFactory is not the one that httpclient's DefaultHttpClient expects), so the
// app's HTTPS calls take the whole package from httpclient, as the device takes it from its own library.
package com.elvoro.epontoserede.stubs.server;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class StandInRunner extends RobolectricTestRunner {

    public StandInRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.").build();
    }
}
