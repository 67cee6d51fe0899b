/*
 * Holds an experiments array and a variables map and serializes them into one JSON string with the
 * keys experiments and variables. A key is written only when its field is non-null.
 */
package com.netease.mobidroid.abtest;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExperimentResponse {

    private Experiment[] experiments;
    private Map<String, Object> variables;

    public Experiment[] getExperiments() {
        return experiments;
    }

    public Map<String, Object> getVariables() {
        return variables;
    }

    public void setExperiments(Experiment[] experiments) {
        this.experiments = experiments;
    }

    public void setVariables(Map<String, Object> variables) {
        this.variables = variables;
    }

    public String toJsonString() {
        JSONObject object = new JSONObject();

        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            // A null experiments array leaves out the experiments key. If any experiment has a
            // null variables array, the loop throws, and the catch drops the whole experiments key
            // because the put comes after the loop.
            if (experiments != null) {
                for (Experiment exp : experiments) {
                    JSONObject obj = new JSONObject();
                    obj.put("experimentId", exp.getExperimentId());
                    obj.put("versionId", exp.getVersionId());

                    JSONArray variables = new JSONArray();
                    for (String var : exp.getVariables()) {
                        variables.put(var);
                    }
                    obj.put("variables", variables);

                    jsonArray.put(obj);
                }

                object.put("experiments", jsonArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Variables are written in a separate try, so a failure while writing experiments does not
        // drop them.
        try {
            if (variables != null) {
                // Values are copied as given; for example, a map holding color=red becomes
                // "variables":{"color":"red"}.
                for (Map.Entry<String, Object> entry : variables.entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }

                object.put("variables", jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object.toString();
    }
}
