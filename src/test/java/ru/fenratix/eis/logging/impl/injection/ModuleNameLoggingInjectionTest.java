/*
 * Checks the order in which #m picks its text. It prints "unknown" when nothing is bound, then the
 * name of an entry under java:global, then java:app/AppName once that is bound. Each step adds a
 * binding and formats the same record again. The finally block removes the bindings and the
 * factory property so later tests start with empty naming.
 */
package ru.fenratix.eis.logging.impl.injection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.logging.Level;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.jboss.logmanager.ExtLogRecord;
import org.junit.jupiter.api.Test;

import ru.fenratix.eis.logging.CustomPatternFormatter;

public class ModuleNameLoggingInjectionTest {

    @Test
    void printsAppNameElseFirstGlobalEntryElseUnknown() throws NamingException {
        CustomPatternFormatter formatter = new CustomPatternFormatter("[#m]");
        ExtLogRecord record = new ExtLogRecord(Level.INFO, "hello", "test");
        // Tomcat's in-memory naming stands in for the application server's
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.apache.naming.java.javaURLContextFactory");
        try {
            assertEquals("[unknown]", formatter.format(record));

            new InitialContext().createSubcontext("java:global").bind("inventory", "module");
            // The bound name is printed, not its value "module".
            assertEquals("[inventory]", formatter.format(record));

            new InitialContext().createSubcontext("java:app").bind("AppName", "shop");
            assertEquals("[shop]", formatter.format(record));
        } finally {
            // Child names are unbound before their contexts, and each failure is ignored so
            // cleanup still runs after an early failed assertion.
            for (String name : new String[] {"java:app/AppName", "java:app", "java:global/inventory", "java:global"}) {
                try {
                    new InitialContext().unbind(name);
                } catch (NamingException ignored) {
                    // Not bound.
                }
            }
            System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
        }
    }
}
