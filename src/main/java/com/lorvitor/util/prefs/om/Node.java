package com.lorvitor.util.prefs.om;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class Node implements Serializable, Cloneable {
    private Long id;
    private Long parentId;
    private String absolutePath;
    private String name;
    private Integer type;
    private Date creationDate;
    private Date modifiedDate;
    /**
     * Starts as an empty set rather than null, so callers can add entries without a null check.
     */
    private Set properties = new HashSet();

    public Node() {
    }
	
    /**
     * @return Returns the absolutePath.
     */
    public String getAbsolutePath() {
        return absolutePath;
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
     * @return Returns the modifiedDate.
     */
    public Date getModifiedDate() {
        return modifiedDate;
    }

    /**
     * @return Returns the name.
     */
    public String getName() {
        return name;
    }

    /**
     * @return Returns the parentId.
     */
    public Long getParentId() {
        return parentId;
    }

    /**
     * @return Returns the type.
     */
    public Integer getType() {
        return type;
    }
    
    /**
     * @return Returns the properties.
     */
    public Set getProperties() {
        return properties;
    }
	
    /**
     * @param theProperties The properties to set.
     */
    public void setProperties(Set theProperties) {
        properties = theProperties;
    }
    
    /**
     * @param theAbsolutePath The absolutePath to set.
     */
    public void setAbsolutePath(String theAbsolutePath) {
        absolutePath = theAbsolutePath;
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
     * @param theModifiedDate The modifiedDate to set.
     */
    public void setModifiedDate(Date theModifiedDate) {
        modifiedDate = theModifiedDate;
    }

    /**
     * @param theName The name to set.
     */
    public void setName(String theName) {
        name = theName;
    }

    /**
     * @param theParentId The parentId to set.
     */
    public void setParentId(Long theParentId) {
        parentId = theParentId;
    }

    /**
     * @param theType The type to set.
     */
    public void setType(Integer theType) {
        type = theType;
    }
	
    /**
     * Clone Node
     * @return Node
     * @throws CloneNotSupportedException
     * @see java.lang.Object#clone()
     */
    public Object clone() throws CloneNotSupportedException {
        // Built field by field rather than through super.clone(), so nothing here actually throws
        // CloneNotSupportedException. The properties set is not copied, so the copy keeps its own
        // empty set. Null fields stay null in the copy.
        Node returnObj = new Node();
		
        if(id != null) {
            returnObj.setId(new Long(id.longValue()));
        }
		
        if(parentId != null) {
            returnObj.setParentId(new Long(parentId.longValue()));
        }
		
        if(absolutePath != null) {
            returnObj.setAbsolutePath(new String(absolutePath));
        }
		
        if(name != null) {
            returnObj.setName(new String(name));
        }
		
        if(type != null) {
            returnObj.setType(new Integer(type.intValue()));
        }
		
        if(creationDate != null) {
            // Date is mutable, so the copy gets its own instance. Changing a date on one node
            // leaves the other unchanged.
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
		
        // Identity is the absolutePath plus name pair. id, parentId, type and the dates are
        // ignored, so a node without an id can equal a stored one. A null obj fails instanceof and
        // yields false.
        if(obj instanceof Node) {
            Node targetObj = (Node)obj;
            if(Objects.equals(targetObj.getAbsolutePath(), this.absolutePath) && Objects.equals(targetObj.getName(), this.name)) {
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
        return Objects.hash(absolutePath, name);
    }

}
