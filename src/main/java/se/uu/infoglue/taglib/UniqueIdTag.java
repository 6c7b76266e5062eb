/*
 * JSP tag that skips its body and, when it ends, passes an identifier for the current component to
 * produceResult, built from the component id and its slot position. The position is the index of
 * the component's slot name in the parent's slot list, or noslot when there is no parent, slot
 * name, list or match.
 */
package se.uu.infoglue.taglib;

import java.util.List;

import javax.servlet.jsp.JspException;

import org.infoglue.deliver.applications.actions.InfoGlueComponent;
import org.infoglue.deliver.applications.databeans.Slot;
import org.infoglue.deliver.taglib.TemplateControllerTag;

public class UniqueIdTag extends TemplateControllerTag
{
    private static final long serialVersionUID = 1L;
    private final static String NO_SLOT_FOUND_ID = "noslot";
    
    @Override
    public int doStartTag() throws JspException
    {
        return SKIP_BODY;
    }
    
    @Override
    public int doEndTag() throws JspException
    {
        InfoGlueComponent component = getController().getComponentLogic().getInfoGlueComponent();
        // Component id 7 in the second slot gives component_7_1.
        String uniqueId = "component_" + component.getId() + "_" + findSlotPosition(component);
        produceResult(uniqueId);
        return EVAL_PAGE;
    }
    
    private String findSlotPosition(InfoGlueComponent component)
    {
        InfoGlueComponent parent = component.getParentComponent();
        String slotName = component.getSlotName();
        String slotId = NO_SLOT_FOUND_ID;
        if (parent != null && slotName != null)
        {
            List<Slot> slots = parent.getSlotList();
            if (slots != null)
            {
                int i = 0;
                for (Slot slot : slots) 
                {
                    // The loop does not stop at a match, so for slots a, b, a and name a the last
                    // index, 2, is used.
                    if (slotName.equals(slot.getId()))
                    {
                        slotId = "" + i;
                    }
                    i++;
                }
            }
        }
        return slotId;
    }
}
