/*
 * Holds one review's rating, time, author and text, plus the title, url and description used for
 * sharing.
 */
package com.soltevel.app.car.entity;

public class Feedback {
    public int rating;   // 评论星级
    public String createTime;    // 评论时间
    public String userName;
    public String feedbackId;
    public String content;
    // 分享内容
    public String title;
    public String url;
    public String description;
}
