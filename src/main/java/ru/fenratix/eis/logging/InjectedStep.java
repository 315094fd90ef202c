/*
 * Renders, as one step of a log format, the messages of LoggingInjection objects attached by a
 * formatter whose injection key starts with this step's key character. Injections are collected
 * before rendering, then each render call asks every one for a fresh message.
 */
package ru.fenratix.eis.logging;

import java.util.HashSet;
import java.util.Set;

import org.jboss.logmanager.ExtLogRecord;
import org.jboss.logmanager.formatters.FormatStep;

/**
 * Собственный шаг вне стандарта jboss-logging
 *
 * @see LoggingInjection
 */
public class InjectedStep implements FormatStep {

    /**
     * Ключ определяющий тип параметра
     */
    private char key;

    /**
     * Строка параметров присланная из формата
     */
    private String rawParams;

    /**
     * Список параметров, найденных в ходе инициализации
     */
    private Set<LoggingInjection> injections;

    public InjectedStep(char key, String rawParams) {
        this.key = key;
        this.rawParams = rawParams;
    }

    public char getKey() {
        return key;
    }

    /**
     * Добавление параметра вставки
     * @param injection параметр вставки
     */
    public void addInjection(LoggingInjection injection) {
        // The set is created on first use, so null means no injection was ever attached. Adding an
        // equal injection twice keeps one.
        if(injections == null) {
            injections = new HashSet<>();
        }
        injections.add(injection);
    }

    @Override
    public void render(StringBuilder builder, ExtLogRecord record) {
        if (injections != null) {
            // Null and empty messages are dropped and equal ones collapse: messages "a", "a", "b"
            // become two, joined by one space in HashSet order rather than insertion order.
            Set<String> messages = new HashSet<>(this.injections.size());
            for (LoggingInjection injection : injections) {
                String message = injection.getMessage();
                if (message != null && !message.isEmpty()) {
                    messages.add(message);
                }
            }

            switch (messages.size()) {
                case 0:
                    // Skip
                    break;
                case 1:
                    builder.append(messages.iterator().next());
                    break;
                default:
                    builder.append(String.join(" ", messages));
                    break;
            }
        }
    }

    @Override
    public int estimateLength() {
        // Sums each injection's own estimate, giving 0 when none are attached.
        int length = 0;
        if (injections != null) {
            for (LoggingInjection injection : injections) {
                length += injection.estimateLength();
            }
        }
        return length;
    }
}
