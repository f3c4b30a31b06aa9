/*
 * Extends the JDK's AbstractPreferences with an Integer node type fixed at construction and
 * readable by callers; HibernatePreferences uses it to keep the user and system trees apart in
 * storage.
 */
package com.lorvitor.util.prefs;

import java.util.prefs.AbstractPreferences;

public abstract class EnhancedPreferences extends AbstractPreferences {
    protected Integer nodeType;
//---------------------------------------------------------------------------
    public EnhancedPreferences(AbstractPreferences parent, String name, Integer nodeType) {
        super(parent, name);

        this.nodeType = nodeType;
    }
//---------------------------------------------------------------------------
    public Integer getNodeType() {
        return nodeType;
    }
//---------------------------------------------------------------------------
}
