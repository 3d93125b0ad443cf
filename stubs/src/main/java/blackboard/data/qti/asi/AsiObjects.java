// Stand-in for the host's QTI tree utility: builds an assessment tree from stored objects (each holding one
// node and the id of its container) and flattens a tree back into objects, containers before their contents.
package blackboard.data.qti.asi;

import blackboard.data.BbAttributes;
import blackboard.data.BbObject;
import blackboard.data.qti.asi.assessment.Assessment;
import blackboard.data.qti.asi.item.Item;
import blackboard.data.qti.asi.section.Section;
import blackboard.data.qti.asi.section.SectionElement;
import blackboard.persist.Id;
import blackboard.persist.XmlContainer;
import blackboard.persist.XmlId;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AsiObjects
{
    /** The attribute holding a node's child elements. */
    public static final String ELEMENTS = "Elements";
    private static final String WRAPPER = "AsiWrapper";

    private AsiObjects()
    {
    }

    /** The list kept under the attribute, made empty on first use. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> listOf(BbAttributes attributes, String name)
    {
        List<T> list = (List<T>) attributes.getObject(name);
        if (list == null)
        {
            list = new ArrayList<>();
            attributes.setObject(name, list);
        }
        return list;
    }

    /** The assessment tree of the objects: each node goes under the node of its container id. */
    public static Assessment treeify(AsiObject[] objects)
    {
        Map<Id, BbObject> nodes = new HashMap<>();
        for (AsiObject obj : objects)
        {
            BbObject node = obj.getData() instanceof BbObject ? (BbObject) obj.getData() : newNode(obj.getMetadata().getBbmdAsiType());
            node.getBbAttributes().setObject(ELEMENTS, null);
            node.getBbAttributes().setBbObject(WRAPPER, obj);
            obj.setData(node);
            nodes.put(obj.getId(), node);
        }
        Assessment root = null;
        for (AsiObject obj : objects)
        {
            BbObject node = nodes.get(obj.getId());
            BbObject container = nodes.get(obj.getContainerId());
            if (container instanceof Assessment && node instanceof SectionElement)
            {
                ((Assessment) container).addAssessmentElement((SectionElement) node);
            }
            else if (container instanceof Section && node instanceof SectionElement)
            {
                ((Section) container).addSectionElement((SectionElement) node);
            }
            else if (container == null && root == null && node instanceof Assessment)
            {
                root = (Assessment) node;
            }
        }
        if (root == null)
        {
            throw new IllegalArgumentException("None of the QTI objects is a top-level assessment");
        }
        return root;
    }

    /**
     * The tree's nodes as objects, the assessment first and each container before its contents. Each object gets
     * the course id, its container's id (the assessment gets containerId) and a copy of its node without children;
     * a node without a wrapper gets a new one, and a wrapper without an id a package-local id.
     */
    public static AsiObject[] flatten(Assessment assessment, Id courseId, Id containerId)
    {
        AsiObject root = assessment.getAsiWrapper() != null ? assessment.getAsiWrapper() : createAsiWrapper(assessment, courseId);
        List<AsiObject> result = new ArrayList<>();
        flatten(assessment, courseId, containerId, root.getMetadata().getBbmdAssessmentType(), result);
        return result.toArray(new AsiObject[0]);
    }

    private static void flatten(BbObject node, Id courseId, Id containerId, AsiMetadata.BbmdAssessmentType type,
            List<AsiObject> result)
    {
        AsiObject wrapper = (AsiObject) node.getBbAttributes().getBbObject(WRAPPER);
        if (wrapper == null)
        {
            wrapper = newWrapper(node, courseId, type);
            node.getBbAttributes().setBbObject(WRAPPER, wrapper);
        }
        if (!wrapper.getId().isSet())
        {
            wrapper.setId(new XmlId(XmlContainer.getDefaultInstance(), AsiObject.DATA_TYPE, "asi" + (result.size() + 1)));
        }
        if (wrapper.getMetadata().getBbmdAssessmentType() == null)
        {
            wrapper.getMetadata().setBbmdAssessmentType(type);
        }
        wrapper.setCourseId(courseId);
        wrapper.setContainerId(containerId);
        wrapper.setData(detach(node));
        result.add(wrapper);
        for (SectionElement child : AsiObjects.<SectionElement>listOf(node.getBbAttributes(), ELEMENTS))
        {
            flatten(child, courseId, wrapper.getId(), type, result);
        }
    }

    /** A new wrapper for an assessment read without one. */
    public static AsiObject createAsiWrapper(Assessment assessment, Id courseId)
    {
        AsiObject wrapper = newWrapper(assessment, courseId, null);
        assessment.setAsiWrapper(wrapper);
        return wrapper;
    }

    private static AsiObject newWrapper(BbObject node, Id courseId, AsiMetadata.BbmdAssessmentType type)
    {
        AsiObject wrapper = new AsiObject();
        wrapper.setCourseId(courseId);
        wrapper.getMetadata().setBbmdAsiType(node instanceof Assessment ? AsiMetadata.BbmdAsiType.ASSESSMENT
                : node instanceof Section ? AsiMetadata.BbmdAsiType.SECTION : AsiMetadata.BbmdAsiType.ITEM);
        wrapper.getMetadata().setBbmdAssessmentType(type);
        return wrapper;
    }

    private static BbObject newNode(AsiMetadata.BbmdAsiType type)
    {
        return type == AsiMetadata.BbmdAsiType.ASSESSMENT ? new Assessment()
                : type == AsiMetadata.BbmdAsiType.SECTION ? new Section() : new Item();
    }

    /** A copy of the node without its children and wrapper: what a stored object holds. */
    public static Object detach(Object node)
    {
        if (!(node instanceof BbObject))
        {
            return node;
        }
        try
        {
            Constructor<?> constructor = node.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            BbObject copy = (BbObject) constructor.newInstance();
            copy.getBbAttributes().getValues().putAll(((BbObject) node).getBbAttributes().getValues());
            copy.getBbAttributes().setObject(ELEMENTS, null);
            copy.getBbAttributes().setObject(WRAPPER, null);
            return copy;
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException("Cannot copy a " + node.getClass().getName(), e);
        }
    }
}
