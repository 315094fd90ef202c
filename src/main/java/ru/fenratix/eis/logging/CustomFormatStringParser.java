package ru.fenratix.eis.logging;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jboss.logmanager.formatters.ColorMap;
import org.jboss.logmanager.formatters.FormatStep;
import org.jboss.logmanager.formatters.FormatStringParser;
import org.jboss.logmanager.formatters.Formatters;

final class CustomFormatStringParser {
    /**
     * Имя поля с паттреном, используемым для разбора строки разметки
     */
    private static final String LEGACY_PATTERN_NAME = "pattern";

    /**
     * Паттерн, используемый для разбора строки разметки
     */
    private static final Pattern LEGACY_PATTERN;

    /**
     * Паттерн, используемый для разбора строки разметки для собственного параметра вне паттерна
     */
    private static final Pattern CUSTOM_PATTERN = Pattern.compile("([^#]++)|(?:#(.)(?:\\{([^}]*)\\})?)");

    static {
        // Reads the static field named "pattern" from FormatStringParser by reflection. If it is
        // absent or unreadable, LEGACY_PATTERN stays null and getSteps returns only the standard
        // steps, so #-keys are not recognized.
        Pattern legacyPattern = null;
        for (Field field : FormatStringParser.class.getDeclaredFields()) {
            if (LEGACY_PATTERN_NAME.equals(field.getName())) {
                field.setAccessible(true);
                try {
                    legacyPattern = (Pattern) field.get(null);
                    break;
                } catch (IllegalAccessException ignored) {
                    // Do nothing.
                }
            }
        }
        LEGACY_PATTERN = legacyPattern;
    }

    private CustomFormatStringParser() {}

    /**
     * Разбор строки разметки с обработкой {@link LoggingInjection собственных параметров}
     *
     * @param formatString строка разметки
     * @param colors       цветовая схема вывода
     * @return массив шагов разметки, никогда {@code null} и не содержит {@code null}
     * @see FormatStringParser#getSteps(String, ColorMap)
     */
    static FormatStep[] getSteps(final String formatString, final ColorMap colors) {

        // Maps the index of a legacy match to the steps that replace the legacy step at that
        // index.
        final Map<Integer, List<FormatStep>> customSteps = new HashMap<>();

        if (LEGACY_PATTERN != null) {
            Matcher legacyMatcher = LEGACY_PATTERN.matcher(formatString);

            int i = 0;
            while (legacyMatcher.find()) {
                String legacyOtherText = legacyMatcher.group(1);
                // Only literal text between standard specifiers is scanned for #-keys, e.g.
                // "a#m{x}b" becomes text "a", InjectedStep('m', "x") and text "b".
                if (legacyOtherText != null) {
                    List<FormatStep> stepList = new LinkedList<>();

                    Matcher customMatcher = CUSTOM_PATTERN.matcher(legacyOtherText);
                    while (customMatcher.find()) {
                        String customOtherText = customMatcher.group(1);
                        if (customOtherText != null) {
                            stepList.add(Formatters.textFormatStep(customOtherText));
                        } else {
                            char formatChar = customMatcher.group(2).charAt(0);
                            String argument = customMatcher.group(3);
                            stepList.add(new InjectedStep(formatChar, argument));
                        }
                    }

                    // Empty only when nothing in the text matched; then the legacy step at this
                    // index is kept.
                    if (!stepList.isEmpty()) {
                        customSteps.put(i, stepList);
                    }
                }
                // Counts only the matches that yield a step (%z, and %K without colour support,
                // yield none), so that i is the position in the array returned by
                // FormatStringParser.getSteps.
                if (legacyOtherText != null
                        || FormatStringParser.getSteps(legacyMatcher.group(), colors).length > 0) {
                    i++;
                }
            }
        }

        final FormatStep[] legacySteps = FormatStringParser.getSteps(formatString, colors);
        if (customSteps.isEmpty()) {
            return legacySteps;
        } else {
            List<FormatStep> steps = new LinkedList<>(Arrays.asList(legacySteps));
            // Walks from the end so that splicing several steps in at i does not shift indices
            // still to be visited.
            for (int i = steps.size() - 1; i >= 0; i--) {
                if (customSteps.containsKey(i)) {
                    steps.remove(i);
                    steps.addAll(i, customSteps.get(i));
                }
            }
            return steps.toArray(new FormatStep[0]);
        }
    }
}
