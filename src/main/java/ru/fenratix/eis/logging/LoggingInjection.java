package ru.fenratix.eis.logging;

/**
 * Интерфейс, описывающий элементы вставки произвольных данных в исходящий лог.
 *
 * @see InjectedStep
 * @see LoggingFormatter
 * @see ru.fenratix.eis.logging.impl.DefaultLoggingInjector
 */
public interface LoggingInjection {

    /**
     * Ключ вставки в pattern
     *
     * @return ключ вставки
     */
    String getKey();

    /**
     * Блок будет заполнен динамически.
     * <br>
     * Но можно задать ожидаемую длину.
     *
     * @return примерно сколько символов будет добавлено
     */
    int estimateLength();

    /**
     * Блок будет заполнен динамически.
     * <br>
     * Это всегда получение строки для логирования
     *
     * @return строка для логирования
     */
    String getMessage();

}
