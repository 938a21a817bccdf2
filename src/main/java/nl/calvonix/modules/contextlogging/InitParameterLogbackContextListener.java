/*
 * Picks the Logback configuration resource for a web application from a context init parameter,
 * for the inherited listener logic to load. An absent or empty parameter falls back to logback.xml
 * at the classpath root.
 */
package nl.calvonix.modules.contextlogging;

import java.net.URL;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InitParameterLogbackContextListener extends AbstractLogbackContextListener {
    private static final Logger LOG = LoggerFactory.getLogger(InitParameterLogbackContextListener.class);
    public static final String INIT_PARAMETER_NAME = "logbackConfigurationFilePrefix";
    public static final String FILE_SUFFIX = "-logback.xml";

    @Override
    public URL getLogbackConfigLocation(final ServletContext servletContext) {
        final String initParameterValue = servletContext.getInitParameter(INIT_PARAMETER_NAME);

        final String filename;
        if (initParameterValue == null || initParameterValue.equals("")) {
            LOG.info("No init parameter for specific logback configuration file is set, will use 'logback.xml'");
            filename = "/logback.xml";
        } else {
            // A value of shop gives /shop-logback.xml; the leading slash makes getResource search
            // from the classpath root, and it returns null when no such resource exists.
            filename = "/" + initParameterValue + FILE_SUFFIX;
        }

        LOG.debug("filename: " + filename);
        return LogbackContextListener.class.getResource(filename);
    }
}
