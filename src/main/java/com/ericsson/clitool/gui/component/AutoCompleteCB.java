/*
 * An editable combo box whose item list is shared with the AutoTextField held by its editor. The
 * constructor links that text field back to this box and builds the drop-down model from the
 * field's list. setDataList replaces both together, so the text field and the drop-down stay in
 * step.
 */
package com.ericsson.clitool.gui.component;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class AutoCompleteCB extends JComboBox {
    private static final long serialVersionUID = 9188100255364380782L;

    public AutoCompleteCB(AutoTextFieldEditor editor) {
        setEditable(true);

        setEditor(editor);
        editor.getAutoTextFieldEditor().setAutoComboBox(this);
        // The model copies the list through toArray, so later edits to that list do not reach the
        // drop-down until setDataList is called.
        setModel(new DefaultComboBoxModel(editor.getAutoTextFieldEditor().getDataList().toArray()) {
            private static final long serialVersionUID = 7636976119555439013L;

            protected void fireContentsChanged(Object obj, int i, int j) {
                super.fireContentsChanged(obj, i, j);
            }

        });
    }

    /**
     * The cast expects the editor installed by the constructor; if another editor is set later,
     * this throws ClassCastException.
     */
    public void setDataList(List<String> readIPList) {
        ((AutoTextFieldEditor) getEditor()).getAutoTextFieldEditor().setDataList(readIPList);
        // reConstruct model
        setModel(new DefaultComboBoxModel(readIPList.toArray()) {

            private static final long serialVersionUID = 1200562733499586370L;

            protected void fireContentsChanged(Object obj, int i, int j) {
                super.fireContentsChanged(obj, i, j);
            }

        });
    }
}
