/*
 * Checks how CustomFormatStringParser splits a pattern into format steps, with each #-key becoming
 * an InjectedStep inside the literal text. It also checks which injection messages an InjectedStep
 * prints. Every step is rendered against one fixed INFO record whose message is "hello".
 */
package ru.fenratix.eis.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import org.jboss.logmanager.ExtLogRecord;
import org.jboss.logmanager.formatters.FormatStep;
import org.junit.jupiter.api.Test;

public class CustomFormatStringParserTest {

    private static final ExtLogRecord RECORD = new ExtLogRecord(Level.INFO, "hello", "test");

    private static String render(FormatStep step) {
        StringBuilder builder = new StringBuilder();
        step.render(builder, RECORD);
        return builder.toString();
    }

    /**
     * Each InjectedStep becomes "#" plus its key and every other step becomes its rendered text,
     * so one list shows both the step order and where the literal text was cut.
     */
    private static List<String> shape(String pattern) {
        List<String> shape = new ArrayList<>();
        for (FormatStep step : CustomFormatStringParser.getSteps(pattern, LegacyColorMap.DEFAULT_COLOR_MAP)) {
            shape.add(step instanceof InjectedStep ? "#" + ((InjectedStep) step).getKey() : render(step));
        }
        return shape;
    }

    @Test
    void keysAreSplicedIntoLiteralText() {
        // "a#m{x}b#q %s" gives literal "a", key m (its {x} argument leaves no text), literal "b",
        // key q, literal " ", then "hello" from %s.
        assertEquals(Arrays.asList("a", "#m", "b", "#q", " ", "hello"), shape("a#m{x}b#q %s"));
        assertEquals(Arrays.asList("plain ", "hello"), shape("plain %s"));
    }

    @Test
    void injectedStepJoinsNonEmptyMessages() {
        InjectedStep step = new InjectedStep('k', null);
        assertEquals("", render(step));

        // Null and empty messages are skipped, so "a" prints alone with no stray separator.
        step.addInjection(new TestInjection("k", null));
        step.addInjection(new TestInjection("k", ""));
        step.addInjection(new TestInjection("k", "a"));
        assertEquals("a", render(step));

        step.addInjection(new TestInjection("k", "b"));
        // Two messages are joined by one space, and either order passes, so the test does not
        // depend on the order the step keeps its injections in.
        assertTrue(Arrays.asList("a b", "b a").contains(render(step)), render(step));
    }
}
