package ru.fenratix.eis.logging;

/**
 * Интерфейс, предоставляет возможность добавления произвольных данных в исходящий лог.
 *
 * @see ru.fenratix.eis.logging.impl.DefaultLoggingInjector
 */
public interface LoggingInjector {

    /**
     * Добавление вставки в лог.
     *
     * @param injection объект вставки данных в лог
     */
    void addInjection(LoggingInjection injection);

}
