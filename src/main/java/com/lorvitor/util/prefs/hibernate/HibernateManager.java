/*
 * Declares how callers obtain a Hibernate session factory and open sessions, either plainly or
 * over a JDBC connection they supply.
 */
package com.lorvitor.util.prefs.hibernate;

import java.sql.Connection;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

public interface HibernateManager {
    SessionFactory getSessionFactory() throws HibernateException;
    
	Session openSession() throws HibernateException;

    /**
     * Every method here may throw HibernateException, so callers must handle it.
     */
    Session openSession(Connection connection) throws HibernateException;
}
