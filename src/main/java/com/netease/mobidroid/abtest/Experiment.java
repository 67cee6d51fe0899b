package com.netease.mobidroid.abtest;

/**
 * Plain holder for one experiment: its ID, version ID and variable names. No field is validated or
 * defaulted.
 */
public class Experiment {

    /**
     * 实验ID
     */
    private String experimentId;

    /**
     * 变量数组
     */
    private String[] variables;

    /**
     * 实验版本号
     */
    private String versionId;

    /**
     * Gets experiment id.
     *
     * @return the experiment id
     */
    public String getExperimentId() {
        return experimentId;
    }

    /**
     * Gets variables.
     *
     * @return the variables
     */
    public String[] getVariables() {
        // Returns the array that was set, not a copy; ExperimentResponse.toJsonString iterates it
        // directly.
        return variables;
    }

    /**
     * Gets version id.
     *
     * @return the version id
     */
    public String getVersionId() {
        return versionId;
    }

    /**
     * Sets experiment id.
     *
     * @param experimentId the experiment id
     */
    public void setExperimentId(String experimentId) {
        this.experimentId = experimentId;
    }

    /**
     * Sets variables.
     *
     * @param variables the variables
     */
    public void setVariables(String[] variables) {
        this.variables = variables;
    }

    /**
     * Sets version id.
     *
     * @param versionId the version id
     */
    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }
}
