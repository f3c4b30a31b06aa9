/*
 * Supplies the system and user root preferences nodes plus configuration properties, from which
 * HibernatePreferences reads its HibernateManager class name.
 */
package com.lorvitor.util.prefs;

import java.util.Properties;
import java.util.prefs.Preferences;

public interface PreferencesProvider {
    Preferences getSystemRoot();
//---------------------------------------------------------------------------
    Preferences getUserRoot();
//---------------------------------------------------------------------------
    Properties getProperties();
//---------------------------------------------------------------------------
}
