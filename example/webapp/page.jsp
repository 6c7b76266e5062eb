<%@ page contentType="text/html; charset=UTF-8" isELIgnored="true" %><%@ taglib prefix="uu" uri="http://www.uu.se/infoglue/taglib" %>
<%-- A page template: try ?siteNodeId=12, &languageId=2, &component=4, &user=jdoe --%>
<uu:title value="Exempelwebb"/><uu:meta name="description" content="Exempel"/><uu:js src="/site.js"/>
<uu:component>
  <uu:header>Sidans rubrik</uu:header><uu:header>Underrubrik</uu:header>
  <uu:title value="Sida" separator=" - "/>
  <p>Komponent: <uu:uniqueId/></p>
  <uu:localMenu rootNodeId="10" depthLimit="3"/>
  <uu:categoryTreeToHtml rootId="1" url="page.jsp" urlParameter="category"/>
  <p>Artikel: <%= se.uu.infoglue.util.InfoGlueUtil.getTemplateController(request).getContentAttribute(103, "Title", true) %></p>
  <p>Färg: <uu:config repositoryName="Example site" path="Configuration" property="color"/>,
     tema: <uu:extraProperty propertyName="siteTheme"/>, senast ändrad: <uu:lastModified/></p>
  <uu:akkaStatus id="online"/><p>AKKA online: <%= pageContext.getAttribute("online") %></p>
  <uu:pageResponsible id="responsible" email="anna.smith@uu.example"/><p>Ansvarig: <%= pageContext.getAttribute("responsible") %></p>
</uu:component>
<html><head><title><uu:title/></title><uu:meta/><uu:js/></head></html>
