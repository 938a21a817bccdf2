/*
 * Ties the per-application Log4j repository to the web application's lifecycle: startup registers
 * a hierarchy for the current context class loader, and shutdown drops it.
 */
package nl.calvonix.modules.contextlogging;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Log4jContextListener implements ServletContextListener {
    private static final Logger LOG = LoggerFactory.getLogger(Log4jContextListener.class);

    @Override
    public void contextDestroyed(ServletContextEvent contextEvent) {
        Log4jRepositorySelector.removeFromRepository();
    }

    @Override
    public void contextInitialized(ServletContextEvent contextEvent) {
        try {
            Log4jRepositorySelector.init(contextEvent.getServletContext());
        } catch (Exception ex) {
            LOG.error("Unable to initialize context", ex);
        }
    }
}
