/*
 * Mutable holder describing a response: how it is displayed, which prompt type it matched, and the
 * matched text.
 */
package com.ericsson.clitool.auto;

public class Response {
    /**
     * Starts as NormalResponse, so it is non-null unless a caller sets null.
     */
    private AutoExecutor.DisplayType displayType = AutoExecutor.DisplayType.NormalResponse;
    /**
     * Null until setPromptType is called; there is no default.
     */
    private AutoExecutor.PromptType promptType;
    private String matchedData;

    public AutoExecutor.DisplayType getDisplayType() {
        return displayType;
    }

    public void setDisplayType(AutoExecutor.DisplayType displayType) {
        this.displayType = displayType;
    }

    public AutoExecutor.PromptType getPromptType() {
        return promptType;
    }

    public void setPromptType(AutoExecutor.PromptType promptType) {
        this.promptType = promptType;
    }

    public String getMatchedData() {
        return matchedData;
    }

    public void setMatchedData(String matchedData) {
        this.matchedData = matchedData;
    }
}
