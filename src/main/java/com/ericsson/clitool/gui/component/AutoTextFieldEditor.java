/*
 * A combo box editor whose text component is an AutoTextField. setItem raises isReload while the
 * combo writes a selected item into the field, so code checking isReload can tell these writes
 * from the user's typing.
 */
package com.ericsson.clitool.gui.component;

import java.util.List;

import javax.swing.plaf.basic.BasicComboBoxEditor;

public abstract class AutoTextFieldEditor extends BasicComboBoxEditor {
    // 在手动选择和输入过程中不需要进行代码自动匹配,使用此标志来控制
    private boolean isReload = false;

    public AutoTextFieldEditor(List list) {
        // This replaces the inherited protected text field, which is what lets
        // getAutoTextFieldEditor cast it to AutoTextField.
        editor = new AutoTextField(list);
    }

    protected AutoTextField getAutoTextFieldEditor() {
        return (AutoTextField) editor;
    }

    public boolean isReload() {
        return isReload;
    }

    public void setReload(boolean isReload) {
        this.isReload = isReload;
    }

    // Set the item only if its text differs from the current editor text
    @Override
    public void setItem(Object anObject) {
        setReload(true);
        // A null item becomes "", so setting null is skipped when the field is already empty.
        String beforInputWord = (anObject != null) ? anObject.toString() : "";
        // 如果为当前已经输入过的(非第一个选项),则不设置其中的值
        if (!beforInputWord.equals(editor.getText())) {
            super.setItem(anObject);
        }
        setReload(false);
    }

    public abstract boolean isValid();
}
