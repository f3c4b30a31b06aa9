/*
 * Exercises the database-backed preferences end to end through the standard Preferences calls,
 * covering values, keys, child nodes, user and system trees, export and import. Each result is
 * checked by reading it back through a new EnhancedPreferencesFactory or straight from the
 * Property rows with a Hibernate session. Every test works below the TEST node, which clean
 * removes from both trees before each test. Two tests swap the thread's context class loader so
 * the settings file reads as chosen text, and they restore it in finally.
 */
package com.lorvitor.util.prefs;

import static org.junit.Assert.*;

import com.lorvitor.util.prefs.impl.HibernateManagerImpl;
import com.lorvitor.util.prefs.om.Property;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.expression.Expression;

import org.junit.Before;
import org.junit.Test;

/**
 * Runs through java.util.prefs with the factory selected by its system property (see pom.xml).
 */
public class HibernatePreferencesTest {
    /**
     * Child node under both roots that holds all test data, so removing it clears what earlier
     * tests left.
     */
    private static final String TEST = "ehprefs-test";
//---------------------------------------------------------------------------
    /**
     * Works like the real manager until a test tells it that the database is down.
     */
    public static class FailingManager extends HibernateManagerImpl {
        /**
         * Static so a test can switch it for every FailingManager at once, including instances the
         * preferences code creates itself.
         */
        static boolean failing;

