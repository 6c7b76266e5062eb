// Stand-in for InfoGlue (the host CMS, not served): the interface its authorization modules implement
package org.infoglue.cms.security;

import java.util.List;
import java.util.Properties;

import org.infoglue.cms.entities.management.GroupVO;
import org.infoglue.cms.entities.management.RoleVO;
import org.infoglue.cms.entities.management.SystemUserVO;
import org.infoglue.cms.exception.SystemException;

public interface AuthorizationModule {
    void setExtraProperties(Properties properties);

    Properties getExtraProperties();

    void setTransactionObject(Object transactionObject);

    Object getTransactionObject();

    InfoGluePrincipal getAuthorizedInfoGluePrincipal(String userName) throws Exception;

    InfoGlueRole getAuthorizedInfoGlueRole(String roleName) throws Exception;

    InfoGlueGroup getAuthorizedInfoGlueGroup(String groupName) throws Exception;

    List getUsers() throws Exception;

    List getFilteredUsers(String firstName, String lastName, String userName, String email, String[] roleIds) throws Exception;

    List<InfoGluePrincipal> getFilteredUsers(Integer offset, Integer limit, String sortProperty, String direction,
            String searchString, boolean populateRolesAndGroups) throws Exception;

    List getRoles() throws Exception;

    List getGroups() throws Exception;

    List getRoleUsers(String roleName) throws Exception;

    List getGroupUsers(String groupName) throws Exception;

    boolean roleExists(String roleName) throws Exception;

    boolean groupExists(String groupName) throws Exception;

    boolean userExists(String userName) throws Exception;

    void createInfoGluePrincipal(SystemUserVO systemUserVO) throws Exception;

    void createInfoGlueRole(RoleVO roleVO) throws Exception;

    void createInfoGlueGroup(GroupVO groupVO) throws Exception;

    void deleteInfoGluePrincipal(String userName) throws Exception;

    void deleteInfoGlueRole(String roleName) throws Exception;

    void deleteInfoGlueGroup(String groupName) throws Exception;

    void updateInfoGluePrincipal(SystemUserVO systemUserVO, String[] roleNames, String[] groupNames) throws Exception;

    void updateInfoGluePrincipalPassword(String userName) throws Exception;

    void updateInfoGluePrincipalPassword(String userName, String oldPassword, String newPassword) throws Exception;

    void updateInfoGlueRole(RoleVO roleVO, String[] userNames) throws Exception;

    void changeInfoGluePrincipalUserName(String oldUserName, String newUserName) throws SystemException;

    Integer getUserCount(String searchString) throws Exception;

    Integer getRoleCount(String searchString) throws Exception;

    Integer getGroupCount(String searchString) throws Exception;

    Integer getRoleUserCount(String roleName, String searchString) throws Exception;

    Integer getRoleUserInvertedCount(String roleName, String searchString) throws Exception;

    Integer getGroupUserCount(String groupName, String searchString) throws Exception;

    Integer getGroupUserInvertedCount(String groupName, String searchString) throws Exception;

    List<InfoGluePrincipal> getRoleUsers(String roleName, Integer offset, Integer limit, String sortProperty,
            String direction, String searchString) throws Exception;

    List<InfoGluePrincipal> getRoleUsersInverted(String roleName, Integer offset, Integer limit, String sortProperty,
            String direction, String searchString) throws Exception;

    List<InfoGluePrincipal> getGroupUsers(String groupName, Integer offset, Integer limit, String sortProperty,
            String direction, String searchString) throws Exception;

    List<InfoGluePrincipal> getGroupUsersInverted(String groupName, Integer offset, Integer limit, String sortProperty,
            String direction, String searchString) throws Exception;
}
