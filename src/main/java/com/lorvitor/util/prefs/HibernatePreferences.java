/*
 * Stores a java.util.prefs tree in a database through Hibernate: each preferences node maps to a
 * Node row and each key/value pair to a Property row tied to that row's id. Constructing an
 * instance first loads the HibernateManager implementation named in the provider's properties,
 * then finds or inserts the matching Node row, which every SPI method uses as its key. Each SPI
 * call opens its own session, commits any change before returning and closes the session in a
 * finally block. The node type passed down from the root keeps user and system trees apart in both
 * row lookup and child listing.
 */
package com.lorvitor.util.prefs;

import com.lorvitor.util.prefs.hibernate.HibernateManager;
import com.lorvitor.util.prefs.impl.PreferencesProviderImpl;
import com.lorvitor.util.prefs.om.Node;
import com.lorvitor.util.prefs.om.Property;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

import net.sf.hibernate.Criteria;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;
import net.sf.hibernate.expression.Expression;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.picocontainer.MutablePicoContainer;
import org.picocontainer.defaults.DefaultPicoContainer;

/**
 * This is AbstractPreferences implementation. This class extends
 * AbstractPreferences to store Key/Value chains in the database
 * during Hibernate Framework.
 *
 */
public class HibernatePreferences extends EnhancedPreferences {
    private static final Log log = LogFactory.getLog(HibernatePreferences.class);
//---------------------------------------------------------------------------
    private HibernateManager hibernateManager;
    /**
     * Database row for this preferences node, assigned once by createNode during construction; its
     * id keys every property query and is what child nodes store as their parentId.
     */
    private Node node;
//---------------------------------------------------------------------------
    /**
     * Create instance of preferences to represent the root node: SYSTEM or USER
     * @param nodeType
     * can be one of
     * - EnhancedPreferencesFactory.USER_NODE
     * - EnhancedPreferencesFactory.SYSTEM_NODE
     */
    public HibernatePreferences(Integer nodeType) {
        // A root has no parent and an empty name, so AbstractPreferences gives it the absolute
        // path "/" and createNode inserts it without setting a parent id.
        this(null, "", nodeType);
    }//HibernatePreferences
//---------------------------------------------------------------------------
    public HibernatePreferences(AbstractPreferences parent, String name,
        Integer nodeType) {
        // The manager must exist before createNode runs, because createNode opens its session
        // through it; createNode also needs absolutePath() and name(), which the super constructor
        // has already fixed.
        super(parent, name, nodeType);

        initHibernateManager();
        createNode();
    }//HibernatePreferences
//---------------------------------------------------------------------------
    protected Node getNode() {
        // Children call this on their parent while they are being constructed, so the parent's row
        // must already be loaded, which the parent's own constructor guarantees.
        return node;
    }
//---------------------------------------------------------------------------
    private void initHibernateManager() {
        // Each instance builds its own container and provider, so reading the properties and
        // instantiating the manager happen once per node object.
        MutablePicoContainer pico = new DefaultPicoContainer();

        pico.registerComponentImplementation(
            PreferencesProvider.class,
            PreferencesProviderImpl.class);

        PreferencesProvider prefsProvider =
            (PreferencesProvider) pico.getComponentInstance(
            PreferencesProvider.class);

        Properties props = prefsProvider.getProperties();

        try {
            // The property names a HibernateManager implementation class; if it is missing,
            // Class.forName receives null and throws, and that or any load or instantiation
            // failure is caught below.
            Class hibernateManagerImplClass = Class.forName(
                    props.getProperty("ehprefs.hibernate.manager.impl"));

            pico.registerComponentImplementation(
                HibernateManager.class, hibernateManagerImplClass);

            hibernateManager = (HibernateManager) pico.getComponentInstance(
                    HibernateManager.class);
        } catch (Exception e) {
            // All failures end in the same InternalError, so a node cannot be constructed without
            // a manager.
            throw new InternalError(
                "Can't get HibernateManager. " +
                "Check " + EnhancedPreferencesFactory.EH_PREFS_PROPERTIES +
                " file, please");
        }//try
    }//initHibernateManager
//---------------------------------------------------------------------------
    private void createNode() {
        Session session = null;

        try {
            // A fresh session is opened for this call and closed in the finally block, so nothing
            // is held between calls.
            session = hibernateManager.openSession();

            Criteria criteria = session.createCriteria(Node.class);
            // A row is identified by absolute path, name and type together; for example the user
            // child "a" under the root matches path "/a", name "a" and type 1, while the system
            // node with the same path has type 0 and is a separate row.
            criteria.add(Expression.eq("absolutePath", absolutePath()));
            criteria.add(Expression.eq("name", name()));
            criteria.add(Expression.eq("type", getNodeType()));

            List nodes = criteria.list();

            // No match means first use of this path: the row is inserted and committed in its own
            // transaction before the constructor returns.
            if (nodes.size() == 0) {
                log.trace("Node does not exist. It'll be created.");

                Transaction transaction = session.beginTransaction();

                node = new Node();
                node.setAbsolutePath(absolutePath());
                node.setName(name());
                node.setType(getNodeType());

                // Both dates come from the same Calendar instant, so a new row starts with equal
                // creation and modified dates.
                Calendar calendar = Calendar.getInstance();
                node.setCreationDate(calendar.getTime());
                node.setModifiedDate(calendar.getTime());

                // For every node but the root, parent() is cast to HibernatePreferences and the id
                // of its already loaded row is stored as this row's parentId.
                if (parent() != null) {
                    HibernatePreferences hprefs = (HibernatePreferences) parent();
                    node.setParentId(hprefs.getNode().getId());
                }

                session.save(node);

                transaction.commit();
            } else {
                // When several rows match, the first one the query returns is used and only a
                // warning is logged.
                if (nodes.size() > 1) {
                    log.warn("Detected too many nodes.");
                }

                node = (Node) nodes.get(0);
            }
        } catch (HibernateException e) {
            // Lookup or insert failures stop construction, so no instance exists with node unset.
            throw new IllegalStateException("Can't load or create node " + absolutePath(), e);
        } finally {
            // Closing runs on success and failure alike; a failed close is only logged, so it
            // never replaces the result or the exception thrown above.
            try {
                if (session != null) {
                    session.close();
                }
            } catch (HibernateException e) {
                log.fatal(
                    "Can't close Hibernate Session. " +
                    "This exception mustn't be occurred. " +
                    "Please, check database connection",
                    e
                    );
            }//try
         }//try
    }//createNode
//---------------------------------------------------------------------------
    protected void putSpi(String key, String value) {
        Session session = null;

        try {
            session = hibernateManager.openSession();

            // The lookup and the write share one transaction, committed after the property is
            // saved.
            Transaction transaction = session.beginTransaction();

            Criteria criteria = session.createCriteria(Property.class);
            criteria.add(Expression.eq("nodeId", getNode().getId()));
            criteria.add(Expression.eq("key", key));

            List result = criteria.list();

            // Update or insert: a key not yet stored under this node gets a new Property carrying
            // node id, key and creation date, while an existing key reuses the loaded row (the
            // first one if several match); value and modified date are set in both cases.
            Property property = new Property();
            Date modifiedDate = Calendar.getInstance().getTime();

            if (result.size() == 0) {
                property.setNodeId(getNode().getId());
                property.setKey(key);
                property.setCreationDate(modifiedDate);
            } else {
                property = (Property) result.get(0);
            }

            property.setValue(value);
            property.setModifiedDate(modifiedDate);

            session.save(property);
            transaction.commit();
        } catch (HibernateException e) {
            // A HibernateException is printed and not rethrown, so the caller's put returns
            // normally either way.
            e.printStackTrace();
        } finally {
            try {
                if (session != null) {
                    session.close();
                }
            } catch (HibernateException e) {
                log.fatal(
                    "Can't close Hibernate Session. " +
                    "This exception mustn't be occurred. " +
                    "Please, check database connection",
                    e
                    );
            }//try
         }//try
    }//putSpi
//---------------------------------------------------------------------------
    protected String getSpi(String key) {
        // null is the result both for a missing key and for a failed query;
        // AbstractPreferences.get then returns the caller's default.
        String value = null;
        Session session = null;

        try {
            session = hibernateManager.openSession();

            // This read opens no transaction; the HQL selects only the value for this node's id
            // and the key, and with several matching rows the first value returned wins.
            Query query = session.createQuery(
                    "select property.value from  " +
                    " com.lorvitor.util.prefs.om.Property property " +
                    "where property.nodeId = :nodeId and property.key = :propertyKey");

            query.setLong("nodeId", getNode().getId());
            query.setString("propertyKey", key);

            List result = query.list();

            if (result.size() != 0) {
                value = (String) result.get(0);
            }
        } catch (HibernateException e) {
            e.printStackTrace();
        } finally {
            try {
                if (session != null) {
                    session.close();
                }
            } catch (HibernateException e) {
                log.fatal(
                    "Can't close Hibernate Session. " +
                    "This exception mustn't be occurred. " +
                    "Please, check database connection",
                    e
                    );
            }//try
         }//try

        return value;
    }//getSpi
//---------------------------------------------------------------------------
    protected void removeSpi(String key) {
        Session session = null;

        try {
            session = hibernateManager.openSession();

            Transaction transaction = session.beginTransaction();

            Criteria criteria = session.createCriteria(Property.class);
            criteria.add(Expression.eq("key", key));
            criteria.add(Expression.eq("nodeId", getNode().getId()));

            List result = criteria.list();

            // Deletes only when exactly one row matches; with none, or with several, the
            // transaction still commits with nothing removed.
            if (result.size() == 1) {
                Property property = (Property) result.get(0);

                session.delete(property);
            }

            transaction.commit();
        } catch (HibernateException e) {
            e.printStackTrace();
        } finally {
            try {
                if (session != null) {
                    session.close();
                }
            } catch (HibernateException e) {
                log.fatal(
                    "Can't close Hibernate Session. " +
                    "This exception mustn't be occurred. " +
                    "Please, check database connection",
                    e
                    );
            }//try
         }//try
    }//removeSpi
//---------------------------------------------------------------------------
    protected void removeNodeSpi() throws BackingStoreException {
        Session session = null;

        try {
            session = hibernateManager.openSession();
            Transaction transaction = session.beginTransaction();

            // Only this node's row is deleted here; AbstractPreferences.removeNode reaches
            // descendants first by calling this method on each of them.
            session.delete(getNode());

            transaction.commit();
        } catch (HibernateException e) {
            // Unlike put, get and remove, failures here reach the caller as a
            // BackingStoreException wrapping the Hibernate error.
            throw new BackingStoreException(e);
        } finally {
            try {
                if (session != null) {
                    session.close();
                }
            } catch (HibernateException e) {
                log.fatal(
                    "Can't close Hibernate Session. " +
                    "This exception mustn't be occurred. " +
                    "Please, check database connection",
                    e
                    );
            }//try
         }//try
    }//removeNodeSpi
//---------------------------------------------------------------------------
    protected String[] keysSpi() throws BackingStoreException {
        ArrayList list = new ArrayList();

        Session session = null;

        try {
            session = hibernateManager.openSession();

            Query query = session.createQuery(
                    "select property.key from  " +
                    " com.lorvitor.util.prefs.om.Property property " +
                    "where property.nodeId = :nodeId");

            query.setLong("nodeId", getNode().getId());

            // Keys are read by node id alone; a node without properties yields an empty list and
            // so an empty array below.
            list.addAll(query.list());
        } catch (HibernateException e) {
            throw new BackingStoreException(e);
        } finally {
            try {
                if (session != null) {
                    session.close();
                }
            } catch (HibernateException e) {
                log.fatal(
                    "Can't close Hibernate Session. " +
                    "This exception mustn't be occurred. " +
                    "Please, check database connection",
                    e
                    );
            }//try
         }//try

        String[] keys = new String[list.size()];
        list.toArray(keys);

        return keys;
    }//keysSpi
//---------------------------------------------------------------------------
    protected String[] childrenNamesSpi() throws BackingStoreException {
        ArrayList list = new ArrayList();

        Session session = null;

        try {
            session = hibernateManager.openSession();

            // Children are the rows whose parentId is this node's id and whose type matches, so a
            // user node never lists system rows; AbstractPreferences.childrenNames adds the names
            // of children already cached in memory.
            Query query = session.createQuery(
                    "select node.name from  " +
                    " com.lorvitor.util.prefs.om.Node node " +
                    "where node.parentId = :parentId and node.type = :nodeType");

            query.setLong("parentId", getNode().getId());
            query.setInteger("nodeType", getNodeType().intValue());

            list.addAll(query.list());
        } catch (HibernateException e) {
            throw new BackingStoreException(e);
        } finally {
            try {
                if (session != null) {
                    session.close();
                }
            } catch (HibernateException e) {
                log.fatal(
                    "Can't close Hibernate Session. " +
                    "This exception mustn't be occurred. " +
                    "Please, check database connection",
                    e
                    );
            }//try
         }//try

        String[] names = new String[list.size()];
        list.toArray(names);

        return names;
    }//childrenNamesSpi
//---------------------------------------------------------------------------
    protected AbstractPreferences childSpi(String name) {
        // The child inherits this node's type, and its constructor finds or inserts its row at
        // once, so a child created through node(name) is stored without waiting for a flush.
        return new HibernatePreferences(this, name, getNodeType());
    }//childSpi
//---------------------------------------------------------------------------
    protected void syncSpi() throws BackingStoreException {
        // Each put and remove commits its own transaction, so sync delegates to flushSpi, whose
        // body is empty, and no further database work is done.
        flushSpi();
    }//syncSpi
//---------------------------------------------------------------------------
    protected void flushSpi() throws BackingStoreException {
    }//flushSpi
//---------------------------------------------------------------------------
}
