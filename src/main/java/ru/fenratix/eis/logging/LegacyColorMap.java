package ru.fenratix.eis.logging;

import java.lang.reflect.Method;

import org.jboss.logmanager.formatters.ColorMap;

/**
 * Класс адаптер метода {@link org.jboss.logmanager.formatters.ColorMap#create(String)}, для работы с различными
 * версиями логгера
 *
 * @see org.jboss.logmanager.formatters.ColorMap#create(String)
 */
final class LegacyColorMap {

    /**
     * Имя статического метода создания окржения логгера по строке разметки
     */
    private static final String CREATE_METHOD_NAME = "create";
    /**
     * Статический метод создания окружения логгера по строке разметки
     */
    private static final Method CREATE_METHOD;

    /**
     * Дефолтное окружение для логгера
     */
    static final ColorMap DEFAULT_COLOR_MAP;

    static {
        Method createMethod = null;
        // Takes any declared method named "create"; if there are several, the last one returned
        // wins. It is invoked as a static method with one argument.
        for (Method method : ColorMap.class.getDeclaredMethods()) {
            if (CREATE_METHOD_NAME.equals(method.getName())) {
                method.setAccessible(true);
                createMethod = method;
            }
        }
        CREATE_METHOD = createMethod;
        // Must run after CREATE_METHOD is assigned. If no usable method exists, create throws and
        // class initialization fails.
        DEFAULT_COLOR_MAP = create(null);
    }

    /**
     * Создание окружения для логгера.
     * Вызывает через рефлексию метод {@link #CREATE_METHOD_NAME}, найденный при загрузке класса.
     *
     * @param expression строка настроек
     * @return объект окружения логгера
     * @see org.jboss.logmanager.formatters.ColorMap#create(String)
     */
    static ColorMap create(String expression) {
        if (CREATE_METHOD != null) {
            try {
                return (ColorMap) CREATE_METHOD.invoke(null, expression);
            } catch (Exception ignored) {
                // Do nothing.
            }
        }

        // Reached both when the method was not found and when invoking it threw.
        throw new UnsupportedOperationException(
                "Function '" + CREATE_METHOD_NAME + "' not supported");
    }
}
