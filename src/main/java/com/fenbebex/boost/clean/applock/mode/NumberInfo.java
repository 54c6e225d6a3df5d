/*
 * Builds the number pad entries used for app lock input.
 */
package com.fenbebex.boost.clean.applock.mode;

import com.fenbebex.boost.clean.R;

import java.util.ArrayList;

public class NumberInfo {
    public int resId;
    public String numberText;

    /**
     * Returns twelve entries in fixed order: "1" to "9" at indices 0 to 8, a blank at 9, "0" at
     * 10, and at 11 a delete entry whose resId is set while numberText stays null.
     */
    public ArrayList<NumberInfo> getNumberList() {
        ArrayList<NumberInfo> numberList = new ArrayList<>();
        for (int i = 1; i < 10; i++) {
            NumberInfo numberInfo = new NumberInfo();
            numberInfo.numberText = "" + i;
            numberList.add(numberInfo);
        }
        NumberInfo emptyNumber = new NumberInfo();
        emptyNumber.numberText = "";
        numberList.add(emptyNumber);

        NumberInfo zero = new NumberInfo();
        zero.numberText = "0";
        numberList.add(zero);

        NumberInfo delete = new NumberInfo();
        delete.resId = R.drawable.applock_icon_num_delete;
        numberList.add(delete);
        return numberList;
    }
}
