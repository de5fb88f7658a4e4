/*
 * Works by reflection on the classes as the sandbox's class loader loads them. Those copies, not
 * the ones linked into this runner, are the ones the test and the app actually run against. Every
 * step must finish before super.beforeTest hands over to Robolectric's own setup.
 */
package com.soltevel.app.car;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.io.InterruptedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Robolectric's runner with the API stand-in up and reset to the start's answers, before the app starts:
 * MainApp's first requests reach it through the app.apiUrl setting. Each test starts as a fresh
 * process would: the app's singletons, which outlive a test in Robolectric's sandbox, are cleared.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Class<?> server = sandbox.getRobolectricClassLoader().loadClass("standin.ApiServer");
        // shared() is invoked as a static method, with a null receiver, and reset is called on the
        // instance it returns.
        server.getMethod("reset").invoke(server.getMethod("shared").invoke(null));
        // Each entry is a fully qualified class name followed by a static field name, and each
        // field is set to null. A missing class or field stops every test with an exception from
        // loadClass or getDeclaredField.
        for (String singleton : new String[]{"com.soltevel.app.car.MainApp.instance",
                "com.soltevel.app.car.common.AppManager.instance", "org.greenrobot.eventbus.EventBus.defaultInstance",
                "com.nostra13.universalimageloader.core.ImageLoader.instance",
                "com.base.sdk.net.http.HttpManager.asyncClient", "com.base.sdk.net.http.HttpManager.syncClient"}) {
            // The name is split at its last dot. For example,
            // "com.base.sdk.net.http.HttpManager.syncClient" gives the class
            // com.base.sdk.net.http.HttpManager and the field syncClient.
            int dot = singleton.lastIndexOf('.');
            Field field = sandbox.getRobolectricClassLoader().loadClass(singleton.substring(0, dot))
                    .getDeclaredField(singleton.substring(dot + 1));
            // Needed because these static fields may be private; without it, set throws
            // IllegalAccessException.
            field.setAccessible(true);
            field.set(null, null);
        }
        // The last test's HTTP clients are finalized now, before this test's requests: their
        // connection pools' finalizers would otherwise shut connections down at a random time.
        // A request whose connection is shut down before it was sent is tried again, as the
        // client does for a dropped connection.
        System.gc();
        System.runFinalization();
        sandbox.getRobolectricClassLoader().loadClass("com.loopj.android.http.AsyncHttpClient")
                .getMethod("allowRetryExceptionClass", Class.class).invoke(null, InterruptedIOException.class);
        // Called last, so Robolectric's setup runs only after the server reset and the cleared
        // singletons.
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
