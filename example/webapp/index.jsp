<%@ page contentType="text/html; charset=UTF-8" isELIgnored="true" %><%@ taglib prefix="uu" uri="http://www.uu.se/infoglue/taglib" %>
<html><head><title>UU InfoGlue tags</title></head><body>
<h1>String and page tags</h1>
<uu:wrap context="index">
  <p>Length of "Uppsala": <uu:stringLength string="Uppsala"/></p>
  <p>"Uppsala" contains "sal": <uu:stringContains string="Uppsala" contains="sal"/></p>
  <uu:stringSplit id="parts" string="a, b, c" separator=",\s*"/><p>Split: <%= java.util.Arrays.toString((String[]) pageContext.getAttribute("parts")) %></p>
  <p>Substring: <uu:stringSubString string="Uppsala universitet" beginIndex="8"/></p>
  <uu:parseDate id="date" date="Tue, 16 Jan 2007 11:10:29 GMT"/><p>Parsed date: <%= pageContext.getAttribute("date") %></p>
  <uu:findAndReplace text="Room 101 and 202" regex="(\d+)" matchVar="match" replacementVar="replacement" resultVar="result"><% pageContext.setAttribute("replacement", "#" + pageContext.getAttribute("match")); %></uu:findAndReplace>
  <p>Find and replace: <%= pageContext.getAttribute("result") %></p>
  <p>Query: <uu:queryParser/></p>
  <uu:pager totalItems="95" itemsPerPage="10" offsetParamName="offset"/>
</uu:wrap>
</body></html>
