/*
 * Runs LogbackContextListener and InitParameterLogbackContextListener inside an embedded Jetty
 * context and checks which configuration file each one loaded for a given context path or init
 * parameter. The shared logback context is reset before each test, so a "file" property left by an
 * earlier test cannot produce a false match. fileUsed starts the server, reads the property and
 * always stops the server, even when the read fails.
 */
package nl.calvonix.modules.contextlogging;

import static org.junit.Assert.assertEquals;

import java.util.EventListener;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Before;
import org.junit.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.LoggerContext;

/**
 * Starts each listener in a Jetty context, as the container calls it, and reads which test file
 * configured logback from the context property "file" that each file sets.
 */
public class LogbackContextListenerTest {
    /**
     * This is the same logback context that the listeners reset and configure, so the property a
     * file sets can be read here.
     */
    private final LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();

    @Before
    public void clearLogback() {
        loggerContext.reset();
    }

    private String fileUsed(final String contextPath, final String prefix, final EventListener listener)
            throws Exception {
        final ServletContextHandler handler = new ServletContextHandler();
        handler.setContextPath(contextPath);
        if (prefix != null) {
            handler.setInitParameter(InitParameterLogbackContextListener.INIT_PARAMETER_NAME, prefix);
        }
        handler.addEventListener(listener);
        // A server with no connector opens no port.
        final Server server = new Server();
        server.setHandler(handler);
        server.start();
        try {
            // The property is read while the server is running, before contextDestroyed stops the
            // logger context.
            return loggerContext.getProperty("file");
        } finally {
            server.stop();
        }
    }

    @Test
    public void contextPathPicksItsFile() throws Exception {
        assertEquals("shop", fileUsed("/shop", null, new LogbackContextListener()));
        assertEquals("ROOT", fileUsed("/", null, new LogbackContextListener()));
    }

    @Test
    public void contextWithoutFileLeavesLogbackAsItWas() throws Exception {
        loggerContext.putProperty("file", "before");
        // "before" can only survive if the listener skipped the reset, which contextInitialized
        // does only when the location is null.
        assertEquals("before", fileUsed("/nofile", null, new LogbackContextListener()));
    }

    @Test
    public void initParameterPicksItsFile() throws Exception {
        assertEquals("ROOT", fileUsed("/shop", "ROOT", new InitParameterLogbackContextListener()));
        // An empty init parameter is expected to give the file whose "file" property is "logback".
        assertEquals("logback", fileUsed("/shop", "", new InitParameterLogbackContextListener()));
    }
}
