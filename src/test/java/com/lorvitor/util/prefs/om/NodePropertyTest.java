/*
 * Checks clone and equals of the Node and Property mapping classes: clones copy plain fields but
 * get their own Date objects, and equality rests on path and name for Node and on node id and key
 * for Property.
 */
package com.lorvitor.util.prefs.om;

import static org.junit.Assert.*;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class NodePropertyTest {
//---------------------------------------------------------------------------
    @Test
    public void nodeCloneCopiesFieldsWithOwnDatesAndEqualsByPathAndName() throws Exception {
        Node node = new Node();
        node.setId(new Long(7));
        node.setAbsolutePath("/a/b");
        node.setName("b");
        node.setType(new Integer(1));
        node.setCreationDate(new Date(1000));
        node.getProperties().add(new Property());

        Node copy = (Node) node.clone();
        assertEquals(new Long(7), copy.getId());
        assertNull(copy.getParentId());
        assertNull(copy.getModifiedDate());
        assertEquals(new Integer(1), copy.getType());
        // The original holds one property, so the clone is expected to start with an empty
        // collection of its own.
        assertTrue(copy.getProperties().isEmpty());

        // Changing the copy's date must leave the original's date unchanged.
        copy.getCreationDate().setTime(2000);
        assertEquals(1000, node.getCreationDate().getTime());

        // Id and type are left out of equality, so the copy still equals the original after both
        // change.
        copy.setId(null);
        copy.setType(new Integer(0));
        assertTrue(node.equals(copy));
        // A null path on one side makes the nodes unequal.
        copy.setAbsolutePath(null);
        assertFalse(node.equals(copy));
        copy.setAbsolutePath("/a/b");
        copy.setName("c");
        assertFalse(node.equals(copy));
        assertFalse(node.equals(null));
    }
//---------------------------------------------------------------------------
    @Test
    public void propertyCloneCopiesFieldsWithOwnDatesAndEqualsByNodeAndKey() throws Exception {
        Property property = new Property();
        property.setNodeId(new Long(3));
        property.setKey("k");
        property.setValue("v");
        property.setModifiedDate(new Date(1000));

        Property copy = (Property) property.clone();
        assertEquals("v", copy.getValue());
        assertNull(copy.getId());

        copy.getModifiedDate().setTime(2000);
        assertEquals(1000, property.getModifiedDate().getTime());

        copy.setValue("other");
        copy.setId(new Long(9));
        assertTrue(property.equals(copy));
        // hashCode must agree with equals: the two equal properties collapse to one set entry
        // despite different ids and values.
        Set set = new HashSet();
        set.add(property);
        set.add(copy);
        assertEquals(1, set.size());
        copy.setNodeId(new Long(4));
        assertFalse(property.equals(copy));
        // A null node id on one side, like a different one, makes them unequal.
        copy.setNodeId(null);
        assertFalse(property.equals(copy));
        assertFalse(property.equals("k"));
    }
//---------------------------------------------------------------------------
}
