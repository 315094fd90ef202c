import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;

import ru.fenratix.eis.logging.LoggingInjection;
import ru.fenratix.eis.logging.impl.DefaultLoggingInjector;

/**
 * Пример: часть сервера приложений (имя приложения в JNDI) и вызывающего кода (собственная вставка)
 */
public class Example {

    /**
     * Собственная вставка примера для ключа {@code #r}: номер запроса
     */
    public static class RequestInjection implements LoggingInjection {

        @Override
        public String getKey() {
            return "request";
        }

        @Override
        public int estimateLength() {
            return 10;
        }

        @Override
        public String getMessage() {
            return "request-42 ";
        }
    }

    public static void main(String[] args) throws Exception {
        // Tomcat's in-memory naming stands in for the application server's JNDI
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.apache.naming.java.javaURLContextFactory");
        new InitialContext().createSubcontext("java:app").bind("AppName", args.length > 0 ? args[0] : "example");

        Logger logger = Logger.getLogger(Example.class.getName());
        logger.info("started");
        new DefaultLoggingInjector().addInjection(new RequestInjection());
        logger.warning("request handled");
    }
}