        /**
         * Only the no-argument openSession fails; openSession(Connection) and getSessionFactory
         * still reach the database.
         */
        public Session openSession() throws HibernateException {
            if (failing) {
                throw new HibernateException("database is down");
            }

            return super.openSession();
        }
    }//FailingManager
//---------------------------------------------------------------------------
    private static void useSettings(ClassLoader loader, String settings) {
        final byte[] text = settings.getBytes();

        Thread.currentThread().setContextClassLoader(new ClassLoader(loader) {
            // Answers every resource name with a new stream over the same text, so each read of
            // the settings file gets the whole text from the start; class loading still goes to
            // the wrapped loader.
            public InputStream getResourceAsStream(String name) {
                return new ByteArrayInputStream(text);
            }
        });
    }//useSettings
//---------------------------------------------------------------------------
    @Before
    public void clean() throws Exception {
        // node() creates the node if it is missing, so removeNode works whether or not an earlier
        // test left it behind.
        Preferences.userRoot().node(TEST).removeNode();
        Preferences.systemRoot().node(TEST).removeNode();
    }
//---------------------------------------------------------------------------
    private Property loadProperty(HibernatePreferences prefs, String key) throws Exception {
        // A separate session from a new manager, sharing the static factory, so the row is read as
        // stored rather than through the preferences objects.
        Session session = new HibernateManagerImpl().openSession();

        try {
            List result = session.createCriteria(Property.class)
                .add(Expression.eq("nodeId", prefs.getNode().getId()))
                .add(Expression.eq("key", key))
                .list();

            // Exactly one row per node and key is expected; a duplicate row left by an overwrite
            // would fail here.
            assertEquals(1, result.size());
            return (Property) result.get(0);
        } finally {
            session.close();
        }//try
    }//loadProperty
//---------------------------------------------------------------------------
    @Test
    public void rootsAreDatabaseBackedAndKeptPerFactory() {
        HibernatePreferences user = (HibernatePreferences) Preferences.userRoot();
        HibernatePreferences system = (HibernatePreferences) Preferences.systemRoot();

        assertEquals(EnhancedPreferencesFactory.USER_NODE, user.getNodeType());
        assertEquals(EnhancedPreferencesFactory.SYSTEM_NODE, system.getNodeType());
        assertNotNull(user.getNode().getId());
        // Repeated calls give the same root object, while the user and system roots are separate
        // node rows.
        assertSame(user, Preferences.userRoot());
        assertNotEquals(user.getNode().getId(), system.getNode().getId());
    }
//---------------------------------------------------------------------------
    @Test
    public void storedValuesAreReadByANewFactory() {
        Preferences prefs = Preferences.userRoot().node(TEST + "/app");
        prefs.put("name", "ehprefs");
        prefs.putInt("width", 800);
        prefs.putBoolean("visible", true);

        // A new factory holds its own roots, so the values below must come from the database, not
        // from the first factory's node objects.
        Preferences again = new EnhancedPreferencesFactory().userRoot().node(TEST + "/app");
        assertNotSame(prefs, again);
        assertEquals("ehprefs", again.get("name", null));
        assertEquals(800, again.getInt("width", 0));
        assertTrue(again.getBoolean("visible", false));
        assertEquals("none", again.get("missing", "none"));
    }
//---------------------------------------------------------------------------
    @Test
    public void overwriteUpdatesTheSameRow() throws Exception {
        HibernatePreferences prefs = (HibernatePreferences) Preferences.userRoot().node(TEST);
        prefs.put("color", "red");
        Property first = loadProperty(prefs, "color");

        // The pause lets the second modified date differ even where the stored date has coarse
        // resolution.
        Thread.sleep(20);
        prefs.put("color", "blue");
        Property second = loadProperty(prefs, "color");

        // Same id and creation date show the row was updated in place, not deleted and inserted
        // again.
        assertEquals(first.getId(), second.getId());
        assertEquals(first.getCreationDate(), second.getCreationDate());
        assertTrue(second.getModifiedDate().after(first.getModifiedDate()));
        assertEquals("blue", second.getValue());
        assertEquals("blue", new EnhancedPreferencesFactory().userRoot().node(TEST).get("color", null));
    }
//---------------------------------------------------------------------------
    @Test
    public void keysAreListedAndRemoved() throws Exception {
        Preferences prefs = Preferences.userRoot().node(TEST);
        prefs.put("a", "1");
        prefs.put("b", "2");
        prefs.remove("a");
        // Removing a key that was never stored is expected to pass without an error.
        prefs.remove("never-stored");

        assertEquals(Arrays.asList(new String[] {"b"}), Arrays.asList(prefs.keys()));
        assertNull(new EnhancedPreferencesFactory().userRoot().node(TEST).get("a", null));
    }
//---------------------------------------------------------------------------
    @Test
    public void childrenAreCreatedListedAndRemovedWithTheirSubtree() throws Exception {
        Preferences test = Preferences.userRoot().node(TEST);
        // node("a/b/c") creates a and b on the way, so TEST gets one direct child from it.
        test.node("a/b/c").put("deep", "1");
        test.node("d");

        Preferences fresh = new EnhancedPreferencesFactory().userRoot();
        List children = Arrays.asList(fresh.node(TEST).childrenNames());
        // Only direct children are listed: a and d, not b or c.
        assertEquals(2, children.size());
        assertTrue(children.containsAll(Arrays.asList(new String[] {"a", "d"})));
        assertTrue(fresh.nodeExists(TEST + "/a/b/c"));
        assertFalse(fresh.nodeExists(TEST + "/x"));

        // Removing a is expected to delete b and c and the deep property with it.
        test.node("a").removeNode();

        fresh = new EnhancedPreferencesFactory().userRoot();
        assertFalse(fresh.nodeExists(TEST + "/a"));
        assertEquals(Arrays.asList(new String[] {"d"}), Arrays.asList(fresh.node(TEST).childrenNames()));
        // node() makes the path again, and a null value shows no old property surfaces under it;
        // clean removes the recreated nodes before the next test.
        assertNull(fresh.node(TEST + "/a/b/c").get("deep", null));
    }
//---------------------------------------------------------------------------
    @Test
    public void userAndSystemTreesStayApart() throws Exception {
        Preferences.userRoot().node(TEST + "/same").put("key", "user");
        Preferences.systemRoot().node(TEST + "/same").put("key", "system");
        Preferences.systemRoot().node(TEST + "/systemOnly");

        EnhancedPreferencesFactory factory = new EnhancedPreferencesFactory();
        assertEquals("user", factory.userRoot().node(TEST + "/same").get("key", null));
        assertEquals("system", factory.systemRoot().node(TEST + "/same").get("key", null));
        // A node that exists only in the system tree must stay invisible from the user root at the
        // same path.
        assertFalse(factory.userRoot().nodeExists(TEST + "/systemOnly"));
    }
//---------------------------------------------------------------------------
    @Test
    public void flushAndSyncSucceed() throws Exception {
        Preferences prefs = Preferences.userRoot().node(TEST);
        prefs.put("k", "v");
        prefs.flush();
        prefs.sync();
        assertEquals("v", prefs.get("k", null));
    }
//---------------------------------------------------------------------------
    @Test
    public void subtreeIsExportedAndImportedThroughTheStore() throws Exception {
        Preferences prefs = Preferences.userRoot().node(TEST + "/export");
        prefs.put("top", "1");
        prefs.node("child").put("inner", "2");

        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        prefs.exportSubtree(xml);
        // The subtree is removed between export and import, so the later reads can only pass if
        // import writes it back to the store.
        prefs.removeNode();
        assertFalse(Preferences.userRoot().nodeExists(TEST + "/export"));

        // The XML names the user tree, so importPreferences writes into Preferences.userRoot(),
        // the database-backed root.
        Preferences.importPreferences(new ByteArrayInputStream(xml.toByteArray()));

        Preferences fresh = new EnhancedPreferencesFactory().userRoot().node(TEST + "/export");
        assertEquals("1", fresh.get("top", null));
        assertEquals("2", fresh.node("child").get("inner", null));
    }
//---------------------------------------------------------------------------
    @Test
    public void managerSessionsReachTheStoredRows() throws Exception {
        HibernatePreferences prefs = (HibernatePreferences) Preferences.userRoot().node(TEST);
        prefs.put("direct", "yes");
        HibernateManagerImpl manager = new HibernateManagerImpl();

        // Two managers return the same SessionFactory because it lives in a static field.
        assertSame(manager.getSessionFactory(), new HibernateManagerImpl().getSessionFactory());
        assertEquals("yes", loadProperty(prefs, "direct").getValue());

        // A plain JDBC connection to the URL from the hibernate.connection.url system property,
        // with user sa and an empty password, handed to the session so openSession(Connection) is
        // covered.
        Connection connection = DriverManager.getConnection(
            System.getProperty("hibernate.connection.url"), "sa", "");
        Session session = manager.openSession(connection);

        try {
            List values = session.createQuery("select p.value from " +
                "com.lorvitor.util.prefs.om.Property p where p.nodeId = :nodeId")
                .setLong("nodeId", prefs.getNode().getId().longValue())
                .list();
            assertEquals(Arrays.asList(new String[] {"yes"}), values);
            // The session works on the supplied connection rather than one of its own.
            assertSame(connection, session.connection());
        } finally {
            session.close();
            connection.close();
        }//try
    }
//---------------------------------------------------------------------------
    @Test
    public void wrongManagerSettingEndsInInternalError() {
        // Three cases: no manager setting at all, a class name that does not exist, and a class
        // that is not a HibernateManager; each is expected to end in an InternalError.
        final String[] settings = {"", "ehprefs.hibernate.manager.impl=no.such.Manager",
            "ehprefs.hibernate.manager.impl=java.lang.String"};
        ClassLoader loader = Thread.currentThread().getContextClassLoader();

        for (int i = 0; i < settings.length; i++) {
            useSettings(loader, settings[i]);

            try {
                new EnhancedPreferencesFactory().userRoot();
                fail("No error for '" + settings[i] + "'");
            } catch (InternalError e) {
                assertTrue(e.getMessage().startsWith("Can't get HibernateManager"));
            } finally {
                // Restored on each pass so the next useSettings wraps the real loader, not the
                // previous test loader.
                Thread.currentThread().setContextClassLoader(loader);
            }//try
        }//for
    }
//---------------------------------------------------------------------------
    @Test
    public void databaseErrorsReachTheCaller() throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // Selects FailingManager so failures can be switched on after the TEST node has been
        // loaded.
        useSettings(loader, "ehprefs.hibernate.manager.impl=" + FailingManager.class.getName());

        try {
            HibernatePreferences prefs = (HibernatePreferences) Preferences.userRoot().node(TEST);
            FailingManager.failing = true;

            try {
                // A new child needs a session to load or create its row, and the failed session is
                // expected to come back as an IllegalStateException with the HibernateException as
                // cause.
                Preferences.userRoot().node(TEST + "/lost");
                fail("No error for a node that could not be loaded or created");
            } catch (IllegalStateException e) {
                assertTrue(e.getCause() instanceof HibernateException);
            }//try

            try {
                // Calls the store step directly, so the failure comes from deleting the node row
                // and surfaces as this method's BackingStoreException.
                prefs.removeNodeSpi();
                fail("No error for a node row that could not be deleted");
            } catch (BackingStoreException e) {
                assertTrue(e.getCause() instanceof HibernateException);
            }//try
        } finally {
            // Reset before restoring the loader, so no later test gets failing sessions.
            FailingManager.failing = false;
            Thread.currentThread().setContextClassLoader(loader);
        }//try
    }
//---------------------------------------------------------------------------
}
