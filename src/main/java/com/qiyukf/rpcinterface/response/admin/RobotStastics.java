/*
 * Holds robot statistics parsed by Gson from one JSON object: session counts, question counts,
 * solved and unsolved counts, transfer and leave totals, and several ratios. Each getter returns
 * its field unchanged and each setter overwrites it, so nothing here computes or checks a value.
 * The ratios come in mixed forms, some as double or float and some as String, and callers must
 * handle each one as it is declared.
 */
package com.qiyukf.rpcinterface.response.admin;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RobotStastics implements Serializable {

    /**
     * A numeric ratio, unlike evaluateGoodRatio and evaluateJoinRatio below, which are kept as the
     * received text and never parsed.
     */
    @SerializedName("completeMatchRatio")
    private double completeMatchRatio;

    @SerializedName("evaluateGoodRatio")
    private String evaluateGoodRatio;

    @SerializedName("evaluateJoinRatio")
    private String evaluateJoinRatio;

    @SerializedName("invalidSessions")
    private int invalidSessions;

    /**
     * leave, questions and transferKefu are long while the other counts are int, so only these
     * three can hold JSON numbers above Integer.MAX_VALUE.
     */
    @SerializedName("leave")
    private long leave;

    @SerializedName("matchQuestions")
    private int matchQuestions;

    /**
     * Stored as a String, while solveRadio is a float, so the two cannot be compared without
     * parsing.
     */
    @SerializedName("matchRadio")
    private String matchRadio;

    @SerializedName("questions")
    private long questions;

    @SerializedName("sessions")
    private int sessions;

    @SerializedName("similarMatchAcceptRatio")
    private String similarMatchAcceptRatio;

    /**
     * A double like completeMatchRatio, whereas similarMatchAcceptRatio above stays a String.
     */
    @SerializedName("similarMatchRatio")
    private double similarMatchRatio;

    /**
     * Single precision, so the value read back can differ from the JSON number in its last digits.
     */
    @SerializedName("solveRadio")
    private float solveRadio;

    /**
     * solvenums and unSolvenums are separate counts, and nothing here ties them to sessions or
     * validSessions.
     */
    @SerializedName("solvenums")
    private int solvenums;

    @SerializedName("transferKefu")
    private long transferKefu;

    @SerializedName("unSolvenums")
    private int unSolvenums;

    /**
     * validSessions and invalidSessions are kept apart from sessions, and the class does not check
     * that they add up to it.
     */
    @SerializedName("validSessions")
    private int validSessions;

    public double getCompleteMatchRatio() {
        return completeMatchRatio;
    }

    public String getEvaluateGoodRatio() {
        return evaluateGoodRatio;
    }

    public String getEvaluateJoinRatio() {
        return evaluateJoinRatio;
    }

    public int getInvalidSessions() {
        return invalidSessions;
    }

    public long getLeave() {
        return leave;
    }

    public int getMatchQuestions() {
        return matchQuestions;
    }

    public String getMatchRadio() {
        return matchRadio;
    }

    public long getQuestions() {
        return questions;
    }

    public int getSessions() {
        return sessions;
    }

    public String getSimilarMatchAcceptRatio() {
        return similarMatchAcceptRatio;
    }

    public double getSimilarMatchRatio() {
        return similarMatchRatio;
    }

    public float getSolveRadio() {
        return solveRadio;
    }

    public int getSolvenums() {
        return solvenums;
    }

    public long getTransferKefu() {
        return transferKefu;
    }

    public int getUnSolvenums() {
        return unSolvenums;
    }

    public int getValidSessions() {
        return validSessions;
    }

    public void setCompleteMatchRatio(int completeMatchRatio) {
        this.completeMatchRatio = completeMatchRatio;
    }

    public void setEvaluateGoodRatio(String evaluateGoodRatio) {
        this.evaluateGoodRatio = evaluateGoodRatio;
    }

    public void setEvaluateJoinRatio(String evaluateJoinRatio) {
        this.evaluateJoinRatio = evaluateJoinRatio;
    }

    public void setInvalidSessions(int invalidSessions) {
        this.invalidSessions = invalidSessions;
    }

    public void setLeave(long leave) {
        this.leave = leave;
    }

    public void setMatchQuestions(int matchQuestions) {
        this.matchQuestions = matchQuestions;
    }

    public void setMatchRadio(String matchRadio) {
        this.matchRadio = matchRadio;
    }

    public void setQuestions(long questions) {
        this.questions = questions;
    }

    public void setSessions(int sessions) {
        this.sessions = sessions;
    }

    public void setSimilarMatchAcceptRatio(String similarMatchAcceptRatio) {
        this.similarMatchAcceptRatio = similarMatchAcceptRatio;
    }

    public void setSimilarMatchRatio(double similarMatchRatio) {
        this.similarMatchRatio = similarMatchRatio;
    }

    public void setSolveRadio(float solveRadio) {
        this.solveRadio = solveRadio;
    }

    public void setSolvenums(int solvenums) {
        this.solvenums = solvenums;
    }

    public void setTransferKefu(long transferKefu) {
        this.transferKefu = transferKefu;
    }

    public void setUnSolvenums(int unSolvenums) {
        this.unSolvenums = unSolvenums;
    }

    public void setValidSessions(int validSessions) {
        this.validSessions = validSessions;
    }
}
