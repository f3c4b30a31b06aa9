package com.lorvitor.util.prefs.om;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

public class Property implements Serializable, Cloneable {
    private Long id;
    private Long nodeId;
    private String key;
    private String value;
    private Date creationDate;
    private Date modifiedDate;

    public Property() {
    }
	
    /**
     * @return Returns the creationDate.
     */
    public Date getCreationDate() {
        return creationDate;
    }

    /**
     * @return Returns the id.
     */
    public Long getId() {
        return id;
    }

    /**
     * @return Returns the key.
     */
    public String getKey() {
        return key;
    }

    /**
     * @return Returns the modifiedDate.
     */
    public Date getModifiedDate() {
        return modifiedDate;
    }

    /**
     * @return Returns the nodeId.
     */
    public Long getNodeId() {
        return nodeId;
    }

    /**
     * @return Returns the value.
     */
    public String getValue() {
        return value;
    }

    /**
     * @param theCreationDate The creationDate to set.
     */
    public void setCreationDate(Date theCreationDate) {
        creationDate = theCreationDate;
    }

    /**
     * @param theId The id to set.
     */
    public void setId(Long theId) {
        id = theId;
    }

    /**
     * @param theKey The key to set.
     */
    public void setKey(String theKey) {
        key = theKey;
    }

    /**
     * @param theModifiedDate The modifiedDate to set.
     */
    public void setModifiedDate(Date theModifiedDate) {
        modifiedDate = theModifiedDate;
    }

    /**
     * @param theNodeId The nodeId to set.
     */
    public void setNodeId(Long theNodeId) {
        nodeId = theNodeId;
    }

    /**
     * @param theValue The value to set.
     */
    public void setValue(String theValue) {
        value = theValue;
    }
	
    /**
     * Clone Property
     * @return Property
     * @throws CloneNotSupportedException
     * @see java.lang.Object#clone()
     */
    public Object clone() throws CloneNotSupportedException {
        Property returnObj = new Property();
		
        // Copied field by field without super.clone(), so the declared CloneNotSupportedException
        // is never raised here. Null fields stay null.
        if(id != null) {
            returnObj.setId(new Long(id.longValue()));
        }
		
        if(nodeId != null) {
            returnObj.setNodeId(new Long(nodeId.longValue()));
        }
		
        if(key != null) {
            returnObj.setKey(new String(key));
        }
		
        if(value != null) {
            returnObj.setValue(new String(value));
        }
		
        if(creationDate != null) {
            // Date is mutable, so each copy holds its own instance and later changes do not leak
            // between them.
            returnObj.setCreationDate((Date)creationDate.clone());
        }
		
        if(modifiedDate != null) {
            returnObj.setModifiedDate((Date)modifiedDate.clone());
        }
		
        return returnObj;
    }
	
    /**
     * Compare Object
     * @param obj
     * @return boolean
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        boolean ret = false;
		
        // Equality rests on nodeId and key only. id, value and the dates are ignored, so two
        // entries for the same key under one node match even when their values differ. A null obj
        // yields false.
        if(obj instanceof Property) {
            Property targetObj = (Property)obj;
            if(Objects.equals(targetObj.getNodeId(), this.nodeId) && Objects.equals(targetObj.getKey(), this.key)) {
                ret = true;
            }
        }
		
        return ret;
    }
	
    /**
     * Hash code built from the same fields as equals
     * @return int
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        return Objects.hash(nodeId, key);
    }

}
