/*
 * Holds a key and a message fixed at construction and estimates length 0, so tests can also feed
 * null or empty messages.
 */
package ru.fenratix.eis.logging;

/**
 * Вставка для тестов: постоянный ключ и сообщение
 */
public class TestInjection implements LoggingInjection {

    private final String key;
    private final String message;

    public TestInjection(String key, String message) {
        this.key = key;
        this.message = message;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public int estimateLength() {
        return 0;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
