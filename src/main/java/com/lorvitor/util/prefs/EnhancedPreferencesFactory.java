/*
 * Plugs into java.util.prefs as a PreferencesFactory whose system and user roots both come from a
 * PreferencesProvider. The constructor registers PreferencesProviderImpl for that interface in a
 * private PicoContainer, and each systemRoot or userRoot call asks the container for the provider
 * and returns the root it supplies.
 */
package com.lorvitor.util.prefs;

import com.lorvitor.util.prefs.impl.PreferencesProviderImpl;

import java.util.prefs.Preferences;
import java.util.prefs.PreferencesFactory;

import org.picocontainer.MutablePicoContainer;
import org.picocontainer.defaults.DefaultPicoContainer;

public final class EnhancedPreferencesFactory implements PreferencesFactory {
    public static final String EH_PREFS_PROPERTIES = "ehprefs.properties";
    /**
     * USER_NODE is 1 and SYSTEM_NODE is 0; HibernatePreferences stores the chosen value as each
     * node row's type and filters both row lookup and child listings by it, so the user and system
     * trees stay separate.
     */
    public static final Integer USER_NODE = new Integer(1);
    public static final Integer SYSTEM_NODE = new Integer(0);
//---------------------------------------------------------------------------
    private MutablePicoContainer pico;
//---------------------------------------------------------------------------
    public EnhancedPreferencesFactory() {
        pico = new DefaultPicoContainer();

        pico.registerComponentImplementation(
            PreferencesProvider.class,
            PreferencesProviderImpl.class);
    }
//---------------------------------------------------------------------------
    private PreferencesProvider getProvider() {
        return (PreferencesProvider) pico.getComponentInstance(
            PreferencesProvider.class);
    }//getProvider
//---------------------------------------------------------------------------
    public Preferences systemRoot() {
        return getProvider().getSystemRoot();
    }
//---------------------------------------------------------------------------
    public Preferences userRoot() {
        return getProvider().getUserRoot();
    }
//---------------------------------------------------------------------------
}
