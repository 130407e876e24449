/*
 * Holds a group's total and checked child counts. AddNum and MinNum change the checked count as
 * children are ticked or unticked, and CheckNum turns the counts into one of three check states.
 */
package com.elmeza.max.cleaner.home.junkcleaner;

/**
 * List in First Level
 * use checked get the state of list
 */
public class JunkGroupRecord {
    public static int NOCHECK = 0;
    public static int ALLCHECK = 1;
    public static int SOMECHECK = 2;
    public int total;
    public int checked;

    public JunkGroupRecord(int total, int checked){
        this.total = total;
        this.checked = checked;
    }

    /**
     * The zero test comes first, so an empty group (0 of 0) reports NOCHECK; 5 of 5 gives ALLCHECK
     * and 3 of 5 gives SOMECHECK.
     */
    public int CheckNum(){
        if(this.checked == 0){
            return NOCHECK;
        }else if(this.total == this.checked){
            return ALLCHECK;
        }else{
            return SOMECHECK;
        }
    }

    public void AddNum(){
        this.checked++;
    }

    public void MinNum(){
        this.checked--;
    }

}
