/*
 * Holds one option of the language picker: the shown name, the selected flag that LanguageAdapter
 * draws, and the saved index. Only the selected flag can change after construction.
 */
package com.huawei.secoclient.mode;

/**
 * 语言选项
 */
public class LanguageModel {
    private String name;
    private boolean selected;
    /**
     * Saved language index: 1 Chinese, 2 English, 3 automatic.
     */
    private int index;

    public LanguageModel(String name, boolean selected, int index) {
        this.name = name;
        this.selected = selected;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getIndex() {
        return index;
    }
}
