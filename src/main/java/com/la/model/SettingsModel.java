/*
 * Serializable bundle of settings lists: LessonAttribute entries plus two string lists, serviceQQs
 * and lessonKeywords, exposed both as public fields and through plain getters and setters.
 */
package com.la.model;

import java.io.Serializable;
import java.util.List;

public class SettingsModel implements Serializable
{
    /**
     * The fixed serialVersionUID keeps serialized copies readable after recompiling, as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    
    public List<LessonAttribute> lessonAttributes;
    
    public List<String> serviceQQs;
    
    public List<String> lessonKeywords;
    
    public List<LessonAttribute> getLessonAttributes()
    {
        return lessonAttributes;
    }
    
    public void setLessonAttributes(List<LessonAttribute> lessonAttributes)
    {
        this.lessonAttributes = lessonAttributes;
    }
      
    public List<String> getServiceQQs()
    {
        return serviceQQs;
    }

    public void setServiceQQs(List<String> serviceQQs)
    {
        this.serviceQQs = serviceQQs;
    }

    public List<String> getLessonKeywords()
    {
        return lessonKeywords;
    }

    public void setLessonKeywords(List<String> lessonKeywords)
    {
        this.lessonKeywords = lessonKeywords;
    }
    
}
