/*
 * Resolves the Logback configuration resource from the web application's context path, for the
 * inherited listener logic to load; init does nothing.
 */
package nl.calvonix.modules.contextlogging;

import java.net.URL;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogbackContextListener extends AbstractLogbackContextListener {
    private static final Logger LOG = LoggerFactory.getLogger(LogbackContextListener.class);

    public void init(ServletContext servletContext) throws ServletException {
    }

    @Override
    public URL getLogbackConfigLocation(ServletContext servletContext) {
        String contextPath = servletContext.getContextPath();
        if (LOG.isDebugEnabled()) {
            LOG.debug("contextPath: " + contextPath);
        }

        // The root application's empty path maps to /ROOT-logback.xml, and /shop maps to
        // /shop-logback.xml; getResource returns null if the file is not on the classpath.
        if ("".equals(contextPath)) {
            contextPath = "/ROOT";
        }

        final String logbackFile = contextPath + "-logback.xml";
        if (LOG.isDebugEnabled()) {
            LOG.debug("Logback filename: " + logbackFile);
        }

        return LogbackContextListener.class.getResource(logbackFile);
    }
}
