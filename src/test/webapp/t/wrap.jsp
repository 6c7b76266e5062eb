<%@ include file="/h.jspf" %><uu:wrap context="test">
    first
      second<% if (request.getParameter("fail") != null) throw new IllegalStateException("boom"); %></uu:wrap>
