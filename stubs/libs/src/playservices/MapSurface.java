package playservices;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.lang.reflect.Proxy;

/**
 * Stands in for the map renderer of Google Play services, which play-services-maps loads from the
 * Play services app and which Robolectric lacks. The served GoogleMap, Marker, CameraUpdateFactory
 * and BitmapDescriptorFactory classes stay; their remote side is a plain local object that accepts
 * every call, keeps what a setter was given and draws nothing.
 */
public final class MapSurface {

    private MapSurface() {
    }

    /**
     * A map surface for OnMapReadyCallback.onMapReady; readies the camera and icon factories as
     * MapsInitializer does with the real renderer.
     */
    public static GoogleMap create() {
        CameraUpdateFactory.zza(remote(ICameraUpdateFactoryDelegate.class));
        BitmapDescriptorFactory.zza(remote(zze.class));
        return new GoogleMap(remote(IGoogleMapDelegate.class));
    }

    /**
     * A remote object: a setter's wrapped value is kept and handed back by the getters, a factory
     * call answers a wrapper of its argument, a call returning a remote interface answers a new
     * remote object, and every other call answers its type's default.
     */
    private static <T> T remote(Class<T> type) {
        Object[] kept = {null};
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> result = method.getReturnType();
            int count = args == null ? 0 : args.length;
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getName();
            }
            if (result == void.class && count == 1 && args[0] instanceof IObjectWrapper) {
                kept[0] = args[0];
            }
            if (result == IObjectWrapper.class) {
                return count > 0 ? ObjectWrapper.wrap(args[0]) : kept[0] != null ? kept[0] : ObjectWrapper.wrap(null);
            }
            if (result.isInterface() && result != android.os.IBinder.class) {
                return remote(result);
            }
            if (result == boolean.class) {
                return false;
            }
            if (result == String.class) {
                return "";
            }
            if (result.isPrimitive() && result != void.class) {
                return result == float.class ? (Object) 0f : result == double.class ? (Object) 0d
                        : result == long.class ? (Object) 0L : (Object) 0;
            }
            return null;
        }));
    }
}
