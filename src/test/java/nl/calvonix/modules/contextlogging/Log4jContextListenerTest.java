/*
 * Checks per-application log4j setup by starting Log4jContextListener in an embedded Jetty context
 * and comparing the repositories LogManager returns under different context class loaders.
 * repositoryFor swaps the thread's context class loader for one lookup and then puts it back, so
 * lookups for several loaders can be compared from one thread. The first test expects the app's
 * repository to differ from the default while the app runs, and to be the default again after
 * stop. The second only expects a context with no file to start.
 */
package nl.calvonix.modules.contextlogging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.spi.LoggerRepository;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

/**
 * Each context gets a class loader of its own, which Jetty makes the thread's context class loader
 * while it calls the listener, so the static selector keeps these apps apart from other tests.
 */
public class Log4jContextListenerTest {
    /**
     * Returns the handler, not the server; callers reach the server through getServer() when they
     * stop it.
     */
    private static ServletContextHandler startContext(final String contextPath) throws Exception {
        final ServletContextHandler handler = new ServletContextHandler();
        handler.setContextPath(contextPath);
        // The URLClassLoader has no URLs and delegates to the test's loader, so it adds no classes
        // but is a distinct loader for the selector to key on.
        handler.setClassLoader(new URLClassLoader(new URL[0], Log4jContextListenerTest.class.getClassLoader()));
        handler.addEventListener(new Log4jContextListener());
        // A server with no connector opens no port.
        final Server server = new Server();
        server.setHandler(handler);
        server.start();
        return handler;
    }

    private static LoggerRepository repositoryFor(final ClassLoader loader) {
        final Thread thread = Thread.currentThread();
        final ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(loader);
        try {
            return LogManager.getLoggerRepository();
        } finally {
            // Restoring in finally keeps the test thread on its original loader even if the lookup
            // throws.
            thread.setContextClassLoader(previous);
        }
    }

    @Test
    public void appGetsItsHierarchyUntilItStops() throws Exception {
        final ServletContextHandler handler = startContext("/shop");
        final LoggerRepository defaultRepository = repositoryFor(getClass().getClassLoader());
        final LoggerRepository appRepository = repositoryFor(handler.getClassLoader());
        assertEquals(Level.ERROR, appRepository.getRootLogger().getLevel());
        assertNotSame(defaultRepository, appRepository);

        handler.getServer().stop();
        // The same loader must map back to the default repository once the context stops, so
        // nothing stays registered for it.
        assertSame(defaultRepository, repositoryFor(handler.getClassLoader()));
    }

    @Test
    public void contextWithMissingFileStillStarts() throws Exception {
        final ServletContextHandler handler = startContext("/missing");
        assertTrue(handler.isStarted());
        handler.getServer().stop();
    }
}
