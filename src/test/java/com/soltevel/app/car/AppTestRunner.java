package com.soltevel.app.car;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * Robolectric's runner with the API stand-in up, at the start's answers, before the app starts:
 * MainApp's first requests reach it through the app.apiUrl setting.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        sandbox.getRobolectricClassLoader().loadClass("standin.ApiServer").getMethod("shared").invoke(null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
