/*
 * Builds one SessionFactory lazily for the Node and Property mappings and hands out Hibernate
 * sessions from it, either with their own connection or on a connection the caller supplies. The
 * factory is kept in a static field under the class lock, so every instance and subclass shares it
 * and the mapping is built only once per class loader.
 */
package com.lorvitor.util.prefs.impl;

import com.lorvitor.util.prefs.hibernate.HibernateManager;
import com.lorvitor.util.prefs.om.Node;
import com.lorvitor.util.prefs.om.Property;

import java.sql.Connection;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.cfg.Configuration;

/**
 * A manager is made for every node, so all of them share one SessionFactory. Its database
 * settings come from hibernate.properties or from system properties.
 */
public class HibernateManagerImpl implements HibernateManager {
    /**
     * Null until the first getSessionFactory call and never reset afterwards.
     */
    private static SessionFactory sessionFactory;
//---------------------------------------------------------------------------
    public HibernateManagerImpl() {
    }
//---------------------------------------------------------------------------
    public SessionFactory getSessionFactory() throws HibernateException {
        // Locking on the class, not the instance, keeps two managers from building two factories
        // at once.
        synchronized (HibernateManagerImpl.class) {
            if (sessionFactory == null) {
                sessionFactory = new Configuration()
                    .addClass(Node.class)
                    .addClass(Property.class)
                    .buildSessionFactory();
            }

            return sessionFactory;
        }//synchronized
    }//getSessionFactory
//---------------------------------------------------------------------------
    public Session openSession() throws HibernateException {
        return getSessionFactory().openSession();
    }
//---------------------------------------------------------------------------
    public Session openSession(Connection connection) throws HibernateException {
        return getSessionFactory().openSession(connection);
    }
//---------------------------------------------------------------------------
}
