package ru.fenratix.eis.logging;

/**
 * Интерфейс для вставки произвольных данных в исходящий лог. Необходимо реализовывать.
 *
 * @see CustomPatternFormatter
 * @see ru.fenratix.eis.logging.impl.DefaultLoggingInjector
 */
public interface LoggingFormatter {

    /**
     * Добавление доступных вставок в форматер.
     * Форматер должен ответственно определять механизм вставки, например, путем разбора строки разметки.
     *
     * @param injections произвольный набор вставок
     */
    void addInjections(Iterable<LoggingInjection> injections);

}
