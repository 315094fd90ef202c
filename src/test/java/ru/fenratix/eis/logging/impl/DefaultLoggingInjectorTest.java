package ru.fenratix.eis.logging.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.jboss.logmanager.ExtLogRecord;
import org.junit.jupiter.api.Test;

import ru.fenratix.eis.logging.CustomPatternFormatter;
import ru.fenratix.eis.logging.LoggingInjection;
import ru.fenratix.eis.logging.LoggingInjector;
import ru.fenratix.eis.logging.TestInjection;
import ru.fenratix.eis.logging.impl.injection.ModuleNameLoggingInjection;

public class DefaultLoggingInjectorTest {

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

    private static String format(CustomPatternFormatter formatter) {
        return formatter.format(new ExtLogRecord(Level.INFO, "hello", "test"));
    }

    @Test
    void injectionReachesFormattersRegisteredBeforeAndAfter() {
        LoggingInjector injector = new DefaultLoggingInjector();
        CustomPatternFormatter before = new CustomPatternFormatter("#u{name} %s");
        List<LoggingInjection> seen = new ArrayList<>();
        DefaultLoggingInjector.registerFormatter(injections -> injections.forEach(seen::add));
        assertTrue(seen.stream().anyMatch(injection -> injection instanceof ModuleNameLoggingInjection));

        UserInjection user = new UserInjection("alice");
        injector.addInjection(user);

        assertEquals("alice hello", format(before));
        assertEquals("alice hello", format(new CustomPatternFormatter("#u{name} %s")));
        assertTrue(seen.contains(user));
    }

    @Test
    void firstInjectionOfClassIsKept() {
        LoggingInjector injector = new DefaultLoggingInjector();
        CustomPatternFormatter before = new CustomPatternFormatter("#o");

        injector.addInjection(new OnceInjection("first"));
        injector.addInjection(new OnceInjection("second"));

        assertEquals("first", format(before));
        assertEquals("first", format(new CustomPatternFormatter("#o")));
    }
}
