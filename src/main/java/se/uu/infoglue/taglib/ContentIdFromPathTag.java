/*
 * Looks up a content path inside a named repository and passes the content's id to the page
 * through produceResult. Both attributes must be set before the end tag, and the body is never
 * evaluated. Any failure during the lookup yields null instead of a page error.
 */
package se.uu.infoglue.taglib;

import javax.servlet.jsp.JspException;

import org.infoglue.cms.entities.management.RepositoryVO;
import org.infoglue.deliver.controllers.kernel.impl.simple.ContentDeliveryController;
import org.infoglue.deliver.controllers.kernel.impl.simple.RepositoryDeliveryController;
import org.infoglue.deliver.taglib.TemplateControllerTag;

public class ContentIdFromPathTag extends TemplateControllerTag {
    private static final long serialVersionUID = -1933104807851254971L;

    private String path;
    private String repositoryName;

    @Override
    public int doStartTag() throws JspException {
        return SKIP_BODY;
    }

    @Override
    public int doEndTag() throws JspException {
        if (path == null) {
            throw new JspException("Path must not be null.");
        }
        if (repositoryName == null) {
            throw new JspException("Repository must not be null.");
        }
        Integer contentId = null;
        // Every exception leaves contentId null, so the page receives null instead of an id. This
        // includes a repository name that finds nothing.
        try {
            contentId = getContentId();
        } catch (Exception e) {
            // Not critical; return null
        }
        produceResult(contentId);
        return EVAL_PAGE;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRepositoryName(String repositoryName) {
        this.repositoryName = repositoryName;
    }

    public String getRepositoryName() {
        return repositoryName;
    }

    public String getPath() {
        return path;
    }

    private int getContentId() throws Exception {
        // The repository is looked up by name first because the content lookup needs its numeric
        // id. Both lookups use the controller's database, and the content lookup also uses the
        // current principal.
        RepositoryVO repository = RepositoryDeliveryController.getRepositoryDeliveryController().getRepositoryVOWithName(getRepositoryName(), getController().getDatabase());
        int repoId = repository.getId();
        return ContentDeliveryController.getContentDeliveryController().getContentWithPath(repoId, getPath(), getController().getPrincipal(), getController().getDatabase()).getId();
    }
}
