/*
 * Renders a nested HTML list menu below the page given by `rootNodeId`. `createSortedTree` builds
 * a tree of `WebPage`s. Every non-hidden child is listed, but only children on the path to the
 * current page are expanded, and only while the depth stays below `depthLimit`. `createMenuHtml`
 * then walks that tree depth first and writes one `ul` per non-empty child list. The entry for the
 * current site node is marked active, and the result is produced in `doEndTag` while the tag body
 * is skipped.
 */
package se.uu.infoglue.taglib;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

import org.infoglue.deliver.applications.databeans.WebPage;
import org.infoglue.deliver.taglib.TemplateControllerTag;

import se.uu.infoglue.util.Tree;

/**
 * 
 * Creates a tree structured menu according to parameters rootNodeId and
 * depthLimit.
 * 
 */
public class LocalMenuTag extends TemplateControllerTag {

	private static final String ACTIVE_CLASS = "active";

	/**
	 * The nesting depth is appended, giving classes such as `menuLevel0` and `menuLevel1`.
	 */
	private static final String MENU_LEVEL_CLASS_PREFIX = "menuLevel";

	private static final long serialVersionUID = 1L;

	private static final String TAG_NAME = "localMenu";

	private Integer rootNodeId;

	private Integer depthLimit;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int doStartTag() throws JspException {

		// We write the result in doEndTag(), and don't include the body part.
		return SKIP_BODY;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int doEndTag() throws JspException {
		StringBuffer menuBuffer = new StringBuffer();

		final boolean checkForCurrentSelection = true;
		WebPage rootPage = getController().getPage(rootNodeId, -1, -1, true,
				checkForCurrentSelection);

		// If the root page cannot be found, the empty buffer is produced.
		if (rootPage != null) {
			Tree<WebPage> menuTree = createSortedTree(rootPage, 0);

			if (menuTree != null) {
				// Rendering starts at depth 0, so the outermost list gets `menuLevel0`.
				createMenuHtml(menuTree, menuBuffer, getController()
						.getSiteNodeId(), 0);
			}
		}

		produceResult(menuBuffer);

		return EVAL_PAGE;
	}

	private Tree<WebPage> createSortedTree(WebPage page, int currentDepth)
			throws JspTagException {
		Tree<WebPage> currentTree = new Tree<WebPage>(page);

		// With `depthLimit` 2, children are listed for the root and for depth-1 nodes, and depth-2
		// nodes appear without children. With 0, the root has no children and nothing is written.
		if (currentDepth < depthLimit) {
			final List<WebPage> children = getController().getChildPages(
					page.getSiteNodeId());

			for (WebPage webPage : children) {
				if (!webPage.getIsHidden()) {
					Tree<WebPage> childTree = null;
					final boolean isItselfOrParent = getController()
							.getIsParentToCurrent(webPage.getSiteNodeId());

					// Only branches leading to the current page are expanded; their siblings stay
					// collapsed.
					if (isItselfOrParent) {
						childTree = createSortedTree(webPage, currentDepth + 1);
					}

					// A child that is not expanded becomes a leaf holding just its page.
					if (childTree == null) {
						childTree = new Tree<WebPage>(webPage);
					}

					currentTree.addChild(childTree);
				}
			}
		}

		return currentTree;
	}

	StringBuffer createMenuHtml(Tree<WebPage> menuTree,
			StringBuffer menuBuffer, int currentSiteNodeId, int currentDepth)
			throws JspTagException {
		List<Tree<WebPage>> children = menuTree.getChildren();

		// A leaf writes nothing, so no empty `ul` appears.
		if (children.size() > 0) {
			menuBuffer.append("\n<ul class=\"" + MENU_LEVEL_CLASS_PREFIX
					+ currentDepth + "\">\n");
			for (Tree<WebPage> subTree : children) {
				WebPage webPage = subTree.getData();

				final boolean isSelected = webPage.getSiteNodeId().equals(
						currentSiteNodeId);

				String cssClass = "";

				if (isSelected) {
					// Only an exact match is marked; ancestors of the current page get no class.
					cssClass = "class=\"" + ACTIVE_CLASS + "\"";
				}

				menuBuffer.append("<li " + cssClass + " >");

				final String fixedUrl = webPage.getUrl();
				// Both the URL and the title are escaped for a double-quoted attribute.
				// `String.valueOf` turns a null title into the text `null`.
				menuBuffer.append("<a href=\"" + MetaTag.escapeAttribute(fixedUrl) + "\">"
						+ MetaTag.escapeAttribute(String.valueOf(getPageTitle(webPage))) + "</a>");

				// The child list is nested inside this `li` before it is closed.
				createMenuHtml(subTree, menuBuffer, currentSiteNodeId,
						currentDepth + 1);

				menuBuffer.append("</li>\n");
			}
			menuBuffer.append("</ul>\n");
		}

		return menuBuffer;
	}

	static String getPageTitle(WebPage webPage) {
		return webPage.getNavigationTitle();
	}

	private String getPageAttribute(WebPage page, String attribute) {
		try {
			// Returns null when the controller throws `JspTagException`.
			return getController().getContentAttribute(
					page.getMetaInfoContentId(), attribute, true);
		} catch (JspTagException e) {
			return null;
		}
	}

	// ==================== Properties ====================

	public void setRootNodeId(String rootNodeId) throws JspException {
		// Converted through `evaluateInteger` before it is stored.
		this.rootNodeId = evaluateInteger(TAG_NAME, "rootNodeId", rootNodeId);
	}

	public void setDepthLimit(String depthLimit) throws JspException {
		this.depthLimit = evaluateInteger(TAG_NAME, "depthLimit", depthLimit);
	}

}
