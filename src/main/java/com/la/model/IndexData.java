/*
 * Serializable holder that groups eight lists in one object: four LessonModel lists, one Link list
 * and three ArticleVo lists. Each list has its own getter and setter with no checks, so any list
 * stays null until it is set. The getters hand back the stored list itself, not a copy, so changes
 * a caller makes to a returned list show up in this object.
 */
package com.la.model;

import java.io.Serializable;
import java.util.List;

public class IndexData implements Serializable
{
    
    /**
     * lessons0 to lessons3 share one type and differ only by their number; nothing here checks or
     * relates what they contain.
     */
    private List<LessonModel> lessons0;
    
    private List<LessonModel> lessons1;
    
    private List<LessonModel> lessons2;
    
    private List<LessonModel> lessons3;
    
    private List<Link> links;
    
    private List<ArticleVo> businessNews;
    
    private List<ArticleVo> laActivities;
    
    private List<ArticleVo> laNews;
    
    public List<LessonModel> getLessons0()
    {
        return lessons0;
    }
    
    public void setLessons0(List<LessonModel> lessons0)
    {
        this.lessons0 = lessons0;
    }
    
    public List<LessonModel> getLessons1()
    {
        return lessons1;
    }
    
    public void setLessons1(List<LessonModel> lessons1)
    {
        this.lessons1 = lessons1;
    }
    
    public List<LessonModel> getLessons2()
    {
        return lessons2;
    }
    
    public void setLessons2(List<LessonModel> lessons2)
    {
        this.lessons2 = lessons2;
    }
    
    public List<LessonModel> getLessons3()
    {
        return lessons3;
    }
    
    public void setLessons3(List<LessonModel> lessons3)
    {
        this.lessons3 = lessons3;
    }
    
    public List<Link> getLinks()
    {
        return links;
    }
    
    public void setLinks(List<Link> links)
    {
        this.links = links;
    }
    
    public List<ArticleVo> getBusinessNews()
    {
        return businessNews;
    }
    
    public void setBusinessNews(List<ArticleVo> businessNews)
    {
        this.businessNews = businessNews;
    }
    
    public List<ArticleVo> getLaActivities()
    {
        return laActivities;
    }
    
    public void setLaActivities(List<ArticleVo> laActivities)
    {
        this.laActivities = laActivities;
    }
    
    public List<ArticleVo> getLaNews()
    {
        return laNews;
    }
    
    public void setLaNews(List<ArticleVo> laNews)
    {
        this.laNews = laNews;
    }
    
}
