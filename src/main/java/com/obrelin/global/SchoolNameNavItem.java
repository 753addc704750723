/*
 * Pairs a school name with a branch name, neither changed after construction; getColor returns the
 * same fixed color for every item.
 */
package com.obrelin.global;

import android.graphics.Color;

public class SchoolNameNavItem {
    private String schoolName;
    private String schoolBranchName;

    public SchoolNameNavItem(String schoolName, String schoolBranchName){
        this.schoolName = schoolName;
        this.schoolBranchName = schoolBranchName;
    }

    public int getColor(){
        return Color.parseColor("#0277BD");
    }

    public String getSchoolName(){ return this.schoolName; }
    public String getSchoolBranchName(){ return this.schoolBranchName; }
}
