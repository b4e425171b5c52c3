/*
 * Maps the relation text to avatar drawables: 爸爸 and 妈妈 get the father or mother image, and
 * getHeadViewPress gives their light variants. equals is called on the constant, so a null
 * relation falls through to 0 without throwing.
 */
package com.raldarel.watch.utils;

import com.raldarel.watch.R;

/**
 * 家长与宝贝的关系对应的头像，没有对应时为 0
 */
public class ParentHeadViewUtils {
    public static int getHeadView(String relation) {
        if ("爸爸".equals(relation)) {
            return R.drawable.father_img;
        }
        return "妈妈".equals(relation) ? R.drawable.mother_img : 0;
    }

    public static int getHeadViewPress(String relation) {
        if ("爸爸".equals(relation)) {
            return R.drawable.father_img_light;
        }
        return "妈妈".equals(relation) ? R.drawable.mother_img_light : 0;
    }
}
