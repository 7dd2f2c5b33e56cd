package com.la.adapter;

/**
 * 课程属性筛选：LessonFragment 只声明了这个类型的字段，没有使用。
 */
public class LessonAttrAdapter {
}
