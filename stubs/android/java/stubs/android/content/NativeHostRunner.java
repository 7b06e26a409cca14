// Stand-in for the native host's loading of a plugin's native library: ContentPlugin's
// pluginLoading hook loads libsoundplugin.so with System.load, and the library can't be had. This
// runner is Robolectric's, with System.load made to load nothing for the app's classes (as
// Robolectric already does for System.loadLibrary); the rest of the hook runs as it is.
package stubs.android.content;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

public class NativeHostRunner extends RobolectricTestRunner
{
    public NativeHostRunner(Class<?> testClass) throws InitializationError
    {
        super(testClass);
    }

    @Override
    protected Collection<Interceptor> findInterceptors()
    {
        Collection<Interceptor> all = new ArrayList<Interceptor>(super.findInterceptors());
        all.add(new LoadNothing());
        return all;
    }

    /** Robolectric makes it again in the sandbox, by name: a public class with a public ctor. */
    public static class LoadNothing extends Interceptor
    {
        public LoadNothing()
        {
            super(new MethodRef("java.lang.System", "load"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature)
        {
            return returnDefaultValue(signature);
        }

        @Override
        public MethodHandle getMethodHandle(String name, MethodType type)
        {
            // System.load returns here without loading anything, whereas the JDK's loads the named
            // library or throws UnsatisfiedLinkError.
            return MethodHandles.dropArguments(MethodHandles.constant(Void.class, null).asType(MethodType.methodType(void.class)),
                    0, type.parameterArray());
        }
    }
}
