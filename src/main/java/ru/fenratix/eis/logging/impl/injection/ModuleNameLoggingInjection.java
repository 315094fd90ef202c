package ru.fenratix.eis.logging.impl.injection;

import javax.naming.InitialContext;

import ru.fenratix.eis.logging.LoggingInjection;

/**
 * Параметр вставки в лог, выводит имя модуля.
 * Используется для разметки логгера.
 */
public class ModuleNameLoggingInjection implements LoggingInjection {

    /**
     * Имя по умолчанию, используется если не удалось получить имя модуля
     */
    private static final String DEFAULT_NAME = "unknown";

    @Override
    public String getKey() {
        // The first character 'm' is what selects this injection for #m steps.
        return "module";
    }

    /**
     * Fixed estimate, not derived from the actual name.
     */
    @Override
    public int estimateLength() {
        // Оценка длины имени модуля с запасом
        return 20;
    }

    @Override
    public String getMessage() {
        // Performs a JNDI lookup on every call, i.e. for every rendered record.
        return tryLocal();
    }

    /**
     * Попытка определения имени приложения путем получения локального java:app/AppName.
     * При неуспехе выполняет {@link #tryGlobal()}.
     *
     * @return имя приложения или модуля или unknown
     */
    private String tryLocal() {
        try {
            // Any Throwable, including a missing JNDI context, falls through to tryGlobal.
            return InitialContext.doLookup("java:app/AppName");
        } catch (Throwable ignored) {
            return tryGlobal();
        }
    }

    /**
     * Попытка определения имени приложения путем получения глобального java:global
     *
     * @return имя приложения или unknown
     */
    private String tryGlobal() {
        try {
            // Uses the name of the first entry listed under java:global/. An empty listing throws
            // and yields "unknown".
            return new InitialContext().list("java:global/").next().getName();
        } catch (Throwable ignored) {
            return DEFAULT_NAME;
        }
    }
}
