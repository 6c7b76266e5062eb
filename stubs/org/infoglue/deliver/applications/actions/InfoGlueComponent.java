// Stand-in for InfoGlue (the host CMS, not served): a component placed on a page, a plain value object
package org.infoglue.deliver.applications.actions;

import java.util.List;

import org.infoglue.deliver.applications.databeans.Slot;

public class InfoGlueComponent {
    private final Integer id;
    private final String slotName;
    private final boolean isInherited;
    private final InfoGlueComponent parentComponent;
    private final List<Slot> slotList;

    public InfoGlueComponent(Integer id, String slotName, boolean isInherited, InfoGlueComponent parentComponent,
            List<Slot> slotList) {
        this.id = id;
        this.slotName = slotName;
        this.isInherited = isInherited;
        this.parentComponent = parentComponent;
        this.slotList = slotList;
    }

    public Integer getId() {
        return id;
    }

    public String getSlotName() {
        return slotName;
    }

    public boolean getIsInherited() {
        return isInherited;
    }

    public InfoGlueComponent getParentComponent() {
        return parentComponent;
    }

    public List<Slot> getSlotList() {
        return slotList;
    }

    /** The slot with the id, or null. */
    public Slot getSlot(String slotId) {
        for (Slot slot : slotList) {
            if (slot.getId().equals(slotId)) {
                return slot;
            }
        }
        return null;
    }
}
