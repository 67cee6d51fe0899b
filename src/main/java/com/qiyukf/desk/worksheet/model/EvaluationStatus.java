/*
 * Holds an evaluation status code and its text, bound from JSON under the same keys; both fields
 * are read-only after parsing.
 */
package com.qiyukf.desk.worksheet.model;

import app.json.JsonBean;
import app.json.JsonField;

public class EvaluationStatus implements JsonBean {

    @JsonField("evaluationStatus")
    private int evaluationStatus;

    @JsonField("evaluationTxt")
    private String evaluationTxt;

    public int getEvaluationStatus() {
        return evaluationStatus;
    }

    public String getEvaluationTxt() {
        return evaluationTxt;
    }
}
