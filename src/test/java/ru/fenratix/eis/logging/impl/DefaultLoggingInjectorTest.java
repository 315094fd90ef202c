/*
 * Checks how DefaultLoggingInjector links added injections to formatters. registerFormatter hands
 * a new formatter the injections already held, including ModuleNameLoggingInjection, and
 * addInjection reaches formatters registered both before and after it. The tests also check that
 * only the first injection of a class is kept. They check as well that registering or adding from
 * another thread still delivers while a formatter is being handed injections. registerFormatter is
 * static and no test undoes a registration, so formatters from earlier tests may still be called
 * in later ones.
 */
package ru.fenratix.eis.logging.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import org.jboss.logmanager.ExtLogRecord;
import org.junit.jupiter.api.Test;

import ru.fenratix.eis.logging.CustomPatternFormatter;
import ru.fenratix.eis.logging.LoggingFormatter;
import ru.fenratix.eis.logging.LoggingInjection;
import ru.fenratix.eis.logging.LoggingInjector;
import ru.fenratix.eis.logging.TestInjection;
import ru.fenratix.eis.logging.impl.injection.ModuleNameLoggingInjection;

public class DefaultLoggingInjectorTest {

    /**
     * Each subclass gives a distinct class and key, and the patterns refer to the key by its first
     * letter, as in #u for "user".
     */
    public static class UserInjection extends TestInjection {
        public UserInjection(String message) {
            super("user", message);
        }
    }

    public static class OnceInjection extends TestInjection {
        public OnceInjection(String message) {
            super("once", message);
        }
    }

    public static class TriggerInjection extends TestInjection {
        public TriggerInjection() {
            super("trigger", "trigger");
        }
    }

    public static class MidwayInjection extends TestInjection {
        public MidwayInjection() {
            super("midway", "midway");
        }
    }

    // Runs the action in another thread and waits, so it lands in the middle of the caller's loop.
    private static void inOtherThread(Runnable action) {
        Thread thread = new Thread(action);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            // An interruption is rethrown unchecked so the test still fails instead of going on
            // without the other thread's work.
            throw new IllegalStateException(e);
        }
    }

    private static String format(CustomPatternFormatter formatter) {
        return formatter.format(new ExtLogRecord(Level.INFO, "hello", "test"));
    }

    @Test
    void injectionReachesFormattersRegisteredBeforeAndAfter() {
        LoggingInjector injector = new DefaultLoggingInjector();
        CustomPatternFormatter before = new CustomPatternFormatter("#u{name} %s");
        List<LoggingInjection> seen = new ArrayList<>();
        // Registering calls the formatter at once with the current injections, so seen is filled
        // before any addInjection.
        DefaultLoggingInjector.registerFormatter(injections -> injections.forEach(seen::add));
        assertTrue(seen.stream().anyMatch(injection -> injection instanceof ModuleNameLoggingInjection));

        UserInjection user = new UserInjection("alice");
        injector.addInjection(user);

        // This formatter was built before the injection was added, yet it still prints the new
        // message.
        assertEquals("alice hello", format(before));
        assertEquals("alice hello", format(new CustomPatternFormatter("#u{name} %s")));
        assertTrue(seen.contains(user));
    }

    @Test
    void firstInjectionOfClassIsKept() {
        LoggingInjector injector = new DefaultLoggingInjector();
        CustomPatternFormatter before = new CustomPatternFormatter("#o");

        injector.addInjection(new OnceInjection("first"));
        // This injection has the same class as the one before, so it is dropped and "first" stays.
        injector.addInjection(new OnceInjection("second"));

        assertEquals("first", format(before));
        assertEquals("first", format(new CustomPatternFormatter("#o")));
    }

    @Test
    void anotherThreadRegistersOrAddsWhileInjecting() {
        LoggingInjector injector = new DefaultLoggingInjector();
        AtomicBoolean registered = new AtomicBoolean();
        List<LoggingInjection> late = new CopyOnWriteArrayList<>();
        // Two of them, so the loop over formatters has one left after the other thread registers.
        for (int i = 0; i < 2; i++) {
            DefaultLoggingInjector.registerFormatter(injections -> {
                for (LoggingInjection injection : injections) {
                    // compareAndSet lets only the first formatter that sees the trigger register
                    // the late one, which happens once across both.
                    if (injection instanceof TriggerInjection && registered.compareAndSet(false, true)) {
                        LoggingFormatter formatter = lateInjections -> lateInjections.forEach(late::add);
                        // The join makes the registration finish while the other formatter is
                        // still waiting in the loop over formatters.
                        inOtherThread(() -> DefaultLoggingInjector.registerFormatter(formatter));
                    }
                }
            });
        }
        injector.addInjection(new TriggerInjection());
        // The formatter registered during delivery still receives the trigger.
        assertTrue(late.stream().anyMatch(injection -> injection instanceof TriggerInjection));

        AtomicBoolean added = new AtomicBoolean();
        List<LoggingInjection> seen = new CopyOnWriteArrayList<>();
        // Registration calls this lambda at once, and its first iteration adds MidwayInjection
        // from another thread. The check accepts delivery either in the running pass or in a later
        // call.
        DefaultLoggingInjector.registerFormatter(injections -> {
            for (LoggingInjection injection : injections) {
                seen.add(injection);
                if (added.compareAndSet(false, true)) {
                    inOtherThread(() -> injector.addInjection(new MidwayInjection()));
                }
            }
        });
        assertTrue(seen.stream().anyMatch(injection -> injection instanceof MidwayInjection));
    }
}
