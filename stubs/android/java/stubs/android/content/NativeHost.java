// The native host's part in a plugin run (the phone's web server, which can't be had): the app
// is installed (swift.conf unpacked from the package into the files dir, as the installer does),
// SwiftService is created, and a plugin's private static hooks are called as the native side
// calls them.
package stubs.android.content;

import android.app.Application;

import com.samsung.swift.Swift;
import com.samsung.swift.service.SwiftService;
import com.samsung.swift.util.SearchQueryFilter;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.android.ShadowSearchQueryFilter;

public class NativeHost
{
    /** Installs swift.conf, sets the app's context and creates the service. */
    public static void start() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(Swift.class, "applicationContext", app);
        InputStream raw = app.getResources().openRawResource(
                app.getResources().getIdentifier("swiftzip", "raw", app.getPackageName()));
        ZipInputStream zip = new ZipInputStream(raw);
        for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry())
        {
            if (e.getName().equals("swift.conf"))
            {
                FileOutputStream out = app.openFileOutput("swift.conf", 0);
                byte[] buffer = new byte[4096];
                for (int n; (n = zip.read(buffer)) > 0;)
                {
                    out.write(buffer, 0, n);
                }
                out.close();
            }
        }
        zip.close();
        Robolectric.setupService(SwiftService.class);
    }

    /** A search filter as the native side makes it (through its private ctor), with one field's terms. */
    public static SearchQueryFilter filter(int field, String... terms)
    {
        return ShadowSearchQueryFilter.filter(field, terms);
    }

    /** Calls the plugin's static hook of that name and number of arguments. */
    @SuppressWarnings("unchecked")
    public static <T> T call(Class<?> plugin, String hook, Object... args) throws Exception
    {
        for (Method m : plugin.getDeclaredMethods())
        {
            if (m.getName().equals(hook) && m.getParameterTypes().length == args.length)
            {
                m.setAccessible(true);
                try
                {
                    return (T) m.invoke(null, args);
                }
                catch (InvocationTargetException e)
                {
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
            }
        }
        throw new NoSuchMethodException(hook);
    }
}
