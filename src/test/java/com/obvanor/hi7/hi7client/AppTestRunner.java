/*
 * Runs the app's tests under Robolectric, with the stubserver package loaded once by the parent
 * class loader and a lifecycle that resets process-wide state around every test.
 * createClassLoaderConfig keeps stubserver out of each sandbox's instrumented loader, so all test
 * classes share its classes and static fields. getTestLifecycleClass points Robolectric at
 * Lifecycle. Lifecycle.beforeTest runs after the default setup and clears EventBus's main-thread
 * poster, the NoviceGuideManager singleton and LoginHelper's last refresh time.
 * Lifecycle.afterTest drops the LocationUtil singleton before the default teardown runs.
 */
package com.obvanor.hi7.hi7client;

import com.obvanor.hi7.hi7client.activity.login.LoginHelper;
import com.obvanor.hi7.hi7client.bottle.NoviceGuideManager;
import com.obvanor.hi7.hi7client.utils.LocationUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Robolectric's runner, with the server stand-in (package stubserver) loaded once outside the
 * sandboxes, so that every test class talks to the same running server and reads the same state.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from Robolectric's own configuration for this method and only adds stubserver to
        // the packages the sandbox loader leaves to its parent, so every sandbox sees one copy of
        // its static state.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver").build();
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return Lifecycle.class;
    }

    /**
     * The app's EventBus outlives a test, but Robolectric empties the main looper after each one.
     * An event that a worker thread posted for the main thread just before that is lost with its
     * message, and the bus then waits for that message forever: no later event from a worker
     * reaches the main thread. Each test therefore starts with the bus's main-thread queue empty
     * and idle, as in a freshly started app.
     */
    public static class Lifecycle extends DefaultTestLifecycle {
        @Override
        public void beforeTest(Method method) {
            super.beforeTest(method);
            try {
                // mainThreadPoster and its queue are private EventBus fields, so they are reached
                // by reflection; if a field is renamed, this becomes the IllegalStateException
                // below.
                Object poster = field(EventBus.getDefault(), "mainThreadPoster");
                Object queue = field(poster, "queue");
                Method poll = queue.getClass().getDeclaredMethod("poll");
                poll.setAccessible(true);
                // Draining and resetting the flag both happen under the poster's monitor, so a
                // post that takes the same lock sees either the old state or the empty, idle one,
                // never half of each.
                synchronized (poster) {
                    // poll returns null once the queue is empty, so the loop ends after removing
                    // every pending event.
                    while (poll.invoke(queue) != null) {
                        // drops what the last test left
                    }
                    // If handlerActive stayed true, the poster would assume a message was already
                    // on the looper and never send another; false lets the next post schedule a
                    // fresh one.
                    Field active = poster.getClass().getDeclaredField("handlerActive");
                    active.setAccessible(true);
                    active.setBoolean(poster, false);
                }
                // Each test starts the app afresh: no novice guide is left pending over a window
                // of the last test, and the user's info has not been refreshed yet.
                Field guide = NoviceGuideManager.class.getDeclaredField("instance");
                guide.setAccessible(true);
                guide.set(null, null);
                Field refreshed = LoginHelper.class.getDeclaredField("lastRefreshTime");
                refreshed.setAccessible(true);
                refreshed.setLong(null, 0);
            } catch (ReflectiveOperationException e) {
                // A missing field or method fails the setup outright, rather than letting a test
                // run on the previous test's state.
                throw new IllegalStateException(e);
            }
        }

        /** The next test's application starts its own location (LocationUtil), as a new app would. */
        @Override
        public void afterTest(Method method) {
            try {
                Field location = LocationUtil.class.getDeclaredField("instance");
                location.setAccessible(true);
                location.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            super.afterTest(method);
        }

        /**
         * Looks only at fields declared on the owner's own runtime class; a field inherited from a
         * superclass is not found and raises NoSuchFieldException.
         */
        private static Object field(Object owner, String name) throws ReflectiveOperationException {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        }
    }
}
