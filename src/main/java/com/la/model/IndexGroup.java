/*
 * Serializable holder for three GroupModel lists: unreviewed, user and recommended. Each list is
 * reachable both as a public field and through a getter and setter. The accessors only read or
 * replace the reference, so a list stays null until something sets it.
 */
package com.la.model;

import java.io.Serializable;
import java.util.List;

public class IndexGroup implements Serializable
{
    
    /**
     * 未审核的群
     */
    public List<GroupModel> unreviewedGroups;

    public List<GroupModel> userGroups;

    /**
     * 推荐的群
     */
    public List<GroupModel> recommendedGroups;

    public List<GroupModel> getUnreviewedGroups()
    {
        return unreviewedGroups;
    }

    public void setUnreviewedGroups(List<GroupModel> unreviewedGroups)
    {
        this.unreviewedGroups = unreviewedGroups;
    }
    
    public List<GroupModel> getUserGroups()
    {
        return userGroups;
    }

    public void setUserGroups(List<GroupModel> userGroups)
    {
        this.userGroups = userGroups;
    }

    public List<GroupModel> getRecommendedGroups()
    {
        return recommendedGroups;
    }

    public void setRecommendedGroups(List<GroupModel> recommendedGroups)
    {
        this.recommendedGroups = recommendedGroups;
    }

}
