/*
 * Implements the a_2 connector interface as one shared instance that forwards properties, events
 * and listener registrations to a measurement API object held in field a. The static factory
 * builds that object once under a class lock. It can also subscribe to a_2 events from
 * com.google.firebase, so that later changes are pushed into that object. Several entry points
 * first pass their arguments through static checks in c_2 and return quietly when a check fails.
 * Listeners are kept per origin in a concurrent map, and an origin that already holds one is
 * refused.
 */
package com.google.firebase.analytics.a;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.i0;
import com.google.firebase.analytics.connector.internal.e_2;
import com.google.firebase.analytics.connector.internal.g_2;
import com.google.firebase.k.d_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class b_2 implements a_2 {
    /**
     * Holds the shared instance, and is volatile so that a thread passing the unlocked null check
     * in the factory sees a fully built object.
     */
    private static volatile a_2 c;
    /**
     * The measurement API object that the forwarding methods delegate to; it is never null after
     * construction.
     */
    final com.google.android.gms.measurement.a.a_2 a;
    /**
     * Maps each origin to its listener; it is written by the registration method and read by the
     * private a(String) check. A ConcurrentHashMap lets these run from different threads.
     */
    final Map<String, com.google.firebase.analytics.connector.internal.a_2> b;

    /**
     * Reached through the static factory in this file.
     */
    b_2(com.google.android.gms.measurement.a.a_2 measurementApi) {
        Preconditions.checkNotNull(measurementApi);
        this.a = measurementApi;
        this.b = new ConcurrentHashMap();
    }

    // Creates the shared instance once; follows data collection changes when the app supports them
    @RecentlyNonNull
    public static a_2 a(@RecentlyNonNull com.google.firebase.c_2 firebaseApp, @RecentlyNonNull Context context, @RecentlyNonNull d_2 subscriber) {
        Preconditions.checkNotNull(firebaseApp);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(context.getApplicationContext());
        // Double-checked locking: the second check inside the lock stops two racing threads from
        // each building an instance.
        if (c == null) {
            synchronized (b_2.class) {
                if (c == null) {
                    Bundle options = new Bundle(1);
                    // Only when firebaseApp.f() returns true does the factory subscribe and put
                    // firebaseApp.e() in as "dataCollectionDefaultEnabled"; otherwise the options
                    // Bundle stays empty.
                    if (firebaseApp.f()) {
                        // Runnable::run makes the handler run on whichever thread publishes the
                        // event.
                        subscriber.a(com.google.firebase.a_2.class, Runnable::run, (event) -> {
                            boolean enabled = ((com.google.firebase.a_2) event.a()).a;
                            // Because the handler takes the same class lock as the creating block,
                            // a handler on another thread waits until c is assigned before reading
                            // it.
                            synchronized (b_2.class) {
                                a_2 connector = b_2.c;
                                Preconditions.checkNotNull(connector);
                                ((b_2) connector).a.a(enabled);
                            }
                        });
                        options.putBoolean("dataCollectionDefaultEnabled", firebaseApp.e());
                    }
                    c = new b_2(i0.a(context, null, null, null, options).c());
                }
            }
        }

        return c;
    }

    @Override
    @RecentlyNonNull
    public List<a_2.c_2> a(@RecentlyNonNull String origin, @RecentlyNonNull String property) {
        List<a_2.c_2> properties = new ArrayList<>();

        // Produces one entry per Bundle in the order returned, so no Bundles gives an empty list.
        for (Bundle bundle : a.a(origin, property)) {
            properties.add(com.google.firebase.analytics.connector.internal.c_2.a(bundle));
        }
        return properties;
    }

    @Override
    public void a(@RecentlyNonNull String origin, @RecentlyNonNull String name, @RecentlyNonNull Object value) {
        // The value is dropped silently unless both checks return true.
        if (com.google.firebase.analytics.connector.internal.c_2.a(origin)) {
            if (com.google.firebase.analytics.connector.internal.c_2.a(origin, name)) {
                a.a(origin, name, value);
            }
        }
    }

    @Override
    public void b(@RecentlyNonNull String origin, @RecentlyNonNull String name, @RecentlyNonNull Bundle params) {
        // A null params becomes an empty Bundle, so neither the checks below nor the final call
        // ever receives null.
        if (params == null) {
            params = new Bundle();
        }

        if (!com.google.firebase.analytics.connector.internal.c_2.a(origin)) {
            return;
        }
        if (!com.google.firebase.analytics.connector.internal.c_2.a(name, params)) {
            return;
        }
        if (!com.google.firebase.analytics.connector.internal.c_2.a(origin, name, params)) {
            return;
        }

        // Once all three checks have passed in order, c_2.b is applied to the same params object
        // before it is forwarded.
        com.google.firebase.analytics.connector.internal.c_2.b(origin, name, params);
        a.b(origin, name, params);
    }

    @Override
    public void clearConditionalUserProperty(@RecentlyNonNull String origin, @RecentlyNonNull String property, @RecentlyNonNull Bundle params) {
        // A null property skips the check and goes straight to the clear call; a non-null one must
        // pass c_2.a(property, params).
        if (!(property == null || com.google.firebase.analytics.connector.internal.c_2.a(property, params))) {
            return;
        }
        a.a(origin, property, params);
    }

    @Override
    public int f(@RecentlyNonNull String origin) {
        return a.c(origin);
    }

    @Override
    @RecentlyNonNull
    public Map<String, Object> a(boolean all) {
        // Passes null for origin and property and forwards the caller's flag unchanged.
        return a.a(null, null, all);
    }

    @Override
    @RecentlyNonNull
    public a_2.a_3 a(@RecentlyNonNull String origin, @RecentlyNonNull a_2.b_2 listener) {
        Object analyticsListener;
        Preconditions.checkNotNull(listener);
        if (!com.google.firebase.analytics.connector.internal.c_2.a(origin)) {
            return null;
        }
        // An origin that already has a listener is refused with null rather than replaced.
        if (this.a(origin)) {
            return null;
        }
        com.google.android.gms.measurement.a.a_2 measurementApi = this.a;
        // For example, origin "clx" is not "fiam", and the middle test fails because it equals
        // "clx", so it gets a g_2 listener. Any origin other than these three gets no listener,
        // and the method returns null.
        if ("fiam".equals(origin)) {
            analyticsListener = new e_2(measurementApi, listener);
        } else if (!"crash".equals(origin) && !"clx".equals(origin)) {
            analyticsListener = null;
        } else {
            analyticsListener = new g_2(measurementApi, listener);
        }

        if (analyticsListener != null) {
            ((Map) this.b).put(origin, analyticsListener);
            // The returned handle is a new anonymous a_2.a_3 with no members of its own.
            return new a_2.a_3() {};
        }

        return null;
    }

    @Override
    public void a(@RecentlyNonNull a_2.c_2 property) {
        // The property reaches field a only after passing c_2.a and being converted by c_2.b.
        if (!com.google.firebase.analytics.connector.internal.c_2.a(property)) {
            return;
        }
        a.c(com.google.firebase.analytics.connector.internal.c_2.b(property));
    }

    private final boolean a(String origin) {
        // An empty origin never counts as registered, whatever the map holds.
        return !origin.isEmpty() && this.b.containsKey(origin) && this.b.get(origin) != null;
    }
}
