/*
 * Reconfigures logback when a web application starts, from a configuration URL that a subclass
 * finds for the servlet context, and stops logback when the application ends. A null URL leaves
 * the current setup untouched. Otherwise the shared logger context is reset and then loaded from
 * that URL, and contextDestroyed stops that same context.
 */
package nl.calvonix.modules.contextlogging;

import java.net.URL;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

/**
 * Configures logback from the file that a subclass locates for the web application.
 */
public abstract class AbstractLogbackContextListener implements ServletContextListener {
    private static final Logger LOG = LoggerFactory.getLogger(AbstractLogbackContextListener.class);

    public abstract URL getLogbackConfigLocation(ServletContext servletContext);

    @Override
    public void contextInitialized(ServletContextEvent contextEvent) {
        final URL location = getLogbackConfigLocation(contextEvent.getServletContext());
        if (location == null) {
            LOG.warn("No logback configuration file found, logback is left as it is");
            return;
        }

        // The cast only works while logback is the SLF4J binding; with any other binding it throws
        // ClassCastException.
        final LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        // Reset runs before the file is read, so the file's settings replace the old appenders and
        // loggers instead of adding to them.
        loggerContext.reset();
        final JoranConfigurator configurator = new JoranConfigurator();
        configurator.setContext(loggerContext);
        // Errors are only logged, so a bad file does not stop the web application from starting.
        try {
            configurator.doConfigure(location);
            LOG.info("Logback configured from " + location);
        } catch (JoranException ex) {
            LOG.error("Unable to configure logback from " + location, ex);
        }
    }

    @Override
    public void contextDestroyed(ServletContextEvent contextEvent) {
        ((LoggerContext) LoggerFactory.getILoggerFactory()).stop();
    }
}
