/*
 * Text field that completes typed text against a word list and keeps a companion AutoCompleteCB
 * combo box in step. Every insert, replace and removal goes through the inner AutoDocument. It
 * prefix-matches the text up to the edit point against dataList under the case and strict flags,
 * selects the text after what was typed, and then rebuilds the combo box model from all matches.
 * setAutoComboBox must run before the first edit, because every sync dereferences the combo box.
 */
package com.ericsson.clitool.gui.component;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class AutoTextField extends JTextField {
    private static final long serialVersionUID = 1955928306854305742L;

    // 匹配的单词列表
    private List dataList;

    // 是否区分大小写
    private boolean isCaseSensitive;

    // 是否严格匹配
    private boolean isStrict;

    // The AutoCompleteCB instance.
    private AutoCompleteCB autoComboBox;

    // Modal document, provide auto matched editor behavior
    class AutoDocument extends PlainDocument {
        private static final long serialVersionUID = -2090706535479321422L;

        @Override
        public void replace(int i, int i1, String s, AttributeSet attributeset) throws BadLocationException {
            // Calls the base remove, not the overridden one, so the combo box is synced only once,
            // from insertString, which also runs matching on the replacement text.
            super.remove(i, i1);
            insertString(i, s, attributeset);
        }

        @Override
        public void insertString(int offset, String str, AttributeSet attrSet) throws BadLocationException {
            if (str == null || "".equals(str)) {
                return;
            }
            // Leading and trailing whitespace is dropped before both matching and inserting.
            str = str.trim();
            String content = getText(0, offset);// Get existed content
            String match = getMatch(content + str);// Get match string
            // start is the index of the last inserted character. For example, typing "c" at offset
            // 2 gives 2, and the selection below then runs from 3 to the end of the document.
            int start = (offset + str.length()) - 1;
            // With no strict match, the extra decrement moves the selection back by one. After
            // typing "x" at offset 3, the range from 3 to the end covers the new "x", so the next
            // keystroke overwrites it.
            if (isStrict && match == null) { // match strictly, not allow wrong
                match = getMatch(content); // match some content which is not broken
                start--;
            }
            else if ((!isStrict) && (match == null)) { // match loosely, allow wrong
                super.insertString(offset, str, attrSet);// insert directly
                syncCombobxModel(content + str);
                return;
            }
            // If has matched word, must keep the typed word, and automatically select the rest of the matching word
            super.insertString(offset, str, attrSet);
            setSelectionStart(start + 1);
            setSelectionEnd(getLength());
            syncCombobxModel(content + str);
        }

        @Override
        public void remove(int i, int j) throws BadLocationException {
            super.remove(i, j);
            syncCombobxModel(getText(0, getLength()));
        }

        private void syncCombobxModel(String typedWord) {
            // The combo box's editor must be an AutoTextFieldEditor, and its reload flag
            // suppresses syncing.
            AutoTextFieldEditor atfe = (AutoTextFieldEditor) getAutoComboBox().getEditor();
            // autoCB is showing and is not reloading
            if (getAutoComboBox().isShowing() && !atfe.isReload()) {
                List<String> matchedList = getMatched(typedWord);
                if (matchedList.size() != 0) {
                    // Match words have changed and should update mode/popup of autoCB
                    getAutoComboBox().setModel(new DefaultComboBoxModel(matchedList.toArray()) {});
                    getAutoComboBox().showPopup();
                    getAutoComboBox().setSelectedItem(typedWord); // Maintain keyboard cursor location

                }
                else { // autocomplete not found, hide popup
                    getAutoComboBox().hidePopup();
                }
            }
        }

        // Find match word in dataList, return the first one or null
        private String getMatch(String s) {
            // Scans in list order. With case-insensitive matching, the list ["Alpha", "alps"] and
            // input "AL" return "Alpha", and an empty input matches the first entry.
            for (int i = 0; i < dataList.size(); i++) {
                String str = dataList.get(i).toString();
                if ((str != null)) {
                    if (!isCaseSensitive && str.toLowerCase().startsWith(s.toLowerCase())) return str;
                    if (isCaseSensitive && str.startsWith(s)) return str;
                }
            }
            return null;
        }
    }

    public AutoTextField(List list) {
        setDocument(new AutoDocument());
        setBorder(BorderFactory.createEmptyBorder());
        dataList = list;
        setCaseSensitive(false);
        setStrict(false);
    }

    public List getDataList() {
        return dataList;
    }

    public void setDataList(List datalist) {
        dataList = datalist;
    }

    /**
     * Collects every entry that starts with typedWord under the current case rule, in list order.
     * An empty typedWord matches all entries, and an empty result makes the document hide the
     * popup.
     */
    private List<String> getMatched(String typedWord) {
        List<String> matchedString = new ArrayList<String>();
        for (int i = 0; i < dataList.size(); i++) {
            String str = dataList.get(i).toString();
            if ((str != null)) {
                if (!isCaseSensitive && str.toLowerCase().startsWith(typedWord.toLowerCase())) matchedString.add(str);
                if (isCaseSensitive && str.startsWith(typedWord)) matchedString.add(str);
            }
        }
        return matchedString;
    }

    @Override
    public void replaceSelection(String content) {
        AutoDocument autodoc = (AutoDocument) getDocument();
        if (autodoc != null) {
            try {
                // Dot and mark are put in order so that a selection made backwards still gives a
                // start p0 and a non-negative length p1 - p0. With no selection the length is 0
                // and content is just inserted at the caret.
                int p0 = Math.min(getCaret().getDot(), getCaret().getMark());
                int p1 = Math.max(getCaret().getDot(), getCaret().getMark());
                autodoc.replace(p0, p1 - p0, content, null);
            }
            catch (Exception e) {
            } // Do nothing for any exception
        }
    }

    public boolean isCaseSensitive() {
        return isCaseSensitive;
    }

    public void setCaseSensitive(boolean flag) {
        isCaseSensitive = flag;
    }

    public boolean isStrict() {
        return isStrict;
    }

    public void setStrict(boolean flag) {
        isStrict = flag;
    }

    /**
     * Fills the combo box model with the whole data list, so dataList must be set first.
     */
    public void setAutoComboBox(AutoCompleteCB autoCB) {
        autoComboBox = autoCB;

        autoComboBox.setModel(new DefaultComboBoxModel(getDataList().toArray()) {
            @Override
            protected void fireContentsChanged(Object obj, int i, int j) {
                super.fireContentsChanged(obj, i, j);
            }
        });
    }

    public AutoCompleteCB getAutoComboBox() {
        return autoComboBox;
    }
}
