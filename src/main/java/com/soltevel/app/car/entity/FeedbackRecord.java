/*
 * Plain holder of one feedback and its reply; every time is text, and pictures is null until set.
 */
package com.soltevel.app.car.entity;

import java.util.List;

/**
 * One earlier feedback of the user with the reply to it.
 */
public class FeedbackRecord {
    public String issueLabel;
    public String issueTime;
    public String issueDescription;
    public List<String> pictures;
    public String status;
    public String feedbackWorker;
    public String feedbackDescription;
    public String feedbackTime;
}
