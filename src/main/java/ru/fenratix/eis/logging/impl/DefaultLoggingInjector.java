package ru.fenratix.eis.logging.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.fenratix.eis.logging.LoggingFormatter;
import ru.fenratix.eis.logging.LoggingInjection;
import ru.fenratix.eis.logging.LoggingInjector;
import ru.fenratix.eis.logging.impl.injection.ModuleNameLoggingInjection;

/**
 * Реализация подключения {@link LoggingInjection общих параметров} разметки логгера к зарегистрированным
 * {@link LoggingFormatter форматерам}.
 * Не предоставляет методов для удаления уже добавленных параметров, но обеспечивает автоматическое подключение новых
 * параметров к уже зарегистрированным форматерам.
 * <br>
 * Состояние хранится в статических полях, что-бы обеспечить доступ со всех клиентов.
 */
public class DefaultLoggingInjector implements LoggingInjector {

    /**
     * Список доступных форматеров, мы о них запоминаем что-бы вставлять фишки при появлении
     */
    private static Set<LoggingFormatter> FORMATTERS =
            Collections.synchronizedSet(new HashSet<>());

    /**
     * Список закешированных объектов разметки логгера, которые можем добавлять, по возможности
     */
    private static Map<Class<? extends LoggingInjection>, LoggingInjection> CACHED_INJECTIONS =
            Collections.synchronizedMap(new HashMap<>());

    static {
        // Подключаем параметры, которые хотим видеть всегда
        addCommonInjection(new ModuleNameLoggingInjection());
    }

    /**
     * Зарегистрировать форматер, который будет участвовать в заполении общими параметрами
     *
     * @param formatter зарегистрированный форматер
     */
    public static void registerFormatter(LoggingFormatter formatter) {
        if (formatter != null) {
            // The formatter is remembered so that later injections reach it, and it immediately
            // receives a copy of every injection cached so far, taken under the map's lock.
            // Registering the same instance again keeps one entry in the set but injects again.
            FORMATTERS.add(formatter);
            injectToFormatter(formatter, new ArrayList<>(CACHED_INJECTIONS.values()));
        }
    }

    /**
     * Подключение общих параметров вставки в указанный форматер
     *
     * @param formatter  форматер, в которые нужно вставить общие параметры лога
     * @param injections параметры для вставки
     */
    private static void injectToFormatter(LoggingFormatter formatter, Iterable<LoggingInjection> injections) {
        formatter.addInjections(injections);
    }

    /**
     * Подключение параметр вставки сразу ко всем зарегистрированным в настоящий момент форматерам
     *
     * @param injection параметр вставки для вставки
     */
    @Override
    public void addInjection(LoggingInjection injection) {
        // Delegates to static state, so all injector instances share the same cache and formatter
        // set.
        addCommonInjection(injection);
    }

    /**
     * Кеширование параметр вставки, для дальнейшего использования при регистрации новых форматеров,
     * а так-же подключение данного параметра сразу ко всем зарегистрированным форматерам.
     * Если параметр того же класса уже добавлен, сохраняется прежний.
     *
     * @param injection параметр вставки для вставки
     */
    private static void addCommonInjection(LoggingInjection injection) {
        if (injection != null) {
            // At most one injection per class is kept. An injection of a new class is pushed to
            // every registered formatter right away, over a copy of the set taken under its lock.
            // A repeat of an existing class is pushed nowhere, and the earlier object is put back.
            LoggingInjection previousInjection = CACHED_INJECTIONS.put(injection.getClass(), injection);
            if (previousInjection == null) {
                Iterable<LoggingInjection> injections = Collections.singleton(injection);
                for (LoggingFormatter formatter : FORMATTERS.toArray(new LoggingFormatter[0])) {
                    injectToFormatter(formatter, injections);
                }
            } else {
                // Параметр этого класса уже был: восстанавливаем прежний объект
                CACHED_INJECTIONS.put(previousInjection.getClass(), previousInjection);
            }
        }
    }
}
