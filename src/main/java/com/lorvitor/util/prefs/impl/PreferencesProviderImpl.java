package com.lorvitor.util.prefs.impl;

import com.lorvitor.util.prefs.EnhancedPreferencesFactory;
import com.lorvitor.util.prefs.HibernatePreferences;
import com.lorvitor.util.prefs.PreferencesProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.prefs.Preferences;

/**
 * Holds one root of each kind, created on first use and handed back on each later call.
 * Settings are read from ehprefs.properties on the classpath.
 */
public class PreferencesProviderImpl implements PreferencesProvider {
    private Preferences systemRoot;
    private Preferences userRoot;
//---------------------------------------------------------------------------
    public PreferencesProviderImpl() {
    }
//---------------------------------------------------------------------------
    public synchronized Preferences getSystemRoot() {
        if (systemRoot == null) {
            systemRoot = new HibernatePreferences(EnhancedPreferencesFactory.SYSTEM_NODE);
        }

        return systemRoot;
    }//getSystemRoot
//---------------------------------------------------------------------------
    public synchronized Preferences getUserRoot() {
        if (userRoot == null) {
            userRoot = new HibernatePreferences(EnhancedPreferencesFactory.USER_NODE);
        }

        return userRoot;
    }//getUserRoot
//---------------------------------------------------------------------------
    public Properties getProperties() {
        Properties props = new Properties();

        // A missing file leaves the settings empty; the caller reports it.
        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(
                EnhancedPreferencesFactory.EH_PREFS_PROPERTIES);

        if (in != null) {
            try {
                props.load(in);
                in.close();
            } catch (IOException e) {
                throw new IllegalStateException("Can't read " +
                    EnhancedPreferencesFactory.EH_PREFS_PROPERTIES + ": " + e);
            }//try
        }

        return props;
    }//getProperties
//---------------------------------------------------------------------------
}
