package ru.fenratix.eis.logging;

import java.lang.reflect.Method;

import org.jboss.logmanager.formatters.ColorMap;
import org.jboss.logmanager.formatters.FormatStep;
import org.jboss.logmanager.formatters.MultistepFormatter;

import ru.fenratix.eis.logging.impl.DefaultLoggingInjector;

/**
 * Форматер для разметки сообщений лога, с возможностью добавления собственных параметров разметки.
 * Собственные параметры задаются в строке разметки, а их значения подключаются при регистрации форматера
 * и при появлении новых параметров.<br>
 * Собственные параметры для вставки должны передаваться через интерфейс {@link LoggingInjection}.
 * Он позволяет вставлять произвольные данные в исходящий лог.
 *
 * @see LoggingFormatter
 * @see DefaultLoggingInjector
 */
public class CustomPatternFormatter extends MultistepFormatter implements LoggingFormatter {

    /**
     * Значение для параметров, для которых не определен ключ
     */
    private static final String DEFAULT_KEY = "default";
    /**
     * Имя метода определения ключа параметра
     */
    private static final String KEY_METHOD_NAME = "getKey";
    /**
     * Паттерн разметки
     */
    private volatile String pattern;
    /**
     * Цветовая схема для разметки
     */
    private volatile ColorMap colors;

    /**
     * Создание экземпляра форматера
     */
    public CustomPatternFormatter() {
        // No steps are built here, so this instance is not registered with the injector until
        // setPattern is called.
        this.colors = LegacyColorMap.DEFAULT_COLOR_MAP;
    }

    /**
     * Создание экземпляра форматера
     *
     * @param pattern паттерн разметки
     */
    public CustomPatternFormatter(final String pattern) {
        super(CustomFormatStringParser.getSteps(pattern, LegacyColorMap.DEFAULT_COLOR_MAP));
        this.colors = LegacyColorMap.DEFAULT_COLOR_MAP;
        this.pattern = pattern;
        // super(steps) bypasses the overridden setSteps, so register here as setSteps would.
        DefaultLoggingInjector.registerFormatter(this);
    }

    /**
     * Создание экземпляра форматера
     *
     * @param pattern паттерн разметки
     * @param colors  цветовая схема для разметки
     */
    public CustomPatternFormatter(final String pattern, final String colors) {
        final ColorMap colorMap = LegacyColorMap.create(colors);
        this.colors = colorMap;
        this.pattern = pattern;
        // Goes through the overridden setSteps, so this instance is registered with
        // DefaultLoggingInjector and receives the cached injections.
        this.setSteps(CustomFormatStringParser.getSteps(pattern, colorMap));
    }

    /**
     * Получение паттерна разметки
     *
     * @return паттерн разметки
     */
    public String getPattern() {
        return pattern;
    }

    /**
     * Определение паттерна разметки
     *
     * @param pattern паттерн разметки
     */
    public void setPattern(final String pattern) {
        if (pattern == null) {
            this.setSteps(null);
        } else {
            // Steps are rebuilt with the current color map. The pattern field is updated only
            // after that call returns.
            this.setSteps(CustomFormatStringParser.getSteps(pattern, this.colors));
        }
        this.pattern = pattern;
    }

    /**
     * Получение цветовой схемы для разметки
     *
     * @return цветовая схема для разметки
     */
    public String getColors() {
        return colors.toString();
    }

    /**
     * Определение цветовой схемы для разметки
     *
     * @param colors цветовая схема для разметки
     */
    public void setColors(final String colors) {
        final ColorMap colorMap = LegacyColorMap.create(colors);
        this.colors = colorMap;
        // Steps depend on both pattern and colors, so a color change rebuilds them when a pattern
        // is already set.
        if (this.pattern != null) {
            this.setSteps(CustomFormatStringParser.getSteps(this.pattern, colorMap));
        }
    }

    @Override
    public void setSteps(FormatStep[] steps) {
        super.setSteps(steps);
        // Every new step array holds new InjectedStep objects without injections, so
        // re-registering refills them with all cached injections. The formatter set holds this
        // instance only once.
        DefaultLoggingInjector.registerFormatter(this);
    }

    @Override
    public void addInjections(Iterable<LoggingInjection> injections) {
        if (injections != null) {
            for (FormatStep step : getSteps()) {
                if (step instanceof InjectedStep) {
                    InjectedStep injectedStep = (InjectedStep) step;
                    char key = injectedStep.getKey();
                    for (LoggingInjection injection : injections) {
                        String injectionKey = null;
                        // The key is read through a public method named getKey. If the call fails
                        // or returns null, the key "default" is used.
                        for (Method method : injection.getClass().getMethods()) {
                            if (!method.getName().equals(KEY_METHOD_NAME)) {
                                continue;
                            }

                            try {
                                injectionKey = (String) method.invoke(injection);
                            } catch (Exception ignored) {
                                // Do nothing
                            }
                            break;
                        }

                        if (injectionKey == null) {
                            injectionKey = DEFAULT_KEY;
                        }

                        // Only the first character is compared, so the key "module" fills a #m
                        // step, and an empty key throws here. The break gives each step at most
                        // one injection per call, the first match in iteration order.
                        if (key == injectionKey.charAt(0)) {
                            injectedStep.addInjection(injection);
                            break;
                        }
                    }
                }
            }
        }
    }
}
