/*
 * Gives each web application its own Log4j 1.x logger hierarchy, keyed by the thread context class
 * loader that was current when it was initialised. The first init call saves the existing
 * repository as the fallback and installs the single selector with LogManager. Each init call then
 * parses the classpath resource <contextPath>-log4j.xml into a fresh Hierarchy and stores it.
 * Log4j calls getLoggerRepository on lookups, and it returns the stored hierarchy for the calling
 * thread's loader or the fallback. removeFromRepository must run under the same context class
 * loader to drop the entry.
 */
package nl.calvonix.modules.contextlogging;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.RepositorySelector;
import org.apache.log4j.spi.RootLogger;
import org.apache.log4j.xml.DOMConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Log4j 1.x specific repository selector.
 * 
 */
public class Log4jRepositorySelector implements RepositorySelector {
    private static final Logger LOG = LoggerFactory.getLogger(Log4jRepositorySelector.class);
    /**
     * Checked and set under the class lock, so the fallback is captured and the selector installed
     * a single time.
     */
    private static boolean initialized = false;

    /**
     * Handed to LogManager as the guard; the selector can later be replaced only by a caller that
     * presents this same object.
     */
    private static Object guard = LogManager.getRootLogger();
    // getLoggerRepository reads it without the class lock, so the map guards itself.
    private static Map<ClassLoader, Hierarchy> repositories = Collections.synchronizedMap(new HashMap<ClassLoader, Hierarchy>());
    private static LoggerRepository defaultRepository;

    public synchronized static void init(ServletConfig servletConfig) throws ServletException {
        init(servletConfig.getServletContext());
    }

    public synchronized static void init(ServletContext servletContext) throws ServletException {
        if (!initialized) {
            defaultRepository = LogManager.getLoggerRepository();
            LogManager.setRepositorySelector(new Log4jRepositorySelector(), guard);
            initialized = true;
        }

        Hierarchy hierarchy = loadLog4JConfig(servletContext);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        repositories.put(loader, hierarchy);
    }

    public synchronized static void removeFromRepository() {
        repositories.remove(Thread.currentThread().getContextClassLoader());
    }

    private static Hierarchy loadLog4JConfig(ServletContext servletContext) throws ServletException {
        String contextPath = servletContext.getContextPath();
        if (LOG.isDebugEnabled()) {
            LOG.debug("contextPath: " + contextPath);
        }

        // The root application has an empty context path, so it reads /ROOT-log4j.xml, while /shop
        // reads /shop-log4j.xml.
        if ("".equals(contextPath)) {
            contextPath = "/ROOT";
        }

        final String log4jFile = contextPath + "-log4j.xml";
        if (LOG.isDebugEnabled()) {
            LOG.debug("Log4j Filename: " + log4jFile);
        }

        try (final InputStream log4JConfigStream = Log4jRepositorySelector.class.getResourceAsStream(log4jFile)) {
            final DOMConfigurator conf = new DOMConfigurator();
            // The root logger starts at DEBUG, and the configuration file can override that level.
            final Hierarchy hierarchy = new Hierarchy(new RootLogger(Level.DEBUG));
            conf.doConfigure(log4JConfigStream, hierarchy);
            return hierarchy;
        } catch (final Exception e) {
            throw new ServletException("Unable to find/parse log configuration file " + log4jFile, e);
        }
    }

    private Log4jRepositorySelector() {
    }

    @Override
    public LoggerRepository getLoggerRepository() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        LoggerRepository repository = repositories.get(loader);
        if (repository == null) {
            repository = defaultRepository;
        }

        return repository;
    }
}
