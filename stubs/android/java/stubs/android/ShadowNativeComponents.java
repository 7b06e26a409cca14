// Stand-in for the loading of the phone's native core: NativeComponents' constructor loads the
// package's 19 lib*.so files, which can't be had, and hands the class loader to them. Here it
// loads nothing; the shadows in this folder do the native side's part.
package stubs.android;

import com.samsung.swift.service.NativeComponents;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = NativeComponents.class, isInAndroidSdk = false)
public class ShadowNativeComponents
{
    @Implementation
    protected void __constructor__()
    {
    }
}
