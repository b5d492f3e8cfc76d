/*
 * Callback for a picked dialog item, with its index, title and CourseClassBody.
 */
package com.miritix.k12ter.interfaces;

import com.miritix.k12.model.CourseClassBody;

 public interface DialogItemSelectCallback {
        public void onCallBack(int which,String seltitle, CourseClassBody courseclassbody);
    }
