/*
 * Exercises CustomPatternFormatter through its constructors, its setters and JBoss LogManager
 * property configuration. Each case formats a record with the message "hello" and expects #m to
 * print "unknown" next to standard specifiers such as %p, %s, %n, %z and %K. The color case also
 * checks how the level names in the colors setting are read back.
 */
package ru.fenratix.eis.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.logging.Level;

import org.jboss.logmanager.ExtLogRecord;
import org.jboss.logmanager.LogContext;
import org.jboss.logmanager.PropertyConfigurator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CustomPatternFormatterTest {

    static String format(CustomPatternFormatter formatter, Level level) {
        return formatter.format(new ExtLogRecord(level, "hello", CustomPatternFormatterTest.class.getName()));
    }

    @Test
    void hostBuildsFormatterFromProperties(@TempDir File dir) throws Exception {
        File log = new File(dir, "out.log");
        Properties properties = new Properties();
        properties.setProperty("logger.handlers", "FILE");
        properties.setProperty("handler.FILE", "org.jboss.logmanager.handlers.FileHandler");
        properties.setProperty("handler.FILE.properties", "autoFlush,fileName");
        properties.setProperty("handler.FILE.autoFlush", "true");
        properties.setProperty("handler.FILE.fileName", log.getPath());
        properties.setProperty("handler.FILE.formatter", "CUSTOM");
        properties.setProperty("formatter.CUSTOM", CustomPatternFormatter.class.getName());
        properties.setProperty("formatter.CUSTOM.properties", "pattern,colors");
        properties.setProperty("formatter.CUSTOM.pattern", "%p [#m{x}] %s%n");
        properties.setProperty("formatter.CUSTOM.colors", "severe:red");
        // A separate LogContext keeps this configuration away from the global log manager.
        LogContext context = LogContext.create();
        new PropertyConfigurator(context).configure(properties);

        context.getLogger("test").info("hello");

        // %p gives "INFO", the {x} argument of #m adds no text and %n gives the platform line
        // separator.
        assertEquals("INFO [unknown] hello" + System.lineSeparator(),
                new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    void everyConstructorFillsKeys() {
        // The no-argument formatter gets its pattern only through setPattern, and getPattern later
        // returns it unchanged with the #m key still in it.
        CustomPatternFormatter empty = new CustomPatternFormatter();
        empty.setPattern("[#m] %s");

        assertEquals("[unknown] hello", format(new CustomPatternFormatter("[#m] %s"), Level.INFO));
        // A null second argument still leaves the keys filled.
        assertEquals("[unknown] hello", format(new CustomPatternFormatter("[#m] %s", null), Level.INFO));
        assertEquals("[unknown] hello", format(empty, Level.INFO));
        assertEquals("[#m] %s", empty.getPattern());
    }

    @Test
    void keyAfterStepLessSpecifierStaysInPlace() {
        // %z{UTC} adds no text of its own, and the key after it keeps its place before %s.
        assertEquals("[unknown] hello", format(new CustomPatternFormatter("%z{UTC}[#m] %s"), Level.INFO));
    }

    @Test
    void colorsFollowLevel() {
        CustomPatternFormatter formatter = new CustomPatternFormatter();
        // %K{level} wraps the rest of the line in the ANSI color set for the record's level and
        // closes it with the reset code 0: yellow is 33 and red is 31.
        formatter.setPattern("%K{level}[#m] %s");
        formatter.setColors("severe:red,warning:yellow");

        assertEquals("\033[33m[unknown] hello\033[0m", format(formatter, Level.WARNING));
        assertEquals("\033[31m[unknown] hello\033[0m", format(formatter, Level.SEVERE));
        // JBoss LogManager names the levels shared by SEVERE and WARNING its own way
        assertEquals("error:red,warn:yellow", formatter.getColors());
    }
}
